/* JBAudioResampler: 16-bit PCM channel mapping and linear-interpolation rate conversion for
 * com.privodex.av.engine.process.AVAudioResampler. Input is queued by append and drained by resample. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int inCh, inRate, outCh, outRate;
    int16_t *q;          /* queued input, already mapped to outCh channels */
    size_t len, cap;     /* frames */
    double pos;          /* read position in q, in frames */
} Rs;

typedef struct { jbyteArray arr; jbyte *base; uint8_t *p; jint room; } Buf;

/* Bytes of a direct or array-backed ByteBuffer from its position on. */
static int buf_open(JNIEnv *e, jobject bb, Buf *b) {
    jclass c = (*e)->GetObjectClass(e, bb);
    jint pos = (*e)->CallIntMethod(e, bb, (*e)->GetMethodID(e, c, "position", "()I"));
    b->room = (*e)->CallIntMethod(e, bb, (*e)->GetMethodID(e, c, "remaining", "()I"));
    b->arr = NULL;
    uint8_t *p = (*e)->GetDirectBufferAddress(e, bb);
    if (!p) {
        b->arr = (*e)->CallObjectMethod(e, bb, (*e)->GetMethodID(e, c, "array", "()[B"));
        if ((*e)->ExceptionCheck(e) || !b->arr) return -1;
        jint off = (*e)->CallIntMethod(e, bb, (*e)->GetMethodID(e, c, "arrayOffset", "()I"));
        b->base = (*e)->GetByteArrayElements(e, b->arr, NULL);
        p = (uint8_t *)b->base + off;
    }
    b->p = p + pos;
    return 0;
}

static void buf_close(JNIEnv *e, Buf *b) {
    if (b->arr) (*e)->ReleaseByteArrayElements(e, b->arr, b->base, 0);
}

/* One input frame mapped to out channels: mono is duplicated, extra channels averaged into mono. */
static void map_frame(const int16_t *in, int inCh, int16_t *out, int outCh) {
    for (int c = 0; c < outCh; c++) {
        if (inCh == outCh) out[c] = in[c];
        else if (inCh == 1) out[c] = in[0];
        else if (outCh == 1) { int s = 0; for (int k = 0; k < inCh; k++) s += in[k]; out[c] = (int16_t)(s / inCh); }
        else out[c] = in[c < inCh ? c : inCh - 1];
    }
}

#define RS(n) Java_com_privodex_av_engine_process_AVAudioResampler_##n

JNIEXPORT jlong JNICALL RS(nativeCreate)(JNIEnv *e, jclass k, jint inCh, jint inRate, jint outCh, jint outRate, jint outSize) {
    Rs *r = calloc(1, sizeof *r);
    r->inCh = inCh > 0 ? inCh : 1; r->outCh = outCh > 0 ? outCh : 1;
    r->inRate = inRate > 0 ? inRate : 1; r->outRate = outRate > 0 ? outRate : 1;
    return (jlong)(intptr_t)r;
}

JNIEXPORT void JNICALL RS(nativeDestroy)(JNIEnv *e, jclass k, jlong a) {
    Rs *r = (Rs *)(intptr_t)a;
    if (r) { free(r->q); free(r); }
}

JNIEXPORT jboolean JNICALL RS(nativeAppendByteBuffer)(JNIEnv *e, jclass k, jlong a, jobject bb, jint size) {
    Rs *r = (Rs *)(intptr_t)a; Buf b;
    if (!r || !bb || buf_open(e, bb, &b)) return JNI_FALSE;
    size_t n = (size_t)(size < b.room ? size : b.room) / (2 * r->inCh);
    if (r->len + n > r->cap) {
        r->cap = (r->len + n) * 2;
        r->q = realloc(r->q, r->cap * r->outCh * sizeof(int16_t));
    }
    int16_t f[64];
    for (size_t i = 0; i < n; i++) {
        memcpy(f, b.p + i * 2 * r->inCh, 2 * (r->inCh < 64 ? r->inCh : 64));
        map_frame(f, r->inCh, r->q + (r->len + i) * r->outCh, r->outCh);
    }
    r->len += n;
    buf_close(e, &b);
    return JNI_TRUE;
}

/* Output frames available now; without flush the last queued frame is kept for interpolation. */
static size_t avail(Rs *r, int flush) {
    double step = (double)r->inRate / r->outRate, end = (double)r->len - (flush ? 0 : 1);
    return end > r->pos ? (size_t)((end - r->pos) / step) : 0;
}

JNIEXPORT jboolean JNICALL RS(nativeResampleEnabled)(JNIEnv *e, jclass k, jlong a, jint outSize) {
    Rs *r = (Rs *)(intptr_t)a;
    return r && avail(r, 0) >= (size_t)outSize / (2 * r->outCh);
}

/* Writes up to inSize bytes of converted frames into bb; returns the frames written. */
JNIEXPORT jint JNICALL RS(nativeResampleByteBuffer)(JNIEnv *e, jclass k, jlong a, jobject bb, jint inSize, jboolean flush) {
    Rs *r = (Rs *)(intptr_t)a; Buf b;
    if (!r || !bb || buf_open(e, bb, &b)) return 0;
    size_t max = (size_t)(inSize < b.room ? inSize : b.room) / (2 * r->outCh), n = avail(r, flush);
    if (n > max) n = max;
    double step = (double)r->inRate / r->outRate;
    int16_t *o = (int16_t *)b.p;
    for (size_t i = 0; i < n; i++, r->pos += step) {
        size_t i0 = (size_t)r->pos, i1 = i0 + 1 < r->len ? i0 + 1 : i0;
        double t = r->pos - i0;
        for (int c = 0; c < r->outCh; c++) {
            double v = r->q[i0 * r->outCh + c] * (1 - t) + r->q[i1 * r->outCh + c] * t;
            int16_t s = (int16_t)(v < -32768 ? -32768 : v > 32767 ? 32767 : v);
            memcpy(o + i * r->outCh + c, &s, 2);
        }
    }
    size_t used = (size_t)r->pos < r->len ? (size_t)r->pos : r->len;
    memmove(r->q, r->q + used * r->outCh, (r->len - used) * r->outCh * sizeof(int16_t));
    r->len -= used; r->pos -= used;
    buf_close(e, &b);
    return (jint)n;
}

/* Channel mapping only: copies as many whole frames as both buffers hold. */
JNIEXPORT void JNICALL RS(nativePassThroughByteBuffer)(JNIEnv *e, jclass k, jlong a, jobject in, jint inSize, jobject out, jint outSize) {
    Rs *r = (Rs *)(intptr_t)a; Buf bi, bo;
    if (!r || !in || !out || buf_open(e, in, &bi)) return;
    if (buf_open(e, out, &bo)) { buf_close(e, &bi); return; }
    size_t n = (size_t)(inSize < bi.room ? inSize : bi.room) / (2 * r->inCh), m = (size_t)(outSize < bo.room ? outSize : bo.room) / (2 * r->outCh);
    int16_t f[64], g[64];
    for (size_t i = 0; i < n && i < m; i++) {
        memcpy(f, bi.p + i * 2 * r->inCh, 2 * (r->inCh < 64 ? r->inCh : 64));
        map_frame(f, r->inCh, g, r->outCh);
        memcpy(bo.p + i * 2 * r->outCh, g, 2 * r->outCh);
    }
    buf_close(e, &bo); buf_close(e, &bi);
}
