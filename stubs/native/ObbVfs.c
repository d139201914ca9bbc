/*
 * Engine stand-in (plain): libObbVfs.so with every native method of com.bradeno.base.BRADENO.
 * The engine is not rebuilt; each method prints its name and its string arguments on one line
 * through System.out, so that a run or a test sees what the engine was told.
 */
#include <jni.h>
#include <string.h>

static void say(JNIEnv *env, const char *name, jstring first, jstring second) {
    char line[2048];
    jstring args[2] = { first, second };
    strncpy(line, name, sizeof line - 1);
    line[sizeof line - 1] = 0;
    for (int i = 0; i < 2; i++) {
        if (args[i] == NULL) continue;
        const char *text = (*env)->GetStringUTFChars(env, args[i], NULL);
        strncat(line, " ", sizeof line - strlen(line) - 1);
        strncat(line, text, sizeof line - strlen(line) - 1);
        (*env)->ReleaseStringUTFChars(env, args[i], text);
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
            "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

#define NATIVE0(method) \
    JNIEXPORT void JNICALL Java_com_bradeno_base_BRADENO_##method(JNIEnv *env, jobject self) { \
        say(env, #method, NULL, NULL); }
#define NATIVE1(method) \
    JNIEXPORT void JNICALL Java_com_bradeno_base_BRADENO_##method(JNIEnv *env, jobject self, \
            jstring a) { say(env, #method, a, NULL); }
#define NATIVE2(method) \
    JNIEXPORT void JNICALL Java_com_bradeno_base_BRADENO_##method(JNIEnv *env, jobject self, \
            jstring a, jstring b) { say(env, #method, a, b); }

NATIVE2(nativeOnSynchCloudSaveOver)
NATIVE0(nativeOnSynchCloudSaveFailed)
NATIVE0(nativeCloudSaveService)
NATIVE1(nativeCloudSynchRemoveTempFolder)
NATIVE2(nativeCloudSynchMoveFile)
NATIVE0(nativeSoundOn)
NATIVE0(nativeSoundOff)
NATIVE0(nativeQuitOk)
NATIVE0(nativePopupClosed)
NATIVE0(nativeExitApplication)
NATIVE0(nativeSignIn)
NATIVE0(nativeSignOut)
NATIVE0(nativeCreateMutex)
NATIVE0(nativeOnPause)
NATIVE0(nativeOnResume)
NATIVE1(mainObbFileName)
NATIVE1(patchObbFileName)
