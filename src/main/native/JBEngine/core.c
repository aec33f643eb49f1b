#include "jb.h"
#include <pthread.h>

#define BMP "android/graphics/Bitmap"
static int next_id = 1;
static pthread_mutex_t id_lock = PTHREAD_MUTEX_INITIALIZER;

int px_alloc(Px *o, int w, int h) {
    o->w = w; o->h = h;
    o->p = calloc((size_t)(w > 0 ? w : 1) * (h > 0 ? h : 1), 4);
    return o->p ? 0 : -1;
}

jobject bmp_new(JNIEnv *e, int w, int h) {
    jclass bc = (*e)->FindClass(e, BMP), cc = (*e)->FindClass(e, BMP "$Config");
    jobject cfg = (*e)->GetStaticObjectField(e, cc, (*e)->GetStaticFieldID(e, cc, "ARGB_8888", "L" BMP "$Config;"));
    jmethodID m = (*e)->GetStaticMethodID(e, bc, "createBitmap", "(IIL" BMP "$Config;)L" BMP ";");
    jobject b = (*e)->CallStaticObjectMethod(e, bc, m, w > 0 ? w : 1, h > 0 ? h : 1, cfg);
    return (*e)->ExceptionCheck(e) ? NULL : b;
}

static int call_int(JNIEnv *e, jobject o, const char *name) {
    jclass c = (*e)->GetObjectClass(e, o);
    return (*e)->CallIntMethod(e, o, (*e)->GetMethodID(e, c, name, "()I"));
}

int bmp_read(JNIEnv *e, jobject bmp, Px *o) {
    if (!bmp) return -1;
    int w = call_int(e, bmp, "getWidth"), h = call_int(e, bmp, "getHeight");
    if ((*e)->ExceptionCheck(e) || px_alloc(o, w, h)) return -1;
    jintArray a = (*e)->NewIntArray(e, w * h);
    jclass c = (*e)->GetObjectClass(e, bmp);
    (*e)->CallVoidMethod(e, bmp, (*e)->GetMethodID(e, c, "getPixels", "([IIIIIII)V"), a, 0, w, 0, 0, w, h);
    (*e)->GetIntArrayRegion(e, a, 0, w * h, (jint *)o->p);
    (*e)->DeleteLocalRef(e, a);
    if ((*e)->ExceptionCheck(e)) { free(o->p); o->p = NULL; return -1; }
    return 0;
}

void bmp_write(JNIEnv *e, jobject bmp, const Px *p) {
    jintArray a = (*e)->NewIntArray(e, p->w * p->h);
    (*e)->SetIntArrayRegion(e, a, 0, p->w * p->h, (const jint *)p->p);
    jclass c = (*e)->GetObjectClass(e, bmp);
    (*e)->CallVoidMethod(e, bmp, (*e)->GetMethodID(e, c, "setPixels", "([IIIIIII)V"), a, 0, p->w, 0, 0, p->w, p->h);
    (*e)->DeleteLocalRef(e, a);
}

jobject px_bitmap(JNIEnv *e, Px *p) {
    jobject b = bmp_new(e, p->w, p->h);
    if (b) bmp_write(e, b, p);
    free(p->p); p->p = NULL;
    return b;
}

static jobject bmp_copy(JNIEnv *e, jobject bmp) {
    jclass c = (*e)->GetObjectClass(e, bmp), cc = (*e)->FindClass(e, BMP "$Config");
    jobject cfg = (*e)->GetStaticObjectField(e, cc, (*e)->GetStaticFieldID(e, cc, "ARGB_8888", "L" BMP "$Config;"));
    return (*e)->CallObjectMethod(e, bmp, (*e)->GetMethodID(e, c, "copy", "(L" BMP "$Config;Z)L" BMP ";"), cfg, JNI_TRUE);
}

jlong handle_new(JNIEnv *e, jobject bmp, int mode) {
    if (!bmp) return 0;
    JImg *m = calloc(1, sizeof *m);
    m->bmp = (*e)->NewGlobalRef(e, bmp);
    m->w = call_int(e, bmp, "getWidth"); m->h = call_int(e, bmp, "getHeight"); m->mode = mode;
    pthread_mutex_lock(&id_lock); m->id = next_id++; pthread_mutex_unlock(&id_lock);
    return (jlong)(intptr_t)m;
}

static void handle_free(JNIEnv *e, jlong h) {
    JImg *m = (JImg *)(intptr_t)h;
    if (!m) return;
    (*e)->DeleteGlobalRef(e, m->bmp);
    free(m);
}

JImg *img_of(JNIEnv *e, jobject image) {
    if (!image) return NULL;
    jclass c = (*e)->GetObjectClass(e, image);
    return (JImg *)(intptr_t)(*e)->GetLongField(e, image, (*e)->GetFieldID(e, c, "initializedAddress", "J"));
}

