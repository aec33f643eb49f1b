#include "jb.h"

#define TRN(n) Java_com_privodex_aimg_engine_image_ImageTransform_##n
#define READ Px p; if (img_read(e, image, &p)) return NULL

/* callers pass the rectangle as left, top, right, bottom */
JNIEXPORT jobject JNICALL TRN(nativeCreateCrop)(JNIEnv *e, jclass c, jobject image, jfloat l, jfloat t, jfloat r, jfloat b) {
    READ; Px o;
    int x0 = (int)lroundf(l), y0 = (int)lroundf(t), x1 = (int)lroundf(r), y1 = (int)lroundf(b);
    x0 = x0 < 0 ? 0 : x0 >= p.w ? p.w - 1 : x0; y0 = y0 < 0 ? 0 : y0 >= p.h ? p.h - 1 : y0;
    x1 = x1 > p.w ? p.w : x1 <= x0 ? x0 + 1 : x1; y1 = y1 > p.h ? p.h : y1 <= y0 ? y0 + 1 : y1;
    px_alloc(&o, x1 - x0, y1 - y0);
    for (int y = 0; y < o.h; y++) memcpy(o.p + (size_t)y * o.w, p.p + (size_t)(y + y0) * p.w + x0, (size_t)o.w * 4);
    free(p.p);
    return img_result(e, &o);
}

/* w x h, bilinear; AndCrop keeps the aspect, fills w x h and cuts the centre */
JNIEXPORT jobject JNICALL TRN(nativeCreateResizeOptimized)(JNIEnv *e, jclass c, jobject image, jint w, jint h) {
    READ; Px o; px_resize(&p, &o, w > 0 ? w : 1, h > 0 ? h : 1);
    free(p.p);
    return img_result(e, &o);
}
JNIEXPORT jobject JNICALL TRN(nativeCreateResizeOptimizedAndCrop)(JNIEnv *e, jclass c, jobject image, jint w, jint h) {
    READ; Px r, o; w = w > 0 ? w : 1; h = h > 0 ? h : 1;
    float k = fmaxf((float)w / p.w, (float)h / p.h);
    int rw = (int)ceilf(p.w * k), rh = (int)ceilf(p.h * k);
    px_resize(&p, &r, rw < w ? w : rw, rh < h ? h : rh);
    free(p.p); px_alloc(&o, w, h);
    for (int y = 0; y < h; y++) memcpy(o.p + (size_t)y * w, r.p + (size_t)(y + (r.h - h) / 2) * r.w + (r.w - w) / 2, (size_t)w * 4);
    free(r.p);
    return img_result(e, &o);
}

JNIEXPORT jobject JNICALL TRN(nativeCreateFlip)(JNIEnv *e, jclass c, jobject image, jboolean hor, jboolean ver) {
    READ; Px o; px_alloc(&o, p.w, p.h);
    for (int y = 0; y < p.h; y++) for (int x = 0; x < p.w; x++)
        o.p[(size_t)y * p.w + x] = p.p[(size_t)(ver ? p.h - 1 - y : y) * p.w + (hor ? p.w - 1 - x : x)];
    free(p.p);
    return img_result(e, &o);
}

/* clockwise degrees; right angles exactly, others into the bounding box */
JNIEXPORT jobject JNICALL TRN(nativeCreateRotate)(JNIEnv *e, jclass c, jobject image, jfloat deg) {
    READ; Px o;
    float q = deg / 90; int k = (int)lroundf(q);
    if (fabsf(q - k) < 1e-4f) {
        k = ((k % 4) + 4) % 4;
        px_alloc(&o, k & 1 ? p.h : p.w, k & 1 ? p.w : p.h);
        for (int y = 0; y < p.h; y++) for (int x = 0; x < p.w; x++) {
            int nx = k == 0 ? x : k == 1 ? p.h - 1 - y : k == 2 ? p.w - 1 - x : y;
            int ny = k == 0 ? y : k == 1 ? x : k == 2 ? p.h - 1 - y : p.w - 1 - x;
            o.p[(size_t)ny * o.w + nx] = p.p[(size_t)y * p.w + x];
        }
    } else {
        float a = deg * (float)M_PI / 180, cs = cosf(a), sn = sinf(a);
        px_alloc(&o, (int)ceilf(fabsf(p.w * cs) + fabsf(p.h * sn)), (int)ceilf(fabsf(p.w * sn) + fabsf(p.h * cs)));
        for (int y = 0; y < o.h; y++) for (int x = 0; x < o.w; x++) {
            float dx = x + 0.5f - o.w / 2.f, dy = y + 0.5f - o.h / 2.f;
            float sx = dx * cs + dy * sn + p.w / 2.f - 0.5f, sy = -dx * sn + dy * cs + p.h / 2.f - 0.5f;
            o.p[(size_t)y * o.w + x] = sx < -0.5f || sy < -0.5f || sx > p.w - 0.5f || sy > p.h - 0.5f ? 0 : px_sample(&p, sx, sy);
        }
    }
    free(p.p);
    return img_result(e, &o);
}

