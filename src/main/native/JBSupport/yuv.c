/* YuvEngine (com.privodex.av.asset): I420 frames from decoder image planes, and I420 to RGBA.
 * Arguments follow the Java callers (I420.java), not the declared parameter names. */
#include <jni.h>
#include <stdint.h>

static inline uint8_t sat(int v) { return v < 0 ? 0 : v > 255 ? 255 : (uint8_t)v; }

/* (rgba out, i420 in, width, strideY, height): BT.601 video range to RGBA bytes, alpha 255. */
JNIEXPORT void JNICALL Java_com_privodex_av_asset_YuvEngine_I420ToRGBA(JNIEnv *e, jclass k, jbyteArray out, jbyteArray in, jint w, jint stride, jint h) {
    uint8_t *o = (uint8_t *)(*e)->GetByteArrayElements(e, out, NULL), *s = (uint8_t *)(*e)->GetByteArrayElements(e, in, NULL);
    const uint8_t *Y = s, *U = s + stride * h, *V = U + (stride / 2) * (h / 2);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int c = Y[y * stride + x] - 16, d = U[(y / 2) * (stride / 2) + x / 2] - 128, f = V[(y / 2) * (stride / 2) + x / 2] - 128;
            uint8_t *p = o + ((size_t)y * w + x) * 4;
            p[0] = sat((298 * c + 409 * f + 128) >> 8);
            p[1] = sat((298 * c - 100 * d - 208 * f + 128) >> 8);
            p[2] = sat((298 * c + 516 * d + 128) >> 8);
            p[3] = 255;
        }
    (*e)->ReleaseByteArrayElements(e, in, (jbyte *)s, JNI_ABORT);
    (*e)->ReleaseByteArrayElements(e, out, (jbyte *)o, 0);
}

/* (i420 out, Y, strideY, U, V, strideUV, pixelStrideUV, width, height, rotation, scale): samples every
 * scale-th pixel and rotates clockwise by rotation degrees; 90 and 270 swap the output sides. */
JNIEXPORT void JNICALL Java_com_privodex_av_asset_YuvEngine_yuvI420WithScale(JNIEnv *e, jclass k, jbyteArray out, jobject pY, jint strideY,
        jobject pU, jobject pV, jint strideUV, jint pixelStride, jint w, jint h, jint rotation, jint scale) {
    const uint8_t *Y = (*e)->GetDirectBufferAddress(e, pY), *U = (*e)->GetDirectBufferAddress(e, pU), *V = (*e)->GetDirectBufferAddress(e, pV);
    if (!Y || !U || !V || scale <= 0) return;
    int sw = w / scale, sh = h / scale, ow = (rotation == 90 || rotation == 270) ? sh : sw, oh = (rotation == 90 || rotation == 270) ? sw : sh;
    uint8_t *o = (uint8_t *)(*e)->GetByteArrayElements(e, out, NULL);
    uint8_t *oU = o + ow * oh, *oV = oU + (ow / 2) * (oh / 2);
    for (int y = 0; y < oh; y++)
        for (int x = 0; x < ow; x++) {
            int sx, sy; /* source pixel in the scaled frame */
            switch (rotation) {
                case 90: sx = y; sy = sh - 1 - x; break;
                case 180: sx = sw - 1 - x; sy = sh - 1 - y; break;
                case 270: sx = sw - 1 - y; sy = x; break;
                default: sx = x; sy = y;
            }
            int fx = sx * scale, fy = sy * scale;
            o[y * ow + x] = Y[fy * strideY + fx];
            if (!(x & 1) && !(y & 1) && x / 2 < ow / 2 && y / 2 < oh / 2) {
                int ci = (fy / 2) * strideUV + (fx / 2) * pixelStride;
                oU[(y / 2) * (ow / 2) + x / 2] = U[ci];
                oV[(y / 2) * (ow / 2) + x / 2] = V[ci];
            }
        }
    (*e)->ReleaseByteArrayElements(e, out, (jbyte *)o, 0);
}
