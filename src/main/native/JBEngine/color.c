#include "jb.h"

#define ADJ(n) Java_com_privodex_aimg_engine_image_ImageAdjustment_##n
#define COL(n) Java_com_privodex_aimg_engine_image_ImageColor_##n
#define READ Px p; if (img_read(e, image, &p)) return NULL
#define N_ ((size_t)p.w * p.h)

/* applies one 256-entry table to r, g and b, mixed with the source by strength */
static void apply_lut(Px *p, const float *t, float strength) {
    for (size_t i = 0; i < (size_t)p->w * p->h; i++) {
        uint32_t c = p->p[i]; int r = CR(c), g = CG(c), b = CB(c);
        p->p[i] = argb(CA(c), clamp8(r + (t[r] * 255 - r) * strength), clamp8(g + (t[g] * 255 - g) * strength),
                       clamp8(b + (t[b] * 255 - b) * strength));
    }
}

/* brightness -1..1 as a gamma curve: 1 gives x^0.5, -1 gives x^2 */
JNIEXPORT jobject JNICALL ADJ(nativeCreateBrightness)(JNIEnv *e, jclass c, jobject image, jfloat v) {
    READ; float t[256], g = powf(2, -v);
    for (int i = 0; i < 256; i++) t[i] = powf(i / 255.f, g);
    apply_lut(&p, t, 1);
    return img_result(e, &p);
}

/* contrast around mid grey, factor e^(2v) */
JNIEXPORT jobject JNICALL ADJ(nativeCreateContrast)(JNIEnv *e, jclass c, jobject image, jfloat v) {
    READ; float t[256], f = expf(2 * v);
    for (int i = 0; i < 256; i++) t[i] = clampf((i / 255.f - 0.5f) * f + 0.5f, 0, 1);
    apply_lut(&p, t, 1);
    return img_result(e, &p);
}

JNIEXPORT jobject JNICALL ADJ(nativeCreateGrayScale)(JNIEnv *e, jclass c, jobject image, jfloat s) {
    READ;
    for (size_t i = 0; i < N_; i++) {
        uint32_t x = p.p[i]; float l = lumf(CR(x), CG(x), CB(x));
        p.p[i] = argb(CA(x), clamp8(CR(x) + (l - CR(x)) * s), clamp8(CG(x) + (l - CG(x)) * s), clamp8(CB(x) + (l - CB(x)) * s));
    }
    return img_result(e, &p);
}

/* fade > 0 lifts the blacks (washed out), fade < 0 crushes them */
JNIEXPORT jobject JNICALL ADJ(nativeCreateFade)(JNIEnv *e, jclass c, jobject image, jfloat f, jfloat s) {
    READ; float t[256], k = 0.35f * fabsf(f);
    for (int i = 0; i < 256; i++) {
        float x = i / 255.f;
        t[i] = f >= 0 ? k + x * (1 - k) - k * 0.3f * x : clampf((x - k) / (1 - k), 0, 1);
    }
    apply_lut(&p, t, s);
    return img_result(e, &p);
}

/* levels: input black and white points, and the input grey that maps to mid grey */
JNIEXPORT jobject JNICALL ADJ(nativeCreateLevelFromValues)(JNIEnv *e, jclass c, jobject image, jint black, jint white, jint mid) {
    READ; float t[256], range = white > black ? (float)(white - black) : 1, m = (mid - black) / range;
    float g = m > 0 && m < 1 ? logf(0.5f) / logf(m) : 1;
    for (int i = 0; i < 256; i++) t[i] = powf(clampf((i - black) / range, 0, 1), g);
    apply_lut(&p, t, 1);
    return img_result(e, &p);
}

