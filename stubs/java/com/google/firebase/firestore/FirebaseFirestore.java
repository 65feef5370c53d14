// Stand-in for Cloud Firestore, a Google service that is not rebuilt here: documents are logged.
package com.google.firebase.firestore;

public final class FirebaseFirestore {

    private static final FirebaseFirestore sInstance = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    /**
     * Needs no FirebaseApp, unlike Firestore, which throws.
     */
    public static FirebaseFirestore getInstance() {
        return sInstance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
