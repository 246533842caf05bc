/* Stand-in for the game's native library libquickey (the C++ side of com.mireto.quickey.Quickey4cpp):
 * it prints each call it receives to stdout, one line per call with the method and its arguments,
 * so a run shows what the game got. */
#include <jni.h>
#include <stdio.h>

static void print_result(JNIEnv *env, const char *method, jobject state, jstring msg) {
    const char *name = "null";
    jstring jname = NULL;
    if (state != NULL) {
        jclass cls = (*env)->GetObjectClass(env, state);
        jmethodID mid = (*env)->GetMethodID(env, cls, "name", "()Ljava/lang/String;");
        jname = (jstring) (*env)->CallObjectMethod(env, state, mid);
        name = (*env)->GetStringUTFChars(env, jname, NULL);
    }
    const char *text = msg == NULL ? NULL : (*env)->GetStringUTFChars(env, msg, NULL);
    if (text == NULL) {
        printf("quickey: %s(%s, null)\n", method, name);
    } else {
        printf("quickey: %s(%s, \"%s\")\n", method, name, text);
        (*env)->ReleaseStringUTFChars(env, msg, text);
    }
    fflush(stdout);
    if (jname != NULL) {
        (*env)->ReleaseStringUTFChars(env, jname, name);
    }
}

JNIEXPORT void JNICALL Java_com_mireto_quickey_Quickey4cpp_initJNI(JNIEnv *env, jclass cls) {
    printf("quickey: initJNI()\n");
    fflush(stdout);
}

#define RESULT(java_name, method) \
    JNIEXPORT void JNICALL Java_com_mireto_quickey_Quickey4cpp_##java_name( \
            JNIEnv *env, jclass cls, jobject state, jstring msg) { \
        print_result(env, method, state, msg); \
    }

RESULT(nativeOnInitializeResult, "onInitializeResult")
RESULT(nativeOnUserState, "onUserState")
RESULT(nativeOnPayResult, "onPayResult")
RESULT(nativeOnExitResult, "onExitResult")
RESULT(nativeOnAntiAddictionResult, "onAntiAddictionResult")
RESULT(nativeOnRealNameSignInResult, "onRealNameSignInResult")