/* highlight and shadow -1..1: recover or push the bright and dark tones */
JNIEXPORT jobject JNICALL ADJ(nativeCreateHighlightShadow)(JNIEnv *e, jclass c, jobject image, jfloat hi, jfloat sh, jfloat s) {
    READ;
    for (size_t i = 0; i < N_; i++) {
        uint32_t x = p.p[i]; float v[3] = {CR(x) / 255.f, CG(x) / 255.f, CB(x) / 255.f};
        float L = lumf(v[0], v[1], v[2]), ws = (1 - L) * (1 - L), wh = L * L;
        for (int k = 0; k < 3; k++) {
            float o = v[k];
            o += sh * ws * 0.7f * (sh > 0 ? 1 - o : o);
            o += hi * wh * 0.7f * (hi > 0 ? 1 - o : o);
            v[k] += (o - v[k]) * s;
        }
        p.p[i] = argbf(CA(x), v[0], v[1], v[2]);
    }
    return img_result(e, &p);
}

/* split tone: tints toward hue (radians) with saturation, weighted over luminance from start
 * (at black) to end (at white) */
JNIEXPORT jobject JNICALL ADJ(nativeCreateTone)(JNIEnv *e, jclass c, jobject image, jfloat hue, jfloat sat, jfloat start, jfloat end) {
    READ; float tr, tg, tb;
    hsl2rgb(hue * 180 / (float)M_PI, 1, 0.5f, &tr, &tg, &tb);
    float tl = lumf(tr, tg, tb);
    for (size_t i = 0; i < N_; i++) {
        uint32_t x = p.p[i]; float r = CR(x) / 255.f, g = CG(x) / 255.f, b = CB(x) / 255.f, L = lumf(r, g, b);
        float a = sat * (start + (end - start) * L);
        p.p[i] = argbf(CA(x), r + (clampf(L + tr - tl, 0, 1) - r) * a, g + (clampf(L + tg - tl, 0, 1) - g) * a,
                       b + (clampf(L + tb - tl, 0, 1) - b) * a);
    }
    return img_result(e, &p);
}

/* auto levels: each channel stretched between its 0.5% and 99.5% points */
JNIEXPORT jobject JNICALL ADJ(nativeCreateAutoEnhance)(JNIEnv *e, jclass c, jobject image) {
    READ; long hist[3][256] = {{0}}; size_t n = N_, cut = n / 200;
    for (size_t i = 0; i < n; i++) { hist[0][CR(p.p[i])]++; hist[1][CG(p.p[i])]++; hist[2][CB(p.p[i])]++; }
    int lut[3][256];
    for (int k = 0; k < 3; k++) {
        int lo = 0, hi = 255; size_t acc = 0;
        while (lo < 255 && (acc += hist[k][lo]) <= cut) lo++;
        acc = 0;
        while (hi > 0 && (acc += hist[k][hi]) <= cut) hi--;
        for (int v = 0; v < 256; v++) lut[k][v] = hi > lo ? clamp8((v - lo) * 255.f / (hi - lo)) : v;
    }
    for (size_t i = 0; i < n; i++) { uint32_t x = p.p[i]; p.p[i] = argb(CA(x), lut[0][CR(x)], lut[1][CG(x)], lut[2][CB(x)]); }
    return img_result(e, &p);
}

/* Per hue band changes (each -1..1): hue shift up to 30 degrees, saturation, lightness. Eight
 * bands sit at red, orange, yellow, green, aqua, blue, purple and magenta; other counts are
 * spread evenly. */
