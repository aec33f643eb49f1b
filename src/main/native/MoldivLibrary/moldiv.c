/* MoldivLibrary: the collage engine's shared native images (Moldiv.engine.ImageEngine and
 * Moldiv.others.JNICanvas). Each slot holds a copy of a Bitmap's ARGB pixels; no handles. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

typedef struct { int w, h; uint32_t *p; } Px;
static Px img, canvas, target, photo_bg;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
#define BMP "android/graphics/Bitmap"

static void clear(Px *p) { free(p->p); p->p = NULL; p->w = p->h = 0; }

static int bmp_int(JNIEnv *e, jobject b, const char *n) {
    return (*e)->CallIntMethod(e, b, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, b), n, "()I"));
}

/* copies the Bitmap's pixels into slot p */
static void set(JNIEnv *e, Px *p, jobject b) {
    if (!b) return;
    int w = bmp_int(e, b, "getWidth"), h = bmp_int(e, b, "getHeight");
    if ((*e)->ExceptionCheck(e)) return;
    jintArray a = (*e)->NewIntArray(e, w * h);
    (*e)->CallVoidMethod(e, b, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, b), "getPixels", "([IIIIIII)V"), a, 0, w, 0, 0, w, h);
    if ((*e)->ExceptionCheck(e)) return;
    pthread_mutex_lock(&lock);
    clear(p);
    p->p = malloc((size_t)w * h * 4 + 4); p->w = w; p->h = h;
    (*e)->GetIntArrayRegion(e, a, 0, w * h, (jint *)p->p);
    pthread_mutex_unlock(&lock);
    (*e)->DeleteLocalRef(e, a);
}

/* a new ARGB_8888 Bitmap holding slot p, or null when it is empty */
static jobject get(JNIEnv *e, Px *p) {
    pthread_mutex_lock(&lock);
    if (!p->p) { pthread_mutex_unlock(&lock); return NULL; }
    int w = p->w, h = p->h;
    jintArray a = (*e)->NewIntArray(e, w * h);
    (*e)->SetIntArrayRegion(e, a, 0, w * h, (const jint *)p->p);
    pthread_mutex_unlock(&lock);
    jclass bc = (*e)->FindClass(e, BMP), cc = (*e)->FindClass(e, BMP "$Config");
    jobject cfg = (*e)->GetStaticObjectField(e, cc, (*e)->GetStaticFieldID(e, cc, "ARGB_8888", "L" BMP "$Config;"));
    jobject b = (*e)->CallStaticObjectMethod(e, bc, (*e)->GetStaticMethodID(e, bc, "createBitmap", "(IIL" BMP "$Config;)L" BMP ";"), w, h, cfg);
    if (b) (*e)->CallVoidMethod(e, b, (*e)->GetMethodID(e, bc, "setPixels", "([IIIIIII)V"), a, 0, w, 0, 0, w, h);
    (*e)->DeleteLocalRef(e, a);
    return b;
}

static void box1(const int *s, int *d, int n, int r) {
    long sum = 0;
    for (int i = -r; i <= r; i++) sum += s[i < 0 ? 0 : i >= n ? n - 1 : i];
    for (int i = 0; i < n; i++) {
        d[i] = (int)((sum + r) / (2 * r + 1));
        int o = i - r, a = i + r + 1;
        sum += s[a >= n ? n - 1 : a] - s[o < 0 ? 0 : o];
    }
}

/* blurs all channels (premultiplied), or the alpha alone, with three box passes (about a Gaussian) */
static void blur(Px *p, int radius, int alpha_only) {
    int w = p->w, h = p->h, r = (radius + 1) / 2, n = w > h ? w : h;
    if (r < 1 || !p->p) return;
    size_t N = (size_t)w * h;
    int *pl = malloc(sizeof(int) * N), *l1 = malloc(sizeof(int) * n), *l2 = malloc(sizeof(int) * n);
    if (!alpha_only)
        for (size_t i = 0; i < N; i++) {
            uint32_t c = p->p[i], a = c >> 24;
            p->p[i] = (a << 24) | ((((c >> 16) & 255) * a / 255) << 16) | ((((c >> 8) & 255) * a / 255) << 8) | ((c & 255) * a / 255);
        }
    for (int sh = alpha_only ? 24 : 0; sh < 32; sh += 8) {
        for (size_t i = 0; i < N; i++) pl[i] = (p->p[i] >> sh) & 255;
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) { memcpy(l1, pl + (size_t)y * w, sizeof(int) * w); box1(l1, pl + (size_t)y * w, w, r); }
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) l1[y] = pl[(size_t)y * w + x];
                box1(l1, l2, h, r);
                for (int y = 0; y < h; y++) pl[(size_t)y * w + x] = l2[y];
            }
        }
        for (size_t i = 0; i < N; i++) p->p[i] = (p->p[i] & ~(255u << sh)) | ((uint32_t)pl[i] << sh);
    }
    if (!alpha_only)
        for (size_t i = 0; i < N; i++) {
            uint32_t c = p->p[i], a = c >> 24, v[3];
            for (int k = 0; k < 3; k++) { v[k] = a ? ((c >> (16 - 8 * k)) & 255) * 255 / a : 0; if (v[k] > 255) v[k] = 255; }
            p->p[i] = (a << 24) | (v[0] << 16) | (v[1] << 8) | v[2];
        }
    free(pl); free(l1); free(l2);
}