int img_read(JNIEnv *e, jobject image, Px *o) {
    JImg *m = img_of(e, image);
    return m ? bmp_read(e, m->bmp, o) : -1;
}

jobject img_result(JNIEnv *e, Px *p) {
    jobject b = px_bitmap(e, p);
    jlong h = (*e)->ExceptionCheck(e) ? 0 : handle_new(e, b, 2);
    if (!h) return NULL;
    jclass c = (*e)->FindClass(e, "com/privodex/aimg/engine/Image");
    return (*e)->CallStaticObjectMethod(e, c, (*e)->GetStaticMethodID(e, c, "createImage", "(J)Lcom/privodex/aimg/engine/Image;"), h);
}

/* ---- Image ---- */
#define IMG(n) Java_com_privodex_aimg_engine_Image_##n

JNIEXPORT jlong JNICALL IMG(nativeCreate)(JNIEnv *e, jclass c, jint w, jint h, jint mode) {
    return handle_new(e, bmp_new(e, w, h), mode);
}
JNIEXPORT jlong JNICALL IMG(nativeCreateFromBitmap)(JNIEnv *e, jclass c, jobject bmp, jint mode, jboolean copy) {
    return handle_new(e, copy ? bmp_copy(e, bmp) : bmp, mode);
}
JNIEXPORT jlong JNICALL IMG(nativeCopy)(JNIEnv *e, jclass c, jlong h) {
    JImg *m = (JImg *)(intptr_t)h;
    return m ? handle_new(e, bmp_copy(e, m->bmp), m->mode) : 0;
}
JNIEXPORT void JNICALL IMG(nativeDestroy)(JNIEnv *e, jclass c, jlong h) { handle_free(e, h); }
JNIEXPORT jobject JNICALL IMG(nativeGetRawBitmap)(JNIEnv *e, jclass c, jlong h) {
    JImg *m = (JImg *)(intptr_t)h;
    return m ? (*e)->NewLocalRef(e, m->bmp) : NULL;
}
JNIEXPORT void JNICALL IMG(nativeCopyToBitmap)(JNIEnv *e, jclass c, jlong h, jobject bmp) {
    JImg *m = (JImg *)(intptr_t)h; Px p;
    if (!m || bmp_read(e, m->bmp, &p)) return;
    bmp_write(e, bmp, &p);
    free(p.p);
}
JNIEXPORT jobject JNICALL IMG(nativeGetCanvas)(JNIEnv *e, jclass c, jlong h) {
    JImg *m = (JImg *)(intptr_t)h;
    if (!m) return NULL;
    jclass cc = (*e)->FindClass(e, "android/graphics/Canvas");
    return (*e)->NewObject(e, cc, (*e)->GetMethodID(e, cc, "<init>", "(L" BMP ";)V"), m->bmp);
}
JNIEXPORT jint JNICALL IMG(nativeGetWidth)(JNIEnv *e, jclass c, jlong h) { return h ? ((JImg *)(intptr_t)h)->w : 0; }
JNIEXPORT jint JNICALL IMG(nativeGetHeight)(JNIEnv *e, jclass c, jlong h) { return h ? ((JImg *)(intptr_t)h)->h : 0; }
JNIEXPORT jint JNICALL IMG(nativeGetModeInt)(JNIEnv *e, jclass c, jlong h) { return h ? ((JImg *)(intptr_t)h)->mode : 0; }
JNIEXPORT jint JNICALL IMG(nativeGetIdentifier)(JNIEnv *e, jclass c, jlong h) { return h ? ((JImg *)(intptr_t)h)->id : 0; }

/* ---- BitmapInfo (legacy handle: address in objAddress) ---- */
#define LEG(n) Java_com_privodex_aimg_engine_ImageLegacyEngine_##n
#define INFO "com/privodex/aimg/engine/BitmapInfo"

JImg *info_of(JNIEnv *e, jobject info) {
    if (!info) return NULL;
    jclass c = (*e)->GetObjectClass(e, info);
    return (JImg *)(intptr_t)(*e)->CallLongMethod(e, info, (*e)->GetMethodID(e, c, "getObjectAddress", "()J"));
}

static jobject info_new(JNIEnv *e, jobject bmp) {
    jlong h = handle_new(e, bmp, 1);
    if (!h) return NULL;
    jclass c = (*e)->FindClass(e, INFO);
    jobject o = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
    (*e)->CallVoidMethod(e, o, (*e)->GetMethodID(e, c, "setObjectAddress", "(J)V"), h);
    return o;
}

jobject info_result(JNIEnv *e, Px *p) {
    jobject b = px_bitmap(e, p);
    return (*e)->ExceptionCheck(e) ? NULL : info_new(e, b);
}

