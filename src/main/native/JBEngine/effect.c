#include "jb.h"

#define EFF(n) Java_com_privodex_aimg_engine_image_ImageEffects_##n
#define DRW(n) Java_com_privodex_aimg_engine_image_ImageDrawer_##n
#define READ Px p; if (img_read(e, image, &p)) return NULL
#define N_ ((size_t)p.w * p.h)
#define SHORT(p) ((p).w < (p).h ? (p).w : (p).h)

/* reads a second image at the size of the first */
static int read_fit(JNIEnv *e, jobject image, const Px *like, Px *o) {
    Px s;
    if (img_read(e, image, &s)) return -1;
    if (s.w == like->w && s.h == like->h) { *o = s; return 0; }
    px_resize(&s, o, like->w, like->h);
    free(s.p);
    return 0;
}

static Px copy_px(const Px *s) { Px o; px_alloc(&o, s->w, s->h); memcpy(o.p, s->p, (size_t)s->w * s->h * 4); return o; }

JNIEXPORT jobject JNICALL EFF(nativeCreateBlur)(JNIEnv *e, jclass c, jobject image, jint level) {
    READ; px_blur(&p, (float)level);
    return img_result(e, &p);
}

/* edge-preserving smoothing: pulls each channel toward its blur where they differ little */
JNIEXPORT jobject JNICALL EFF(nativeCreateSmoothing)(JNIEnv *e, jclass c, jobject image, jfloat strength) {
    READ; Px b = copy_px(&p);
    px_blur(&b, SHORT(p) / 120.f > 2 ? SHORT(p) / 120.f : 2);
    for (size_t i = 0; i < N_; i++) {
        uint32_t x = p.p[i], y = b.p[i]; int o[3];
        for (int k = 0; k < 3; k++) {
            int sh = 16 - 8 * k; float a = (x >> sh) & 255, d = (float)((y >> sh) & 255) - a;
            o[k] = clamp8(a + d * strength * expf(-d * d / (2 * 26.f * 26.f)));
        }
        p.p[i] = argb(CA(x), o[0], o[1], o[2]);
    }
    free(b.p);
    return img_result(e, &p);
}

/* callers pass (amount, radius as a fraction of the longer side) */
JNIEXPORT jobject JNICALL EFF(nativeCreateUnsharpMask)(JNIEnv *e, jclass c, jobject image, jfloat amount, jfloat radius) {
    READ; Px b = copy_px(&p);
    float r = radius * (p.w > p.h ? p.w : p.h);
    px_blur(&b, r > 1 ? r : 1);
    for (size_t i = 0; i < N_; i++) {
        uint32_t x = p.p[i], y = b.p[i];
        p.p[i] = argb(CA(x), clamp8(CR(x) + (CR(x) - CR(y)) * amount * 1.5f), clamp8(CG(x) + (CG(x) - CG(y)) * amount * 1.5f),
                      clamp8(CB(x) + (CB(x) - CB(y)) * amount * 1.5f));
    }
    free(b.p);
    return img_result(e, &p);
}

/* local contrast: the high pass (image minus its blurred copy image2) blended on by mode */
JNIEXPORT jobject JNICALL EFF(nativeCreateClarity)(JNIEnv *e, jclass c, jobject image, jobject image2, jint mode, jfloat opacity) {
    READ; Px b;
    if (read_fit(e, image2, &p, &b)) { free(p.p); return NULL; }
    for (size_t i = 0; i < N_; i++) {
        uint32_t x = p.p[i], y = b.p[i];
        uint32_t hp = argb(255, clamp8(CR(x) - CR(y) + 128.f), clamp8(CG(x) - CG(y) + 128.f), clamp8(CB(x) - CB(y) + 128.f));
        p.p[i] = blend_px(mode, x, hp, opacity);
    }
    free(b.p);
    return img_result(e, &p);
}

