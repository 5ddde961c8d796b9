/*
 * Stand-in for liblo, the app's native engine, which is not rebuilt here. It implements the native
 * methods of com.jalderix.lo.Bridge and does nothing but write one line per call through
 * android.util.Log.i, tag "lo": the method's name and its arguments. init returns a non-zero handle.
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "lo"), (*env)->NewStringUTF(env, line));
}

static void logf1(JNIEnv *env, const char *fmt, long long a, long long b, long long c, long long d) {
    char buf[256];
    snprintf(buf, sizeof buf, fmt, a, b, c, d);
    logLine(env, buf);
}

JNIEXPORT jlong JNICALL Java_com_jalderix_lo_Bridge_init(JNIEnv *env, jobject self) {
    logLine(env, "init");
    return 1;
}

JNIEXPORT void JNICALL Java_com_jalderix_lo_Bridge_callback(JNIEnv *env, jobject self, jlong ptr, jint id, jobjectArray params) {
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jmethodID deep = (*env)->GetStaticMethodID(env, arrays, "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallStaticObjectMethod(env, arrays, deep, params);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char buf[4096];
    snprintf(buf, sizeof buf, "callback %d %s", (int) id, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    logLine(env, buf);
}

#define PLAIN(name) \
    JNIEXPORT void JNICALL Java_com_jalderix_lo_Bridge_##name(JNIEnv *env, jobject self, jlong ptr) { \
        logLine(env, #name); \
    }

PLAIN(destroy)
PLAIN(initOpenGL)
PLAIN(repaint)
PLAIN(backEvent)
PLAIN(pause)
PLAIN(resume)
PLAIN(restore)

JNIEXPORT void JNICALL Java_com_jalderix_lo_Bridge_sizeChanged(JNIEnv *env, jobject self, jlong ptr, jint w, jint h) {
    logf1(env, "sizeChanged %lld %lld", w, h, 0, 0);
}

JNIEXPORT void JNICALL Java_com_jalderix_lo_Bridge_visibleAreaChanged(JNIEnv *env, jobject self, jlong ptr, jint x, jint y, jint w, jint h) {
    logf1(env, "visibleAreaChanged %lld %lld %lld %lld", x, y, w, h);
}

JNIEXPORT void JNICALL Java_com_jalderix_lo_Bridge_touchEvent(JNIEnv *env, jobject self, jlong ptr, jdoubleArray touches, jint count, jint source, jint eventType) {
    char buf[2048];
    int n = snprintf(buf, sizeof buf, "touchEvent %d %d %d", (int) count, (int) source, (int) eventType);
    jsize len = (*env)->GetArrayLength(env, touches);
    jdouble *values = (*env)->GetDoubleArrayElements(env, touches, NULL);
    for (jsize k = 0; k < len && n < (int) sizeof buf - 32; k++) {
        n += snprintf(buf + n, sizeof buf - n, " %g", values[k]);
    }
    (*env)->ReleaseDoubleArrayElements(env, touches, values, JNI_ABORT);
    logLine(env, buf);
}

JNIEXPORT void JNICALL Java_com_jalderix_lo_Bridge_keyDown(JNIEnv *env, jobject self, jlong ptr, jint keycode, jint meta, jstring chars) {
    char buf[1024];
    if (chars == NULL) {
        snprintf(buf, sizeof buf, "keyDown %d %d null", (int) keycode, (int) meta);
    } else {
        const char *text = (*env)->GetStringUTFChars(env, chars, NULL);
        snprintf(buf, sizeof buf, "keyDown %d %d %s", (int) keycode, (int) meta, text);
        (*env)->ReleaseStringUTFChars(env, chars, text);
    }
    logLine(env, buf);
}
