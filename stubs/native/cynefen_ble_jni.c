/*
 * Stand-in for the vendor's JNI library libCynefenBLE.so: the native methods of
 * com.cynefen.sdk.ble.CynefenBLE, handing each call to the STLV engine in libbrivoble-lib.so.
 */
#include <jni.h>
#include <stdlib.h>

#include "stlv_engine.h"

JNIEXPORT void JNICALL
Java_com_cynefen_sdk_ble_CynefenBLE_StartTransaction(JNIEnv *env, jclass type, jstring json, jstring readerId) {
    const char *credentials = json ? (*env)->GetStringUTFChars(env, json, NULL) : NULL;
    const char *attributes = readerId ? (*env)->GetStringUTFChars(env, readerId, NULL) : NULL;
    stlv_start_transaction(credentials ? credentials : "", attributes ? attributes : "");
    if (credentials) {
        (*env)->ReleaseStringUTFChars(env, json, credentials);
    }
    if (attributes) {
        (*env)->ReleaseStringUTFChars(env, readerId, attributes);
    }
}

JNIEXPORT jstring JNICALL
Java_com_cynefen_sdk_ble_CynefenBLE_GetNextMessage(JNIEnv *env, jclass type) {
    char *message = stlv_next_message();
    jstring result = message ? (*env)->NewStringUTF(env, message) : NULL;
    free(message);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_cynefen_sdk_ble_CynefenBLE_HasNextMessage(JNIEnv *env, jclass type) {
    return stlv_has_next_message() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_cynefen_sdk_ble_CynefenBLE_ProvideResponse(JNIEnv *env, jclass type, jbyteArray readResult) {
    jsize length = readResult ? (*env)->GetArrayLength(env, readResult) : 0;
    jbyte *bytes = length ? (*env)->GetByteArrayElements(env, readResult, NULL) : NULL;
    stlv_provide_response((const unsigned char *) bytes, (size_t) length);
    if (bytes) {
        (*env)->ReleaseByteArrayElements(env, readResult, bytes, JNI_ABORT);
    }
}

JNIEXPORT void JNICALL
Java_com_cynefen_sdk_ble_CynefenBLE_EndTransaction(JNIEnv *env, jclass type) {
    stlv_end_transaction();
}
