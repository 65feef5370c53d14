// Stand-in for the Firebase Realtime Database, a Google service that is not rebuilt here.
package com.google.firebase.database;

public final class FirebaseDatabase {

    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    public DatabaseReference getReference(String path) {
        // Skips Firebase's path check, which throws DatabaseException.
        return new DatabaseReference(path);
    }
}
