/*
 * Stand-in for the app's native library "jnilib" (ada.Info.InfoLib's natives). The real library
 * is not available. The globe and wallpaper renderer is not rebuilt: its natives do nothing and
 * the set* ones return 0. The others hand their work to the Java class standin.JniLib (stubs/java),
 * which does what the Java callers need: start and startWidget open the first screen / the widget
 * config screen, checkUpdateIn gives the forecast URL when a city is due, decodeUpdate15 fills the
 * 15-day list. Built by the Maven build with gcc for the machine it runs on.
 */
#include <jni.h>

static jclass bridge(JNIEnv *env) {
    return (*env)->FindClass(env, "standin/JniLib");
}

static jstring callString(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass c = bridge(env);
    if (c == NULL) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
    if (m == NULL) return NULL;
    va_list args;
    va_start(args, sig);
    jstring result = (jstring) (*env)->CallStaticObjectMethodV(env, c, m, args);
    va_end(args);
    return result;
}

static void callVoid(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass c = bridge(env);
    if (c == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
    if (m == NULL) return;
    va_list args;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, c, m, args);
    va_end(args);
}

#define CTX "Landroid/content/Context;"
#define STR "Ljava/lang/String;"

JNIEXPORT void JNICALL Java_ada_Info_InfoLib_init(JNIEnv *env, jclass cls, jobject ctx) {}
JNIEXPORT void JNICALL Java_ada_Info_InfoLib_startService(JNIEnv *env, jclass cls, jobject ctx) {}

JNIEXPORT void JNICALL Java_ada_Info_InfoLib_start(JNIEnv *env, jclass cls, jobject ctx, jboolean first) {
    callVoid(env, "start", "(" CTX "Z)V", ctx, first);
}

JNIEXPORT void JNICALL Java_ada_Info_InfoLib_startWidget(JNIEnv *env, jclass cls, jobject ctx) {
    callVoid(env, "startWidget", "(" CTX ")V", ctx);
}

JNIEXPORT jstring JNICALL Java_ada_Info_InfoLib_checkUpdateIn(JNIEnv *env, jclass cls, jstring id, jstring key, jobject ctx, jboolean alerts) {
    return callString(env, "checkUpdateIn", "(" STR STR CTX "Z)" STR, id, key, ctx, alerts);
}

JNIEXPORT jstring JNICALL Java_ada_Info_InfoLib_decodeUpdate15(JNIEnv *env, jclass cls, jobject data, jstring json) {
    return callString(env, "decodeUpdate15", "(Lapp/weather/CityData;" STR ")" STR, data, json);
}

/* The three status words: distinct, and equal to no URL. */
JNIEXPORT jstring JNICALL Java_ada_Info_InfoLib_upd(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "status-update"); }
JNIEXPORT jstring JNICALL Java_ada_Info_InfoLib_sub(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "status-subscribe"); }
JNIEXPORT jstring JNICALL Java_ada_Info_InfoLib_cor(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "status-correct"); }

/* The renderer: not rebuilt. */
JNIEXPORT void JNICALL Java_ada_Info_InfoLib_createAssetManager(JNIEnv *env, jclass cls, jobject assets) {}
JNIEXPORT void JNICALL Java_ada_Info_InfoLib_create(JNIEnv *env, jclass cls, jint w, jint h, jstring weather) {}
JNIEXPORT void JNICALL Java_ada_Info_InfoLib_renderdata(JNIEnv *env, jclass cls, jfloat s, jfloat x, jfloat y, jfloat z, jfloat x2, jfloat y2, jfloat z2, jfloat t) {}
JNIEXPORT void JNICALL Java_ada_Info_InfoLib_render(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_ada_Info_InfoLib_destroy(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_ada_Info_InfoLib_sun(JNIEnv *env, jclass cls, jint hour, jint minute, jint ampm, jint day, jint month, jint year, jint zone) {}
JNIEXPORT void JNICALL Java_ada_Info_InfoLib_createwp(JNIEnv *env, jclass cls, jint w, jint h, jstring weather) {}
JNIEXPORT void JNICALL Java_ada_Info_InfoLib_renderdatawp(JNIEnv *env, jclass cls, jfloat s, jfloat x, jfloat y, jfloat z, jfloat x2, jfloat y2, jfloat z2, jfloat t, jboolean wp) {}
JNIEXPORT void JNICALL Java_ada_Info_InfoLib_renderwp(JNIEnv *env, jclass cls) {}
JNIEXPORT jint JNICALL Java_ada_Info_InfoLib_setQuality(JNIEnv *env, jclass cls, jint q) { return 0; }
JNIEXPORT jint JNICALL Java_ada_Info_InfoLib_setQualitywp(JNIEnv *env, jclass cls, jint q) { return 0; }
#define SETTER(name) JNIEXPORT jint JNICALL Java_ada_Info_InfoLib_##name(JNIEnv *env, jclass cls, jboolean v) { return 0; }
SETTER(setClouds) SETTER(setCloudsNight) SETTER(setSpecular) SETTER(setAtmosphere) SETTER(setBump) SETTER(setSun) SETTER(setSkybox)
SETTER(setCloudswp) SETTER(setCloudsNightwp) SETTER(setSpecularwp) SETTER(setAtmospherewp) SETTER(setBumpwp) SETTER(setSunwp) SETTER(setSkyboxwp)