/* pencil drawing: colour dodge of each value by its blurred inverse; grey or in colour */
static jobject pencil(JNIEnv *e, jobject image, int colour) {
    READ; Px b = copy_px(&p);
    for (size_t i = 0; i < N_; i++) {
        uint32_t x = p.p[i];
        if (!colour) { int l = clamp8(lumf(CR(x), CG(x), CB(x))); x = p.p[i] = argb(CA(x), l, l, l); }
        b.p[i] = argb(255, 255 - CR(x), 255 - CG(x), 255 - CB(x));
    }
    px_blur(&b, SHORT(p) / 150.f > 2 ? SHORT(p) / 150.f : 2);
    for (size_t i = 0; i < N_; i++) {
        uint32_t x = p.p[i], y = b.p[i];
        p.p[i] = argbf(CA(x), blend_ch(3, CR(x) / 255.f, CR(y) / 255.f), blend_ch(3, CG(x) / 255.f, CG(y) / 255.f),
                       blend_ch(3, CB(x) / 255.f, CB(y) / 255.f));
    }
    free(b.p);
    return img_result(e, &p);
}
JNIEXPORT jobject JNICALL EFF(nativeCreateSketch)(JNIEnv *e, jclass c, jobject image) { return pencil(e, image, 0); }
JNIEXPORT jobject JNICALL EFF(nativeCreateColorPencil)(JNIEnv *e, jclass c, jobject image) { return pencil(e, image, 1); }

JNIEXPORT jobject JNICALL EFF(nativeCreateMosaic)(JNIEnv *e, jclass c, jobject image, jint size) {
    READ; if (size < 1) size = 1;
    for (int by = 0; by < p.h; by += size)
        for (int bx = 0; bx < p.w; bx += size) {
            long s[4] = {0}; int n = 0, ex = bx + size < p.w ? bx + size : p.w, ey = by + size < p.h ? by + size : p.h;
            for (int y = by; y < ey; y++) for (int x = bx; x < ex; x++) {
                uint32_t v = p.p[(size_t)y * p.w + x]; s[0] += CA(v); s[1] += CR(v); s[2] += CG(v); s[3] += CB(v); n++;
            }
            uint32_t v = argb((int)(s[0] / n), (int)(s[1] / n), (int)(s[2] / n), (int)(s[3] / n));
            for (int y = by; y < ey; y++) for (int x = bx; x < ex; x++) p.p[(size_t)y * p.w + x] = v;
        }
    return img_result(e, &p);
}

/* darkens toward the corners (strength < 0 lightens) */
JNIEXPORT jobject JNICALL EFF(nativeCreateVignettingCenter)(JNIEnv *e, jclass c, jobject image, jfloat s) {
    READ; float cx = p.w / 2.f, cy = p.h / 2.f, R = sqrtf(cx * cx + cy * cy);
    for (int y = 0; y < p.h; y++) for (int x = 0; x < p.w; x++) {
        float r = sqrtf((x + 0.5f - cx) * (x + 0.5f - cx) + (y + 0.5f - cy) * (y + 0.5f - cy)) / R;
        float t = clampf((r - 0.35f) / 0.7f, 0, 1); t = t * t * (3 - 2 * t) * 0.8f * s;
        uint32_t v = p.p[(size_t)y * p.w + x]; float o[3] = {CR(v), CG(v), CB(v)};
        for (int k = 0; k < 3; k++) o[k] = t >= 0 ? o[k] * (1 - t) : o[k] + (255 - o[k]) * -t;
        p.p[(size_t)y * p.w + x] = argb(CA(v), clamp8(o[0]), clamp8(o[1]), clamp8(o[2]));
    }
    return img_result(e, &p);
}

/* frosted glass background; strength 0..1 sets the blur */
JNIEXPORT jobject JNICALL Java_com_privodex_aimg_engine_image_ImageCreator_nativeCreateGlassWithStrength(JNIEnv *e, jclass c, jobject image, jint type, jfloat strength) {
    READ; px_blur(&p, SHORT(p) * (0.02f + 0.12f * strength));
    return img_result(e, &p);
}

JNIEXPORT jobject JNICALL DRW(nativeCreateBlend)(JNIEnv *e, jclass c, jobject image, jobject image2, jint mode, jfloat s) {
    READ; Px b;
    if (read_fit(e, image2, &p, &b)) { free(p.p); return NULL; }
    for (size_t i = 0; i < N_; i++) p.p[i] = blend_px(mode, p.p[i], b.p[i], s);
    free(b.p);
    return img_result(e, &p);
}

