// Stand-in for the Firebase Realtime Database's server values.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public final class ServerValue {

    /** Stands for the time at which the database stores the value. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
