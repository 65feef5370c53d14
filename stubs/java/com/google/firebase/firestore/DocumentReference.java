// Stand-in for a Cloud Firestore document reference.
package com.google.firebase.firestore;

public class DocumentReference {

    private final String mId;

    DocumentReference(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