/* alpha multiplied by the mask's alpha */
JNIEXPORT jobject JNICALL DRW(nativeCreateMasked)(JNIEnv *e, jclass c, jobject image, jobject mask) {
    READ; Px b;
    if (read_fit(e, mask, &p, &b)) { free(p.p); return NULL; }
    for (size_t i = 0; i < N_; i++) p.p[i] = (p.p[i] & 0xffffffu) | ((uint32_t)(CA(p.p[i]) * CA(b.p[i]) / 255) << 24);
    free(b.p);
    return img_result(e, &p);
}

/* Lays a texture over p by TextureMode (0 fill, 1 aspect fit, 2 aspect fill, 3 pattern scaled
 * with the image, 4 pattern at texture size), in the sw x sh layout space stretched over p. */
static void texture(Px *p, const Px *t, int sw, int sh, int mode, int blend, float op) {
    sw = sw < 1 ? p->w : sw; sh = sh < 1 ? p->h : sh;
    float fx = (float)p->w / sw, fy = (float)p->h / sh, k = 1, ox = 0, oy = 0;
    float kw = (float)sw / t->w, kh = (float)sh / t->h;
    int tile = mode >= 3;
    if (mode == 1 || mode == 2) k = mode == 1 ? fminf(kw, kh) : fmaxf(kw, kh);
    else if (mode == 3) k = (sw < sh ? sw : sh) / 1080.f;
    int rw = mode == 0 ? p->w : (int)(t->w * k * fx + 0.5f), rh = mode == 0 ? p->h : (int)(t->h * k * fy + 0.5f);
    rw = rw < 1 ? 1 : rw; rh = rh < 1 ? 1 : rh;
    if (mode == 1 || mode == 2) { ox = (p->w - rw) / 2.f; oy = (p->h - rh) / 2.f; }
    Px r; px_resize(t, &r, rw, rh);
    int x0 = (int)floorf(ox), y0 = (int)floorf(oy);
    for (int y = 0; y < p->h; y++) {
        int ty = y - y0; if (tile) ty = ((ty % rh) + rh) % rh; else if (ty < 0 || ty >= rh) continue;
        for (int x = 0; x < p->w; x++) {
            int tx = x - x0; if (tile) tx = ((tx % rw) + rw) % rw; else if (tx < 0 || tx >= rw) continue;
            size_t i = (size_t)y * p->w + x;
            p->p[i] = blend_px(blend, p->p[i], r.p[(size_t)ty * rw + tx], op);
        }
    }
    free(r.p);
}

/* callers pass (size w, size h, bitmap, blend mode, texture mode, opacity, opacity scale) */
JNIEXPORT jobject JNICALL DRW(nativeCreateTextured)(JNIEnv *e, jclass c, jobject image, jint w, jint h, jobject bmp, jint blend, jint mode, jfloat op, jfloat scale) {
    READ; Px t;
    if (bmp && !bmp_read(e, bmp, &t)) { texture(&p, &t, w, h, mode, blend, op * scale); free(t.p); }
    return img_result(e, &p);
}

/* callers pass (size w, size h, count, bitmaps, blend modes, texture modes, opacities, opacity scale) */
JNIEXPORT jobject JNICALL DRW(nativeCreateTexturedValues)(JNIEnv *e, jclass c, jobject image, jint w, jint h, jint count, jobjectArray bmps,
                                                          jintArray blends, jintArray modes, jfloatArray ops, jfloat scale) {
    READ;
    int n = (*e)->GetArrayLength(e, bmps);
    if (count < n) n = count;
    if ((*e)->GetArrayLength(e, blends) < n) n = (*e)->GetArrayLength(e, blends);
    if ((*e)->GetArrayLength(e, modes) < n) n = (*e)->GetArrayLength(e, modes);
    if ((*e)->GetArrayLength(e, ops) < n) n = (*e)->GetArrayLength(e, ops);
    for (int i = 0; i < n; i++) {
        jint bl, md; jfloat op; Px t;
        (*e)->GetIntArrayRegion(e, blends, i, 1, &bl); (*e)->GetIntArrayRegion(e, modes, i, 1, &md); (*e)->GetFloatArrayRegion(e, ops, i, 1, &op);
        jobject b = (*e)->GetObjectArrayElement(e, bmps, i);
        if (b && !bmp_read(e, b, &t)) { texture(&p, &t, w, h, md, bl, op * scale); free(t.p); }
        if (b) (*e)->DeleteLocalRef(e, b);
    }
    return img_result(e, &p);
}

