/* Stand-in for the game's native library libquickey (the C++ side of com.mireto.quickey.Quickey4cpp):
 * it prints each call it receives to stdout, one line per call with the method and its arguments,
 * so a run shows what the game got. With the system property quickey.log set, each line is also appended
 * to that file, so a test can read what reached the native side. */
#include <jni.h>
#include <stdio.h>

static void out(JNIEnv *env, const char *line) {
    printf("%s", line);
    fflush(stdout);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "quickey.log"));
    if (path != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        FILE *f = fopen(p, "a");
        if (f != NULL) {
            fputs(line, f);
            fclose(f);
        }
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
}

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
    char line[1024];
    if (text == NULL) {
        snprintf(line, sizeof line, "quickey: %s(%s, null)\n", method, name);
    } else {
        snprintf(line, sizeof line, "quickey: %s(%s, \"%s\")\n", method, name, text);
        (*env)->ReleaseStringUTFChars(env, msg, text);
    }
    out(env, line);
    if (jname != NULL) {
        (*env)->ReleaseStringUTFChars(env, jname, name);
    }
}

JNIEXPORT void JNICALL Java_com_mireto_quickey_Quickey4cpp_initJNI(JNIEnv *env, jclass cls) {
    out(env, "quickey: initJNI()\n");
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
