/* Stand-in for the SDK's native library csssdk_general (outside code, not served anywhere).
 * CSSApi reads its three hosts from it; here all three are one setting: the environment
 * variable KIDPROJECT_HOST ("host:port"), by default the back-end stand-in on this machine. */
#include <jni.h>
#include <stdlib.h>

static jstring host(JNIEnv *env) {
    const char *h = getenv("KIDPROJECT_HOST");
    return (*env)->NewStringUTF(env, h && *h ? h : "127.0.0.1:18080");
}

JNIEXPORT jstring JNICALL Java_com_zendatro_API_CSSApi_getHost(JNIEnv *env, jclass c) { return host(env); }
JNIEXPORT jstring JNICALL Java_com_zendatro_API_CSSApi_getDownloadHost(JNIEnv *env, jclass c) { return host(env); }
JNIEXPORT jstring JNICALL Java_com_zendatro_API_CSSApi_getGenTkHost(JNIEnv *env, jclass c) { return host(env); }
