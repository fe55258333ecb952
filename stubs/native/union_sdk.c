/*
 * Stands in for the C++ game's side of SDKBase.callBack (library union-sdk): each answer the SDK
 * sends to the game is handed to com.dalrevex.stub.NativeHost.onCallBack, which keeps and prints it.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_dalrevex_sdk_base_api_SDKBase_callBack(JNIEnv *env, jclass clazz,
        jstring apiName, jint code, jstring message, jstring result) {
    /* Called from SDKBase, so FindClass uses SDKBase's class loader. */
    jclass host = (*env)->FindClass(env, "com/dalrevex/stub/NativeHost");
    if (host == NULL) {
        return; /* the NoClassDefFoundError stays pending for the Java caller */
    }
    jmethodID onCallBack = (*env)->GetStaticMethodID(env, host, "onCallBack",
            "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)V");
    if (onCallBack == NULL) {
        return;
    }
    (*env)->CallStaticVoidMethod(env, host, onCallBack, apiName, code, message, result);
}
