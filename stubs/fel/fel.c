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

/* A copy of the value to free, or NULL when the key is unset. */
static char *get(const char *key) {
    char *val = NULL;
    pthread_mutex_lock(&lock);
    for (struct global *g = globals; g; g = g->next) {
        if (strcmp(g->key, key) == 0) {
            val = strdup(g->val);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return val;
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

static int getInt(const char *key, int def) {
    char *val = get(key);
    int n = val ? atoi(val) : def;
    free(val);
    return n;
}

static void putInt(const char *key, int n) {
    char buf[32];
    snprintf(buf, sizeof buf, "%d", n);
    put(key, buf);
}

static void count(const char *key) {
    putInt(key, getInt(key, 0) + 1);
}

/* A copy of a Java string to free; "null" for null. */
static char *utf(JNIEnv *env, jstring s) {
    if (!s)
        return strdup("null");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static void putString(JNIEnv *env, const char *key, jstring s) {
    char *val = utf(env, s);
    put(key, val);
    free(val);
}

static void touch(const char *key, jint id, jfloat x, jfloat y) {
    char buf[128];
    snprintf(buf, sizeof buf, "%d %g %g", id, x, y);
    put(key, buf);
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
    char *k = utf(env, key), *val = get(k);
    jstring result = val ? (*env)->NewStringUTF(env, val) : def;
    free(k);
    free(val);
    return result;
}

JNIEXPORT void JNICALL GAME_INFO(setGlobalString)(JNIEnv *env, jclass cls, jstring key, jstring val) {
    char *k = utf(env, key);
    putString(env, k, val);
    free(k);
}

JNIEXPORT jint JNICALL GAME_INFO(getGlobalInt)(JNIEnv *env, jclass cls, jstring key, jint def) {
    char *k = utf(env, key);
    int n = getInt(k, def);
    free(k);
    return n;
}

JNIEXPORT void JNICALL GAME_INFO(setGlobalInt)(JNIEnv *env, jclass cls, jstring key, jint val) {
    char *k = utf(env, key);
    putInt(k, val);
    free(k);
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
    JNIEXPORT void JNICALL PROXY(name)(JNIEnv *env, jclass cls, jstring s) { putString(env, #name, s); }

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
    char *m = utf(env, main), *p = utf(env, patch), *d = utf(env, doc);
    char *buf = malloc(strlen(m) + strlen(p) + strlen(d) + 3);
    sprintf(buf, "%s %s %s", m, p, d);
    put("nativeInit", buf);
    free(m);
    free(p);
    free(d);
    free(buf);
}

JNIEXPORT void JNICALL PROXY(nativeResize)(JNIEnv *env, jclass cls, jint w, jint h) {
    char buf[64];
    snprintf(buf, sizeof buf, "%d %d", w, h);
    put("nativeResize", buf);
}

JNIEXPORT void JNICALL PROXY(nativeOnKeyDown)(JNIEnv *env, jclass cls, jint kc) {
    putInt("nativeOnKeyDown", kc);
}

JNIEXPORT void JNICALL PROXY(nativeOnTouchBegin)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y) {
    touch("nativeOnTouchBegin", id, x, y);
}

JNIEXPORT void JNICALL PROXY(nativeOnTouchEnd)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y) {
    touch("nativeOnTouchEnd", id, x, y);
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
