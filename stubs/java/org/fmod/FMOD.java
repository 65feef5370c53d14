// Stand-in for the Java side of the FMOD audio engine, which is not rebuilt here: it only logs
// that audio starts and stops.
package org.fmod;

import android.content.Context;
import android.util.Log;

public class FMOD {

    public static void init(Context context) {
        Log.i("FMOD", "init");
    }

    public static void close() {
        Log.i("FMOD", "close");
    }
}