JNIEXPORT jobject JNICALL COL(nativeCreateHSLWithImage)(JNIEnv *e, jclass c, jobject image, jfloatArray hs, jfloatArray ss, jfloatArray ls) {
    READ;
    int n = (*e)->GetArrayLength(e, hs);
    if (n < 1) return img_result(e, &p);
    float *dh = (*e)->GetFloatArrayElements(e, hs, NULL), *ds = (*e)->GetFloatArrayElements(e, ss, NULL), *dl = (*e)->GetFloatArrayElements(e, ls, NULL);
    static const float c8[8] = {0, 30, 60, 120, 180, 240, 270, 300};
    float cen[n + 1];
    for (int i = 0; i < n; i++) cen[i] = n == 8 ? c8[i] : i * 360.f / n;
    cen[n] = 360;
    for (size_t i = 0; i < N_; i++) {
        uint32_t x = p.p[i]; float H, S, L, r, g, b;
        rgb2hsl(CR(x) / 255.f, CG(x) / 255.f, CB(x) / 255.f, &H, &S, &L);
        int k = 0; while (k < n - 1 && H >= cen[k + 1]) k++;
        int k2 = (k + 1) % n; float f = (H - cen[k]) / (cen[k + 1] - cen[k]);
        float h = dh[k] * (1 - f) + dh[k2] * f, s = ds[k] * (1 - f) + ds[k2] * f, l = dl[k] * (1 - f) + dl[k2] * f;
        H += h * 30;
        L += l * 0.5f * S * (l > 0 ? 1 - L : L);
        S = clampf(S * (1 + s), 0, 1);
        hsl2rgb(H, S, L, &r, &g, &b);
        p.p[i] = argbf(CA(x), r, g, b);
    }
    (*e)->ReleaseFloatArrayElements(e, hs, dh, JNI_ABORT); (*e)->ReleaseFloatArrayElements(e, ss, ds, JNI_ABORT); (*e)->ReleaseFloatArrayElements(e, ls, dl, JNI_ABORT);
    return img_result(e, &p);
}

JNIEXPORT jobject JNICALL COL(nativeCreateHueSaturationVibrance)(JNIEnv *e, jclass c, jobject image, jfloat h, jfloat s, jfloat v) {
    READ; px_hsv(&p, h, s, v);
    return img_result(e, &p);
}

/* temperature > 0 warms (red up, blue down); tint > 0 goes magenta */
JNIEXPORT jobject JNICALL COL(nativeCreateTemperatureTint)(JNIEnv *e, jclass c, jobject image, jfloat t, jfloat tint) {
    READ;
    float kr = (1 + 0.2f * t) * (1 + 0.08f * tint), kg = 1 - 0.16f * tint, kb = (1 - 0.2f * t) * (1 + 0.08f * tint);
    for (size_t i = 0; i < N_; i++) { uint32_t x = p.p[i]; p.p[i] = argb(CA(x), clamp8(CR(x) * kr), clamp8(CG(x) * kg), clamp8(CB(x) * kb)); }
    return img_result(e, &p);
}

/* 3-D colour table: a bitmap of N*N*N cells, blue slices of N x N laid out row by row */
static jobject lookup(JNIEnv *e, jobject image, jstring name, float strength) {
    READ; Px t;
    jclass lc = (*e)->FindClass(e, "com/privodex/aimg/engine/ImageLegacyEngine");
    jobject bmp = (*e)->CallStaticObjectMethod(e, lc, (*e)->GetStaticMethodID(e, lc, "loadLUTResource", "(Ljava/lang/String;)Landroid/graphics/Bitmap;"), name);
    if ((*e)->ExceptionCheck(e)) { free(p.p); return NULL; }
    if (!bmp || bmp_read(e, bmp, &t)) return img_result(e, &p);
    int n = (int)(cbrt((double)t.w * t.h) + 0.5), tpr = t.w / n;
    if (n < 2 || tpr < 1) { free(t.p); return img_result(e, &p); }
#define CELL(r, g, b) t.p[(size_t)(((b) / tpr) * n + (g)) * t.w + ((b) % tpr) * n + (r)]
    for (size_t i = 0; i < N_; i++) {
        uint32_t x = p.p[i]; float f[3] = {CR(x) * (n - 1) / 255.f, CG(x) * (n - 1) / 255.f, CB(x) * (n - 1) / 255.f};
        int i0[3], i1[3]; float w[3], o[3] = {0, 0, 0};
        for (int k = 0; k < 3; k++) { i0[k] = (int)f[k]; i1[k] = i0[k] + 1 < n ? i0[k] + 1 : i0[k]; w[k] = f[k] - i0[k]; }
        for (int q = 0; q < 8; q++) {
            int r = q & 1 ? i1[0] : i0[0], g = q & 2 ? i1[1] : i0[1], b = q & 4 ? i1[2] : i0[2];
            float wt = (q & 1 ? w[0] : 1 - w[0]) * (q & 2 ? w[1] : 1 - w[1]) * (q & 4 ? w[2] : 1 - w[2]);
            uint32_t v = CELL(r, g, b);
            o[0] += wt * CR(v); o[1] += wt * CG(v); o[2] += wt * CB(v);
        }
        p.p[i] = argb(CA(x), clamp8(CR(x) + (o[0] - CR(x)) * strength), clamp8(CG(x) + (o[1] - CG(x)) * strength),
                      clamp8(CB(x) + (o[2] - CB(x)) * strength));
    }
    free(t.p);
    return img_result(e, &p);
}