/* Resolves the classes the engine calls back into, so a missing one fails at start-up. */
JNIEXPORT void JNICALL LEG(registerDefaultValues)(JNIEnv *e, jclass c) {
    (*e)->FindClass(e, BMP "$Config");
    if (!(*e)->ExceptionCheck(e)) (*e)->FindClass(e, INFO);
    if (!(*e)->ExceptionCheck(e)) (*e)->FindClass(e, "com/privodex/aimg/engine/Image");
}
JNIEXPORT jobject JNICALL LEG(createBitmapInfoWithBitmap)(JNIEnv *e, jclass c, jobject bmp) {
    return bmp ? info_new(e, bmp_copy(e, bmp)) : NULL;
}
JNIEXPORT jobject JNICALL LEG(getBitmap)(JNIEnv *e, jclass c, jobject info) {
    JImg *m = info_of(e, info);
    return m ? bmp_copy(e, m->bmp) : NULL;
}
JNIEXPORT jobject JNICALL LEG(Copy)(JNIEnv *e, jclass c, jobject info) {
    JImg *m = info_of(e, info);
    return m ? info_new(e, bmp_copy(e, m->bmp)) : NULL;
}
JNIEXPORT void JNICALL LEG(releaseBitmapInfo)(JNIEnv *e, jclass c, jobject info) {
    JImg *m = info_of(e, info);
    if (!m) return;
    handle_free(e, (jlong)(intptr_t)m);
    jclass k = (*e)->GetObjectClass(e, info);
    (*e)->CallVoidMethod(e, info, (*e)->GetMethodID(e, k, "setObjectAddress", "(J)V"), (jlong)0);
}
JNIEXPORT jint JNICALL LEG(getWidth)(JNIEnv *e, jclass c, jobject info) { JImg *m = info_of(e, info); return m ? m->w : 0; }
JNIEXPORT jint JNICALL LEG(getHeight)(JNIEnv *e, jclass c, jobject info) { JImg *m = info_of(e, info); return m ? m->h : 0; }
JNIEXPORT jint JNICALL LEG(getIdentifier)(JNIEnv *e, jclass c, jobject info) { JImg *m = info_of(e, info); return m ? m->id : 0; }

/* ---- File IO through BitmapFactory / Bitmap.compress ---- */
JNIEXPORT jboolean JNICALL Java_com_privodex_aimg_engine_ImageIO_nativeSaveImageTo(JNIEnv *e, jclass c, jobject image, jstring path, jboolean isAlpha, jint quality) {
    JImg *m = img_of(e, image);
    if (!m || !path) return JNI_FALSE;
    jclass fc = (*e)->FindClass(e, "java/io/FileOutputStream");
    jobject out = (*e)->NewObject(e, fc, (*e)->GetMethodID(e, fc, "<init>", "(Ljava/lang/String;)V"), path);
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); return JNI_FALSE; }
    jclass ff = (*e)->FindClass(e, BMP "$CompressFormat");
    jobject fmt = (*e)->GetStaticObjectField(e, ff, (*e)->GetStaticFieldID(e, ff, isAlpha ? "PNG" : "JPEG", "L" BMP "$CompressFormat;"));
    jclass bc = (*e)->GetObjectClass(e, m->bmp);
    jboolean ok = (*e)->CallBooleanMethod(e, m->bmp, (*e)->GetMethodID(e, bc, "compress", "(L" BMP "$CompressFormat;ILjava/io/OutputStream;)Z"), fmt, isAlpha ? 100 : quality, out);
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); ok = JNI_FALSE; }
    (*e)->CallVoidMethod(e, out, (*e)->GetMethodID(e, fc, "close", "()V"));
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); ok = JNI_FALSE; }
    return ok;
}

JNIEXPORT jobject JNICALL Java_com_privodex_aimg_engine_BitmapIO_nativeLoadBitmapFromPath(JNIEnv *e, jclass c, jstring path, jboolean roughly) {
    jclass oc = (*e)->FindClass(e, "android/graphics/BitmapFactory$Options");
    jobject opt = (*e)->NewObject(e, oc, (*e)->GetMethodID(e, oc, "<init>", "()V"));
    jclass cc = (*e)->FindClass(e, BMP "$Config");
    jobject cfg = (*e)->GetStaticObjectField(e, cc, (*e)->GetStaticFieldID(e, cc, "ARGB_8888", "L" BMP "$Config;"));
    (*e)->SetObjectField(e, opt, (*e)->GetFieldID(e, oc, "inPreferredConfig", "L" BMP "$Config;"), cfg);
    (*e)->SetBooleanField(e, opt, (*e)->GetFieldID(e, oc, "inMutable", "Z"), JNI_TRUE);
    jclass f = (*e)->FindClass(e, "android/graphics/BitmapFactory");
    return (*e)->CallStaticObjectMethod(e, f, (*e)->GetStaticMethodID(e, f, "decodeFile",
        "(Ljava/lang/String;Landroid/graphics/BitmapFactory$Options;)L" BMP ";"), path, opt);
}