static float fcall(JNIEnv *e, jobject o, const char *n) {
    return (*e)->CallFloatMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), n, "()F"));
}
static int icall(JNIEnv *e, jobject o, const char *n) {
    return (*e)->CallIntMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), n, "()I"));
}
static jfloatArray acall(JNIEnv *e, jobject o, const char *n) {
    return (*e)->CallObjectMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), n, "()[F"));
}

/* Date letters: glyphs cut from the sheet src by the value's rects, each sizeScale of the
 * standard side, spaced by letterSpacingWidthScale, set at positionPrimary/SecondaryScale of the
 * width/height from the right (RIGHT_DOWN) or left (LEFT_DOWN) and blended by the option's mode. */
JNIEXPORT jobject JNICALL DRW(nativeCreateLettered)(JNIEnv *e, jclass c, jobject image, jobject src, jobject val, jobject opt) {
    READ; Px s;
    if (!src || !val || !opt || bmp_read(e, src, &s)) return img_result(e, &p);
    int std = icall(e, opt, "getSizeStandard"), align = icall(e, opt, "getAlignment"), blend = icall(e, opt, "getBlendMode");
    float sd = std == 0 ? p.w : std == 1 ? p.h : std == 2 ? fmaxf(p.w, p.h) : fminf(p.w, p.h);
    float gw = sd * fcall(e, opt, "getSizeScaleWidth"), gh = sd * fcall(e, opt, "getSizeScaleHeight");
    float adv = gw * (1 + fcall(e, opt, "getLetterSpacingWidthScale"));
    float px_ = p.w * fcall(e, opt, "getPositionPrimaryScale"), bottom = p.h * fcall(e, opt, "getPositionSecondaryScale");
    jfloatArray la = acall(e, val, "getLeftArray"), ta = acall(e, val, "getTopArray"), wa = acall(e, val, "getWidthArray"), ha = acall(e, val, "getHeightArray");
    int n = la ? (*e)->GetArrayLength(e, la) : 0;
    if ((*e)->ExceptionCheck(e) || n < 1 || gw < 1 || gh < 1) { free(s.p); return img_result(e, &p); }
    float L[n], T[n], W[n], H[n];
    (*e)->GetFloatArrayRegion(e, la, 0, n, L); (*e)->GetFloatArrayRegion(e, ta, 0, n, T);
    (*e)->GetFloatArrayRegion(e, wa, 0, n, W); (*e)->GetFloatArrayRegion(e, ha, 0, n, H);
    float total = adv * (n - 1) + gw, x0 = align == 1 ? px_ - total : p.w - px_, y0 = bottom - gh;
    for (int i = 0; i < n; i++, x0 += adv) {
        if (W[i] <= 0 || H[i] <= 0) continue;
        for (int y = (int)y0; y < (int)(y0 + gh); y++) {
            if (y < 0 || y >= p.h) continue;
            for (int x = (int)x0; x < (int)(x0 + gw); x++) {
                if (x < 0 || x >= p.w) continue;
                uint32_t g = px_sample(&s, L[i] + (x - x0 + 0.5f) / gw * W[i] - 0.5f, T[i] + (y - y0 + 0.5f) / gh * H[i] - 0.5f);
                p.p[(size_t)y * p.w + x] = blend_px(blend, p.p[(size_t)y * p.w + x], g, 1);
            }
        }
    }
    free(s.p);
    return img_result(e, &p);
}

/* ---- masks (BitmapMask): 0 inside the shape, rising to 1 over the feather width outside ----
 * shape: 1 rectangle, 2 line (band of half width ly), 3 circle, 4 ellipse, 10 none (all 1),
 * anything else a simple ellipse. */
