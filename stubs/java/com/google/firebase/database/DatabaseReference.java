// Stand-in for a Firebase Realtime Database location: push makes a child with a generated key;
// setValue checks that the value can be stored, puts the time where ServerValue.TIMESTAMP stands,
// and logs it.
package com.google.firebase.database;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class DatabaseReference {

    private final String mPath;

    DatabaseReference(String path) {
        mPath = path;
    }

    public DatabaseReference push() {
        // Keys are random UUIDs here, not the time-ordered push ids that Firebase makes.
        return new DatabaseReference(mPath + "/" + UUID.randomUUID());
    }

    public Task<Void> setValue(Object value) {
        Log.i("FirebaseDatabase", mPath + " " + stored(value, System.currentTimeMillis()));
        return Tasks.forResult(null);
    }

    private static Object stored(Object value, long now) {
        if (value == ServerValue.TIMESTAMP) {
            return now;
        }
        if (value instanceof Map) {
            Map<String, Object> children = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.put(String.valueOf(entry.getKey()), stored(entry.getValue(), now));
            }
            return children;
        }
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Lists and bean objects are refused here, while Firebase stores both.
        throw new DatabaseException("Cannot store a value of type " + value.getClass().getSimpleName());
    }
}