#define IE(n) Java_com_privodex_Moldiv_engine_ImageEngine_##n
#define JC(n) Java_com_privodex_Moldiv_others_JNICanvas_##n

JNIEXPORT void JNICALL IE(nativeSetBitmap)(JNIEnv *e, jclass c, jobject b) { set(e, &img, b); }
JNIEXPORT jobject JNICALL IE(nativeGetBitmap)(JNIEnv *e, jclass c) { return get(e, &img); }
JNIEXPORT void JNICALL IE(nativeClean)(JNIEnv *e, jclass c) { pthread_mutex_lock(&lock); clear(&img); pthread_mutex_unlock(&lock); }

JNIEXPORT void JNICALL IE(setStackBlurFilter)(JNIEnv *e, jclass c, jint radius) {
    pthread_mutex_lock(&lock); blur(&img, radius, 0); pthread_mutex_unlock(&lock);
}

/* same-size shadow: black, with the image's alpha blurred by value and halved */
JNIEXPORT void JNICALL IE(nativeCreateShadowImage)(JNIEnv *e, jclass c, jint value) {
    pthread_mutex_lock(&lock);
    blur(&img, value, 1);
    for (size_t i = 0; img.p && i < (size_t)img.w * img.h; i++) img.p[i] = (img.p[i] >> 25) << 24;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL JC(nativeSetCanvas)(JNIEnv *e, jclass c, jobject b) { set(e, &canvas, b); }
JNIEXPORT jobject JNICALL JC(nativeGetCanvasBitmap)(JNIEnv *e, jclass c) { return get(e, &canvas); }
JNIEXPORT void JNICALL JC(nativeClearCanvas)(JNIEnv *e, jclass c) { pthread_mutex_lock(&lock); clear(&canvas); pthread_mutex_unlock(&lock); }
JNIEXPORT void JNICALL JC(nativeSetTargetImage)(JNIEnv *e, jclass c, jobject b) { set(e, &target, b); }
JNIEXPORT void JNICALL JC(nativeClearTargetItem)(JNIEnv *e, jclass c) { pthread_mutex_lock(&lock); clear(&target); pthread_mutex_unlock(&lock); }
JNIEXPORT void JNICALL JC(nativeSetPhotoBGImage)(JNIEnv *e, jclass c, jobject b) { set(e, &photo_bg, b); }
JNIEXPORT jobject JNICALL JC(nativeGetPhotoBGImage)(JNIEnv *e, jclass c) { return get(e, &photo_bg); }
JNIEXPORT void JNICALL JC(nativeClearPhotoBGImage)(JNIEnv *e, jclass c) { pthread_mutex_lock(&lock); clear(&photo_bg); pthread_mutex_unlock(&lock); }

/* draws the target over the canvas with its top-left at (x, y), source-over, clipped */
JNIEXPORT void JNICALL JC(nativeDrawTargetImage)(JNIEnv *e, jclass c, jint x0, jint y0) {
    pthread_mutex_lock(&lock);
    for (int y = 0; canvas.p && target.p && y < target.h; y++) {
        int cy = y + y0;
        if (cy < 0 || cy >= canvas.h) continue;
        for (int x = 0; x < target.w; x++) {
            int cx = x + x0;
            if (cx < 0 || cx >= canvas.w) continue;
            uint32_t s = target.p[(size_t)y * target.w + x], *d = &canvas.p[(size_t)cy * canvas.w + cx];
            uint32_t sa = s >> 24, da = *d >> 24, oa = sa * 255 + da * (255 - sa);
            if (!sa) continue;
            uint32_t o = (oa / 255) << 24;
            for (int sh = 0; sh < 24; sh += 8) {
                uint32_t v = (((s >> sh) & 255) * sa * 255 + ((*d >> sh) & 255) * da * (255 - sa)) / oa;
                o |= (v > 255 ? 255 : v) << sh;
            }
            *d = o;
        }
    }
    pthread_mutex_unlock(&lock);
}