static float mask_t(int shape, float x, float y, float cx, float cy, float lx, float ly, float ang, float feather) {
    if (shape == 10) return 1;
    float dx = x - cx, dy = y - cy, c = cosf(ang), s = sinf(ang);
    float u = dx * c + dy * s, v = -dx * s + dy * c, out;
    lx = fmaxf(lx, 0.5f); ly = fmaxf(ly, 0.5f);
    if (shape == 2) out = fabsf(v) - ly;
    else if (shape == 1) out = fmaxf(fabsf(u) - lx, fabsf(v) - ly);
    else {
        float r = sqrtf(u * u + v * v);
        if (r < 1e-3f) return 0;
        out = r - 1 / sqrtf((u / r / lx) * (u / r / lx) + (v / r / ly) * (v / r / ly));
    }
    if (feather < 1) feather = 1;
    return clampf(out / feather, 0, 1);
}

static void draw_mask(JNIEnv *e, jobject bmp, int shape, float cx, float cy, float lx, float ly, float ang, float feather, int alpha, int reverse) {
    Px p;
    if (bmp_read(e, bmp, &p)) return;
    for (int y = 0; y < p.h; y++) for (int x = 0; x < p.w; x++) {
        float t = mask_t(shape, x + 0.5f, y + 0.5f, cx, cy, lx, ly, ang, feather);
        int v = clamp8((reverse ? 1 - t : t) * 255);
        p.p[(size_t)y * p.w + x] = alpha ? argb(v, 255, 255, 255) : argb(255, v, v, v);
    }
    bmp_write(e, bmp, &p);
    free(p.p);
}

/* callers pass (image w, image h, centre x, y, length x, y, angle, distance, max distance, shape);
 * the feather is distance * max distance; opaque outside the shape, where the blur shows */
JNIEXPORT void JNICALL Java_com_privodex_aimg_engine_bitmap_BitmapMask_nativeProcessTiltShiftMask(JNIEnv *e, jclass c, jobject bmp, jint w, jint h,
        jfloat cx, jfloat cy, jfloat lx, jfloat ly, jfloat ang, jfloat dist, jfloat maxd, jint shape) {
    draw_mask(e, bmp, shape, cx, cy, lx, ly, ang, dist * maxd, 1, 0);
}

/* options as ShapeMaskOptions.asArray: 8,9 centre, 10,11 lengths, 12 angle, 13 distance,
 * 14 max distance, 16 hasAlpha, 17 reverse; the shape is opaque inside (outside when reversed),
 * as the callers erase with it (DST_OUT) */
JNIEXPORT void JNICALL Java_com_privodex_aimg_engine_bitmap_BitmapMask_nativeProcessShapeMask(JNIEnv *e, jclass c, jobject bmp, jfloatArray opts, jint shape) {
    float o[20] = {0};
    int n = (*e)->GetArrayLength(e, opts);
    (*e)->GetFloatArrayRegion(e, opts, 0, n < 20 ? n : 20, o);
    draw_mask(e, bmp, shape, o[8], o[9], o[10], o[11], o[12], o[13] * o[14], o[16] != 0, o[17] == 0);
}

/* ---- legacy ---- */
#define LEG(n) Java_com_privodex_aimg_engine_ImageLegacyEngine_##n

JNIEXPORT jobject JNICALL LEG(BlurImage)(JNIEnv *e, jclass c, jint blur, jobject info) {
    JImg *m = info_of(e, info); Px p;
    if (!m || bmp_read(e, m->bmp, &p)) return NULL;
    px_blur(&p, (float)blur);
    return info_result(e, &p);
}

/* in place; callers pass (smoothness, colour effect, brightness, sample ratio) */
JNIEXPORT void JNICALL LEG(createGlassBitmap)(JNIEnv *e, jclass c, jobject bmp, jint smooth, jint colour, jint bright, jfloat sample) {
    Px p;
    if (bmp_read(e, bmp, &p)) return;
    px_glass(&p, (float)smooth, colour, bright, sample);
    bmp_write(e, bmp, &p);
    free(p.p);
}

/* grey artwork on black to white with the grey as alpha */
JNIEXPORT void JNICALL LEG(RemoveBackgroundColor)(JNIEnv *e, jclass c, jobject in, jobject out) {
    Px p;
    if (bmp_read(e, in, &p)) return;
    for (size_t i = 0; i < N_; i++) {
        uint32_t x = p.p[i];
        p.p[i] = argb(clamp8(lumf(CR(x), CG(x), CB(x)) * CA(x) / 255), 255, 255, 255);
    }
    bmp_write(e, out, &p);
    free(p.p);
}
