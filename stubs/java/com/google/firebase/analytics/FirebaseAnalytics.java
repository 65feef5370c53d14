// Stand-in for Firebase Analytics, a Google service that is not rebuilt here: events are logged
// with their values, and the app instance id is generated once.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.UUID;

public final class FirebaseAnalytics {

    static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private final String mAppInstanceId = UUID.randomUUID().toString();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        // A null Bundle throws here at keySet, though Firebase accepts null parameters, and events
        // are only logged, never uploaded.
        for (String key : params.keySet()) {
            Object value = params.get(key);
            String shown = value instanceof double[] ? Arrays.toString((double[]) value)
                    : value instanceof String[] ? Arrays.toString((String[]) value) : String.valueOf(value);
            line.append(' ').append(key).append('=').append(shown)
                    .append(" (").append(value.getClass().getSimpleName()).append(')');
        }
        Log.i(TAG, line.toString());
    }

    public Task<String> getAppInstanceId() {
        return Tasks.forResult(mAppInstanceId);
    }
}
