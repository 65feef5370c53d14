/*
 * Stand-in for libnative-lib, the C++ game, which is not rebuilt here. Each native method of
 * CPPInterface and MainActivity.initJNI prints one line with its name and arguments.
 */
#include <jni.h>
#include <stdio.h>

#define BRIDGE(name) JNICALL Java_com_prinotra_sallys_1spa_CPPInterface_##name

static void say(const char *line)
{
    printf("native-lib: %s\n", line);
    fflush(stdout);
}

static void say_string(JNIEnv *env, const char *name, jstring value)
{
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    printf("native-lib: %s(%s)\n", name, chars ? chars : "null");
    fflush(stdout);
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

JNIEXPORT void JNICALL Java_com_prinotra_sallys_1spa_MainActivity_initJNI(JNIEnv *env, jclass cls) { say("initJNI()"); }

JNIEXPORT void BRIDGE(setAssets)(JNIEnv *env, jclass cls, jobject assets, jstring path) { say_string(env, "setAssets", path); }

JNIEXPORT void BRIDGE(setVersion)(JNIEnv *env, jclass cls, jstring version) { say_string(env, "setVersion", version); }

JNIEXPORT void BRIDGE(onPause)(JNIEnv *env, jclass cls) { say("onPause()"); }

JNIEXPORT void BRIDGE(onResume)(JNIEnv *env, jclass cls) { say("onResume()"); }

JNIEXPORT void BRIDGE(destroy)(JNIEnv *env, jclass cls) { say("destroy()"); }

JNIEXPORT void BRIDGE(onNativeKeyboardFocusLost)(JNIEnv *env, jclass cls) { say("onNativeKeyboardFocusLost()"); }

JNIEXPORT void BRIDGE(init)(JNIEnv *env, jclass cls, jint width, jint height)
{
    printf("native-lib: init(%d, %d)\n", width, height);
    fflush(stdout);
}

JNIEXPORT void BRIDGE(step)(JNIEnv *env, jclass cls) { say("step()"); }

JNIEXPORT void BRIDGE(touch)(JNIEnv *env, jclass cls, jint action, jint pointerId, jfloat x, jfloat y)
{
    printf("native-lib: touch(%d, %d, %.1f, %.1f)\n", action, pointerId, x, y);
    fflush(stdout);
}

JNIEXPORT void BRIDGE(onNativeKeyDown)(JNIEnv *env, jclass cls, jint keyCode, jint unicodeChar)
{
    printf("native-lib: onNativeKeyDown(%d, %d)\n", keyCode, unicodeChar);
    fflush(stdout);
}

JNIEXPORT void BRIDGE(onNativeKeyUp)(JNIEnv *env, jclass cls, jint keyCode)
{
    printf("native-lib: onNativeKeyUp(%d)\n", keyCode);
    fflush(stdout);
}
