/*
 * Stand-in for the native (C++) side of Cocos2d-x's CocosPlatformBridge; the engine can't be had here.
 * It implements the bridge's native onSuccess/onError: it reads the bridge's delegatePointer and
 * prints the call and its arguments through Java's System.out, so a host or test can read them.
 * Built by gcc during the Maven build into target/libcocos_stub.so; load it with System.load.
 */
#include <jni.h>
#include <stdio.h>

static void print_line(JNIEnv *env, const char *line) {
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass streamClass = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static jlong delegate_pointer(JNIEnv *env, jobject bridge) {
    jclass bridgeClass = (*env)->GetObjectClass(env, bridge);
    return (*env)->GetLongField(env, bridge, (*env)->GetFieldID(env, bridgeClass, "delegatePointer", "J"));
}

/* Prints "<call>(delegatePointer=<n>, <first>)", or with ", <second>" when the call has two arguments. */
static void report(JNIEnv *env, jobject bridge, const char *call, jstring first, jstring second, int arity) {
    const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : "null";
    const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : "null";
    char line[8192];
    if (arity == 2) {
        snprintf(line, sizeof line, "%s(delegatePointer=%lld, %s, %s)", call,
                 (long long) delegate_pointer(env, bridge), a, b);
    } else {
        snprintf(line, sizeof line, "%s(delegatePointer=%lld, %s)", call,
                 (long long) delegate_pointer(env, bridge), a);
    }
    if (first) (*env)->ReleaseStringUTFChars(env, first, a);
    if (second) (*env)->ReleaseStringUTFChars(env, second, b);
    print_line(env, line);
}

JNIEXPORT void JNICALL
Java_jp_elvevio_cradle_bridge_CocosPlatformBridge_onSuccess(JNIEnv *env, jobject bridge, jstring response) {
    report(env, bridge, "onSuccess", response, NULL, 1);
}

JNIEXPORT void JNICALL
Java_jp_elvevio_cradle_bridge_CocosPlatformBridge_onError(JNIEnv *env, jobject bridge, jstring error, jstring detail) {
    report(env, bridge, "onError", error, detail, 2);
}
