// The JNI side of SplashActivity's external funs: this machine's stand-in addresses and ids, no real ones.
#include <jni.h>

#ifndef SERVER
#define SERVER "http://localhost:8089"
#endif

#define STRING_FUN(name, value) \
    extern "C" JNIEXPORT jstring JNICALL Java_acr_browser_lightning_SplashActivity_##name(JNIEnv *env, jobject) { \
        return env->NewStringUTF(value); \
    }

STRING_FUN(updateStatusUrl, SERVER "/status.json")
STRING_FUN(proxySsl, SERVER "/ssl.json")
STRING_FUN(proxyHttp, SERVER "/http.json")
STRING_FUN(proxyUsername, "stand-in-user")
STRING_FUN(admobUrl, "stand-in-admob-interstitial")
STRING_FUN(fanInterstitialSplashId, "stand-in-fan-interstitial")
