// Stand-in for a Cloud Firestore collection: add gives the document a generated id and logs it.
package com.google.firebase.firestore;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public class CollectionReference {

    private final String mPath;

    CollectionReference(String path) {
        mPath = path;
    }

    /**
     * Stores nothing and completes at once, unlike Firestore's server write.
     */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference document = new DocumentReference(UUID.randomUUID().toString());
        Log.i("FirebaseFirestore", mPath + "/" + document.getId() + " " + data);
        return Tasks.forResult(document);
    }
}
