/*
 * Stand-in for the app's native library "MakSekure" (loaded by MitUtils/LoadMakSekure).
 * It holds no URL of its own: MitAdsService() hands back the ads service's base URL from the
 * environment variable ADS_SERVICE_URL (ending in '/', the callers append endpoint names to it),
 * so runs point the app at a server on this machine. Unset, it returns an empty string, the same
 * value the callers' baseUrl fields start with; their requests then fail and are only logged.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_dream_villa_flash_camera_MitUtils_LoadMakSekure_MitAdsService(JNIEnv *env, jobject thiz) {
    const char *url = getenv("ADS_SERVICE_URL");
    return (*env)->NewStringUTF(env, url != NULL ? url : "");
}