/* same size: rotated by deg about the centre, source sampled at scale (below 1 zooms in) */
JNIEXPORT jobject JNICALL TRN(nativeCreateStraighten)(JNIEnv *e, jclass c, jobject image, jfloat deg, jfloat scale) {
    READ; Px o; px_alloc(&o, p.w, p.h);
    float a = deg * (float)M_PI / 180, cs = cosf(a) * scale, sn = sinf(a) * scale, cx = p.w / 2.f, cy = p.h / 2.f;
    for (int y = 0; y < p.h; y++) for (int x = 0; x < p.w; x++) {
        float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
        o.p[(size_t)y * p.w + x] = px_sample(&p, dx * cs + dy * sn + cx - 0.5f, -dx * sn + dy * cs + cy - 0.5f);
    }
    free(p.p);
    return img_result(e, &o);
}

static double dcall(JNIEnv *e, jobject o, const char *n) {
    return (*e)->CallDoubleMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), n, "()D"));
}

/* Lens warp r' = r(a r^3 + b r^2 + c r + d), d = 1-a-b-c (r over the half diagonal), plus
 * chromatic fringes: each channel entry samples at its own radial scale (strength-weighted) and
 * adds its red/green/blue weights; the fringes fade in from the mask radius outward. */
JNIEXPORT jobject JNICALL Java_com_privodex_aimg_engine_image_ImageEffects_nativeCreateChroma(JNIEnv *e, jclass c, jobject image, jobject opt) {
    READ; Px o;
    if (!opt) return img_result(e, &p);
    jclass oc = (*e)->GetObjectClass(e, opt);
    jdoubleArray ka = (*e)->CallObjectMethod(e, opt, (*e)->GetMethodID(e, oc, "getConstant", "()[D"));
    double k[3] = {0, 0, 0};
    if (ka) (*e)->GetDoubleArrayRegion(e, ka, 0, 3, k);
    double st = dcall(e, opt, "getStrength"), mask = dcall(e, opt, "getMask"), sc = dcall(e, opt, "getSizeCorrection");
    jboolean autoc = (*e)->CallBooleanMethod(e, opt, (*e)->GetMethodID(e, oc, "getAutoCorrection", "()Z"));
    int n = (*e)->CallIntMethod(e, opt, (*e)->GetMethodID(e, oc, "getChannelListLength", "()I"));
    jmethodID cv = (*e)->GetMethodID(e, oc, "getChannelValuesAt", "(I)[D");
    if (n > 10) n = 10;
    double ch[10][4], sum[3] = {0, 0, 0};
    for (int i = 0; i < n; i++) {
        jdoubleArray a = (*e)->CallObjectMethod(e, opt, cv, i);
        if ((*e)->ExceptionCheck(e) || !a) { free(p.p); return NULL; }
        (*e)->GetDoubleArrayRegion(e, a, 0, 4, ch[i]);
        (*e)->DeleteLocalRef(e, a);
        for (int j = 0; j < 3; j++) sum[j] += ch[i][j + 1];
    }
    double d = 1 - k[0] - k[1] - k[2], edge = k[0] + k[1] + k[2] + d;
    double zoom = autoc ? (edge > 1 ? 1 / edge : 1) : (sc > 0 ? 1 / sc : 1);
    float cx = p.w / 2.f, cy = p.h / 2.f, R = sqrtf(cx * cx + cy * cy);
    px_alloc(&o, p.w, p.h);
    for (int y = 0; y < p.h; y++) for (int x = 0; x < p.w; x++) {
        float dx = x + 0.5f - cx, dy = y + 0.5f - cy, r = sqrtf(dx * dx + dy * dy) / R;
        float f = (float)((((k[0] * r + k[1]) * r + k[2]) * r + d) * zoom);
        uint32_t base = px_sample(&p, cx + dx * f - 0.5f, cy + dy * f - 0.5f);
        float m = mask < 1 ? clampf((r - (float)mask) / (1 - (float)mask), 0, 1) : 0;
        double acc[3] = {0, 0, 0};
        if (m > 0 && n > 0) {
            for (int i = 0; i < n; i++) {
                float s = f / (float)(1 + (ch[i][0] - 1) * st);
                uint32_t v = px_sample(&p, cx + dx * s - 0.5f, cy + dy * s - 0.5f);
                acc[0] += ch[i][1] * CR(v); acc[1] += ch[i][2] * CG(v); acc[2] += ch[i][3] * CB(v);
            }
        }
        float rgb[3] = {CR(base), CG(base), CB(base)};
        for (int j = 0; j < 3; j++) if (m > 0 && sum[j] > 0) rgb[j] += ((float)(acc[j] / sum[j]) - rgb[j]) * m;
        o.p[(size_t)y * p.w + x] = argb(CA(base), clamp8(rgb[0]), clamp8(rgb[1]), clamp8(rgb[2]));
    }
    free(p.p);
    return img_result(e, &o);
}
