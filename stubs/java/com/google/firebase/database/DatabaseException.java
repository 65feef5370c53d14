// Stand-in for the Firebase Realtime Database's error for a request it refuses.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
