/*
 * Stand-in for libnative-lib, the C++ game, which is not rebuilt here. Each native method of
 * CPPInterface and MainActivity.initJNI prints one line with its name and arguments.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define BRIDGE(name) JNICALL Java_com_prinotra_sallys_1spa_CPPInterface_##name

static void say(const char *format, ...)
{
    va_list args;
    va_start(args, format);
    printf("native-lib: ");
    vprintf(format, args);
    printf("\n");
    fflush(stdout);
    va_end(args);
}

static void say_string(JNIEnv *env, const char *name, jstring value)
{
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    say("%s(%s)", name, chars ? chars : "null");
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

JNIEXPORT void BRIDGE(init)(JNIEnv *env, jclass cls, jint width, jint height) { say("init(%d, %d)", width, height); }

JNIEXPORT void BRIDGE(step)(JNIEnv *env, jclass cls) { say("step()"); }

JNIEXPORT void BRIDGE(touch)(JNIEnv *env, jclass cls, jint action, jint pointerId, jfloat x, jfloat y) { say("touch(%d, %d, %.1f, %.1f)", action, pointerId, x, y); }

JNIEXPORT void BRIDGE(onNativeKeyDown)(JNIEnv *env, jclass cls, jint keyCode, jint unicodeChar) { say("onNativeKeyDown(%d, %d)", keyCode, unicodeChar); }

JNIEXPORT void BRIDGE(onNativeKeyUp)(JNIEnv *env, jclass cls, jint keyCode) { say("onNativeKeyUp(%d)", keyCode); }
