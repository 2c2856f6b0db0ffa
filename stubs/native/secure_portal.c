/*
 * Stand-in for the native library "secure_portal" (libsecure_portal.so), which no registry serves.
 * Its three JNI functions are the natives com.garvira.sportal.jni.LibSecurePortal declares; each
 * hands the call to the Java stand-in of the core, com.garvira.sportal.jni.SecurePortalCore
 * (stubs/com/garvira/sportal/jni), found through the class loader of LibSecurePortal.
 * The build compiles it with gcc (pom.xml, area "portal").
 */
#include <jni.h>

static jclass core(JNIEnv *env) {
    return (*env)->FindClass(env, "com/garvira/sportal/jni/SecurePortalCore");
}

JNIEXPORT jint JNICALL
Java_com_garvira_sportal_jni_LibSecurePortal_nativeGetPort(JNIEnv *env, jclass cls, jint type, jstring host, jint port) {
    jclass c = core(env);
    if (c == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "getPort", "(ILjava/lang/String;I)I");
    if (m == NULL) return 0;
    return (*env)->CallStaticIntMethod(env, c, m, type, host, port);
}

JNIEXPORT jint JNICALL
Java_com_garvira_sportal_jni_LibSecurePortal_nativeExeCmd(JNIEnv *env, jclass cls, jstring cmd, jstring param, jbyteArray rsp, jint size) {
    jclass c = core(env);
    if (c == NULL) return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "exeCmd", "(Ljava/lang/String;Ljava/lang/String;[BI)I");
    if (m == NULL) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, cmd, param, rsp, size);
}

JNIEXPORT jint JNICALL
Java_com_garvira_sportal_jni_LibSecurePortal_nativeLogWrite(JNIEnv *env, jclass cls, jbyteArray b, jint len) {
    jclass c = core(env);
    if (c == NULL) return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "logWrite", "([BI)I");
    if (m == NULL) return -1;
    return (*env)->CallStaticIntMethod(env, c, m, b, len);
}