JNIEXPORT jobject JNICALL Java_com_privodex_aimg_engine_image_ImageLookup_nativeCreateLookup(JNIEnv *e, jclass c, jobject image, jstring name) {
    return lookup(e, image, name, 1);
}
JNIEXPORT jobject JNICALL Java_com_privodex_aimg_engine_image_ImageLookup_nativeCreateLookupStrength(JNIEnv *e, jclass c, jobject image, jstring name, jfloat s) {
    return lookup(e, image, name, s);
}

/* legacy: same colour change on a BitmapInfo; with alpha the transparency is kept, else opaque */
JNIEXPORT jobject JNICALL Java_com_privodex_aimg_engine_ImageLegacyEngine_HueSaturationVibranceWithAlpha(JNIEnv *e, jclass c, jfloat h, jfloat s, jfloat v, jboolean alpha, jobject info) {
    JImg *m = info_of(e, info); Px p;
    if (!m || bmp_read(e, m->bmp, &p)) return NULL;
    px_hsv(&p, h, s, v);
    if (!alpha) for (size_t i = 0; i < N_; i++) p.p[i] |= 0xff000000u;
    return info_result(e, &p);
}

/* tints c toward colour k (r, g, b, a 0..1): each channel times 1 + (k - 1) a */
static uint32_t tint(uint32_t c, const float *k) {
    return argb(CA(c), clamp8(CR(c) * (1 + (k[0] - 1) * k[3])), clamp8(CG(c) * (1 + (k[1] - 1) * k[3])), clamp8(CB(c) * (1 + (k[2] - 1) * k[3])));
}

/* colour shift: the image tinted by the first colour, and the enlarged copy image2 tinted by the
 * second, joined by lighten and mixed in by strength; callers pass (image, enlarged copy, colour 1,
 * colour 2, point1, point2): point1 of the copy sits on the image's corner on its side. */
JNIEXPORT jobject JNICALL ADJ(nativeCreateSplitColorLighten)(JNIEnv *e, jclass c, jobject image, jobject image2, jfloatArray c1a, jfloatArray c2a,
                                                             jfloatArray p1a, jfloatArray p2a, jfloat strength) {
    READ; Px b; float c1[4], c2[4], p1[2], p2[2];
    if (img_read(e, image2, &b)) return img_result(e, &p);
    (*e)->GetFloatArrayRegion(e, c1a, 0, 4, c1); (*e)->GetFloatArrayRegion(e, c2a, 0, 4, c2);
    (*e)->GetFloatArrayRegion(e, p1a, 0, 2, p1); (*e)->GetFloatArrayRegion(e, p2a, 0, 2, p2);
    if ((*e)->ExceptionCheck(e)) { free(p.p); free(b.p); return NULL; }
    float ox = p1[0] > p2[0] ? p1[0] - p.w : p1[0], oy = p1[1] > p2[1] ? p1[1] - p.h : p1[1];
    for (int y = 0; y < p.h; y++) for (int x = 0; x < p.w; x++) {
        uint32_t a = p.p[(size_t)y * p.w + x], r = blend_px(8, tint(a, c1), tint(px_sample(&b, x + ox, y + oy), c2), 1);
        p.p[(size_t)y * p.w + x] = argb(CA(a), clamp8(CR(a) + (CR(r) - CR(a)) * strength), clamp8(CG(a) + (CG(r) - CG(a)) * strength),
                                        clamp8(CB(a) + (CB(r) - CB(a)) * strength));
    }
    free(b.p);
    return img_result(e, &p);
}
