/*
 * Stands in for the native speed library libLBenHook.so, which com.syvavia.aiquyouxi.AiQuYouXi
 * loads first (System.loadLibrary("LBenHook")) and which holds its two native methods. It speeds
 * nothing up: it only records what it is asked. Each call prints a line to stderr and publishes its
 * arguments as Java system properties, which a test reads with System.getProperty:
 *   AiQuYouXis(float speed)             -> "stub.speed"      = the speed ("%g": 1, 2.5, 20)
 *   AiQuYouXiui(path, day, clock) -> 0  -> "stub.speed.init" = "<day>,<clock>" (e.g. "true,false")
 */
#include <jni.h>
#include <stdio.h>

static float last_speed = 1.0f;

static void set_property(JNIEnv *env, const char *key, const char *value) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID set;
    if (system == NULL) {
        return;
    }
    set = (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (set != NULL) {
        (*env)->CallStaticObjectMethod(env, system, set,
                (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, value));
    }
}

JNIEXPORT void JNICALL Java_com_syvavia_aiquyouxi_AiQuYouXi_AiQuYouXis(JNIEnv *env, jclass cls,
        jfloat speed) {
    char buf[32];
    last_speed = speed;
    snprintf(buf, sizeof buf, "%g", (double) last_speed);
    fprintf(stderr, "speed_stub: speed %s\n", buf);
    set_property(env, "stub.speed", buf);
}

JNIEXPORT jint JNICALL Java_com_syvavia_aiquyouxi_AiQuYouXi_AiQuYouXiui(JNIEnv *env, jclass cls,
        jstring path, jboolean needGetDayTime, jboolean needGetClockTime) {
    char buf[16];
    const char *p = path != NULL ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    snprintf(buf, sizeof buf, "%s,%s", needGetDayTime ? "true" : "false",
            needGetClockTime ? "true" : "false");
    fprintf(stderr, "speed_stub: init path=%s day,clock=%s\n", p != NULL ? p : "(null)", buf);
    if (p != NULL) {
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    set_property(env, "stub.speed.init", buf);
    return 0;
}
