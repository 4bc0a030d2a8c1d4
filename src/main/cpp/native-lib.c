/*
 * native-lib: hands Configs its settings in the hidden form that Configs.firstStepDe reads.
 * getIVSK / getUP are constants; getBU hides the BOOKING_BASE_URL setting through Configs.firstStepEn.
 */
#include <jni.h>
#include <stdlib.h>

#define DEFAULT_BASE_URL "http://127.0.0.1:18765/"

JNIEXPORT jstring JNICALL
Java_client_drdr_ir_drdrclient_configs_Configs_getIVSK(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env,
            "eYBV1dbbxlLqSpzdDfmZcnrWbYPSR7vLqN31zzUt5+7b8MHT6QRlJFNEyhYMF37eRB7nIL1Kln2pfiVyYi2rZw==");
}

JNIEXPORT jstring JNICALL
Java_client_drdr_ir_drdrclient_configs_Configs_getUP(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "UONNH83lVqTGL9YmGyu/6Czx1TKpvjFOkqjjBvWiwEU=");
}

JNIEXPORT jstring JNICALL
Java_client_drdr_ir_drdrclient_configs_Configs_getBU(JNIEnv *env, jclass clazz) {
    const char *url = getenv("BOOKING_BASE_URL");
    if (url == NULL || url[0] == '\0')
        url = DEFAULT_BASE_URL;
    jmethodID en = (*env)->GetStaticMethodID(env, clazz, "firstStepEn", "(Ljava/lang/String;)Ljava/lang/String;");
    if (en == NULL)
        return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, clazz, en, (*env)->NewStringUTF(env, url));
}
