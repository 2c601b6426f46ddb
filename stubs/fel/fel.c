/*
 * Stand-in for the game engine libfel.so. It holds no game logic: GameInfo's globals are a
 * key-value store, and each NativeProxy native records what it received as a global string under
 * its own name ("nativeResize" -> "800 480"); natives without arguments record how often they
 * ran. nativeSetReceiver keeps a global reference to the receiver.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct global {
    char *key;
    char *val;
    struct global *next;
};

static struct global *globals;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject receiver;

/* Copies the value into buf (size len); returns 0 when the key is unset. */
static int get(const char *key, char *buf, size_t len) {
    int found = 0;
    pthread_mutex_lock(&lock);
    for (struct global *g = globals; g; g = g->next) {
        if (strcmp(g->key, key) == 0) {
            snprintf(buf, len, "%s", g->val);
            found = 1;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return found;
}

static void put(const char *key, const char *val) {
    pthread_mutex_lock(&lock);
    struct global *g = globals;
    while (g && strcmp(g->key, key) != 0)
        g = g->next;
    if (!g) {
        g = calloc(1, sizeof *g);
        g->key = strdup(key);
        g->next = globals;
        globals = g;
    } else {
        free(g->val);
    }
    g->val = strdup(val);
    pthread_mutex_unlock(&lock);
}

static void count(const char *key) {
    char buf[32];
    int n = get(key, buf, sizeof buf) ? atoi(buf) : 0;
    snprintf(buf, sizeof buf, "%d", n + 1);
    put(key, buf);
}

/* Appends a Java string, or "null", to buf after a separating space. */
static void append(JNIEnv *env, char *buf, size_t len, jstring s) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    size_t used = strlen(buf);
    snprintf(buf + used, len - used, "%s%s", used ? " " : "", c ? c : "null");
    if (c)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

static void touches(JNIEnv *env, const char *key, jintArray ids, jfloatArray xs, jfloatArray ys) {
    char buf[1024] = "";
    jsize n = (*env)->GetArrayLength(env, ids);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    for (jsize i = 0; i < n; i++) {
        size_t used = strlen(buf);
        snprintf(buf + used, sizeof buf - used, "%s%d %g %g", i ? " " : "", id[i], x[i], y[i]);
    }
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
    put(key, buf);
}

/* GameInfo */

#define GAME_INFO(name) Java_com_sylarix_android_engine_GameInfo_##name

JNIEXPORT jstring JNICALL GAME_INFO(getGlobalString)(JNIEnv *env, jclass cls, jstring key, jstring def) {
    char k[256] = "", buf[4096];
    append(env, k, sizeof k, key);
    return get(k, buf, sizeof buf) ? (*env)->NewStringUTF(env, buf) : def;
}

JNIEXPORT void JNICALL GAME_INFO(setGlobalString)(JNIEnv *env, jclass cls, jstring key, jstring val) {
    char k[256] = "", v[4096] = "";
    append(env, k, sizeof k, key);
    append(env, v, sizeof v, val);
    put(k, v);
}

JNIEXPORT jint JNICALL GAME_INFO(getGlobalInt)(JNIEnv *env, jclass cls, jstring key, jint def) {
    char k[256] = "", buf[32];
    append(env, k, sizeof k, key);
    return get(k, buf, sizeof buf) ? atoi(buf) : def;
}

JNIEXPORT void JNICALL GAME_INFO(setGlobalInt)(JNIEnv *env, jclass cls, jstring key, jint val) {
    char k[256] = "", v[32];
    append(env, k, sizeof k, key);
    snprintf(v, sizeof v, "%d", val);
    put(k, v);
}

JNIEXPORT jboolean JNICALL GAME_INFO(getGlobalBool)(JNIEnv *env, jclass cls, jstring key, jboolean def) {
    return GAME_INFO(getGlobalInt)(env, cls, key, def) != 0;
}

JNIEXPORT void JNICALL GAME_INFO(setGlobalBool)(JNIEnv *env, jclass cls, jstring key, jboolean val) {
    GAME_INFO(setGlobalInt)(env, cls, key, val ? 1 : 0);
}

/* NativeProxy */

#define PROXY(name) Java_com_sylarix_fel_NativeProxy_##name
#define COUNTED(name) \
    JNIEXPORT void JNICALL PROXY(name)(JNIEnv *env, jclass cls) { count(#name); }
#define ONE_STRING(name) \
    JNIEXPORT void JNICALL PROXY(name)(JNIEnv *env, jclass cls, jstring s) { \
        char buf[4096] = ""; \
        append(env, buf, sizeof buf, s); \
        put(#name, buf); \
    }

COUNTED(nativeOnPause)
COUNTED(nativeOnResume)
COUNTED(nativeRender)
COUNTED(nativeOnDoExitConfirm)
COUNTED(nativeOnDismissExitConfirm)
COUNTED(nativeOnPurchase)
COUNTED(nativeOnSuccessfullMpgPageOpened)
COUNTED(nativeLockBuyButton)
COUNTED(nativeUnlockAlreadyPaidButton)
ONE_STRING(nativeOnInsertText)
ONE_STRING(nativeOnMarketingXMLDownloadComplete)
ONE_STRING(nativeOnMpgUrlDownloadComplete)

JNIEXPORT void JNICALL PROXY(nativeInit)(JNIEnv *env, jclass cls, jstring main, jstring patch, jstring doc) {
    char buf[4096] = "";
    append(env, buf, sizeof buf, main);
    append(env, buf, sizeof buf, patch);
    append(env, buf, sizeof buf, doc);
    put("nativeInit", buf);
}

JNIEXPORT void JNICALL PROXY(nativeResize)(JNIEnv *env, jclass cls, jint w, jint h) {
    char buf[64];
    snprintf(buf, sizeof buf, "%d %d", w, h);
    put("nativeResize", buf);
}

JNIEXPORT void JNICALL PROXY(nativeOnKeyDown)(JNIEnv *env, jclass cls, jint kc) {
    char buf[32];
    snprintf(buf, sizeof buf, "%d", kc);
    put("nativeOnKeyDown", buf);
}

JNIEXPORT void JNICALL PROXY(nativeOnTouchBegin)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y) {
    char buf[128];
    snprintf(buf, sizeof buf, "%d %g %g", id, x, y);
    put("nativeOnTouchBegin", buf);
}

JNIEXPORT void JNICALL PROXY(nativeOnTouchEnd)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y) {
    char buf[128];
    snprintf(buf, sizeof buf, "%d %g %g", id, x, y);
    put("nativeOnTouchEnd", buf);
}

JNIEXPORT void JNICALL PROXY(nativeOnTouchMove)(JNIEnv *env, jclass cls, jintArray id, jfloatArray x, jfloatArray y) {
    touches(env, "nativeOnTouchMove", id, x, y);
}

JNIEXPORT void JNICALL PROXY(nativeOnTouchCancel)(JNIEnv *env, jclass cls, jintArray id, jfloatArray x, jfloatArray y) {
    touches(env, "nativeOnTouchCancel", id, x, y);
}

JNIEXPORT void JNICALL PROXY(nativeSetReceiver)(JNIEnv *env, jclass cls, jobject obj) {
    if (receiver)
        (*env)->DeleteGlobalRef(env, receiver);
    receiver = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
    count("nativeSetReceiver");
}
