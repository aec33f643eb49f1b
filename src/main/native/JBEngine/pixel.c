#include "jb.h"

/* running box average of n values, edges extended */
static void box1(const int *s, int *d, int n, int r) {
    long sum = 0;
    for (int i = -r; i <= r; i++) sum += s[i < 0 ? 0 : i >= n ? n - 1 : i];
    for (int i = 0; i < n; i++) {
        d[i] = (int)((sum + r) / (2 * r + 1));
        int o = i - r, a = i + r + 1;
        sum += s[a >= n ? n - 1 : a] - s[o < 0 ? 0 : o];
    }
}

/* Gaussian-like blur (three box passes) over premultiplied channels. */
void px_blur(Px *p, float radius) {
    int w = p->w, h = p->h, r = (int)(radius * 0.5f + 0.5f), n = w > h ? w : h;
    if (r < 1 || w < 1 || h < 1) return;
    int *pl = malloc(sizeof(int) * w * h), *l1 = malloc(sizeof(int) * n), *l2 = malloc(sizeof(int) * n);
    size_t N = (size_t)w * h;
    for (size_t i = 0; i < N; i++) {
        uint32_t c = p->p[i]; int a = CA(c);
        p->p[i] = argb(a, CR(c) * a / 255, CG(c) * a / 255, CB(c) * a / 255);
    }
    for (int sh = 0; sh < 32; sh += 8) {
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
    for (size_t i = 0; i < N; i++) {
        uint32_t c = p->p[i]; int a = CA(c);
        p->p[i] = a ? argb(a, CR(c) * 255 / a > 255 ? 255 : CR(c) * 255 / a, CG(c) * 255 / a > 255 ? 255 : CG(c) * 255 / a,
                           CB(c) * 255 / a > 255 ? 255 : CB(c) * 255 / a) : 0;
    }
    free(pl); free(l1); free(l2);
}

uint32_t px_sample(const Px *s, float x, float y) {
    x = clampf(x, 0, (float)(s->w - 1)); y = clampf(y, 0, (float)(s->h - 1));
    int x0 = (int)x, y0 = (int)y, x1 = x0 + 1 < s->w ? x0 + 1 : x0, y1 = y0 + 1 < s->h ? y0 + 1 : y0;
    float fx = x - x0, fy = y - y0;
    uint32_t c00 = s->p[(size_t)y0 * s->w + x0], c10 = s->p[(size_t)y0 * s->w + x1];
    uint32_t c01 = s->p[(size_t)y1 * s->w + x0], c11 = s->p[(size_t)y1 * s->w + x1];
    uint32_t o = 0;
    for (int sh = 0; sh < 32; sh += 8) {
        float v = (1 - fy) * ((1 - fx) * ((c00 >> sh) & 255) + fx * ((c10 >> sh) & 255))
                + fy * ((1 - fx) * ((c01 >> sh) & 255) + fx * ((c11 >> sh) & 255));
        o |= (uint32_t)clamp8(v) << sh;
    }
    return o;
}

/* Bilinear resize; a shrink by more than 2 first blurs so pixels average instead of aliasing. */
void px_resize(const Px *s, Px *d, int w, int h) {
    px_alloc(d, w, h);
    Px t = *s; float k = (float)s->w / w, kh = (float)s->h / h; if (kh > k) k = kh;
    if (k > 2) { px_alloc(&t, s->w, s->h); memcpy(t.p, s->p, (size_t)s->w * s->h * 4); px_blur(&t, k * 0.5f); }
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            d->p[(size_t)y * w + x] = px_sample(&t, (x + 0.5f) * s->w / w - 0.5f, (y + 0.5f) * s->h / h - 0.5f);
    if (t.p != s->p) free(t.p);
}

static float burn(float a, float b) { return b <= 0 ? 0 : 1 - fminf(1, (1 - a) / b); }
static float dodge(float a, float b) { return b >= 1 ? 1 : fminf(1, a / (1 - b)); }
static float vivid(float a, float b) { return b < 0.5f ? burn(a, 2 * b) : dodge(a, 2 * (b - 0.5f)); }
static float reflect(float a, float b) { return b >= 1 ? 1 : fminf(1, a * a / (1 - b)); }

/* BlendMode codes (model/BlendMode.asInt); a = base, b = blend, both 0..1 */
float blend_ch(int m, float a, float b) {
    switch (m) {
    case 1: return a * b;
    case 2: return 1 - (1 - a) * (1 - b);
    case 3: return dodge(a, b);
    case 4: case 12: return a < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);
    case 5: return (1 - 2 * b) * a * a + 2 * b * a;
    case 6: return a + b - 2 * a * b;
    case 7: case 13: return b < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);
    case 8: return fmaxf(a, b);
    case 9: return fminf(a, b);
    case 10: case 22: return fminf(1, a + b);
    case 11: return fmaxf(0, a - b);
    case 14: return burn(a, b);
    case 15: return fabsf(a - b);
    case 20: return (a + b) * 0.5f;
    case 21: return 1 - fabsf(1 - a - b);
    case 23: return fmaxf(0, a + b - 1);
    case 24: return clampf(a + 2 * b - 1, 0, 1);
    case 25: return vivid(a, b);
    case 26: return b < 0.5f ? fminf(a, 2 * b) : fmaxf(a, 2 * (b - 0.5f));
    case 27: return vivid(a, b) < 0.5f ? 0 : 1;
    case 28: return reflect(a, b);
    case 29: return reflect(b, a);
    case 30: return fminf(a, b) - fmaxf(a, b) + 1;
    default: return b;
    }
}

/* b over a through the blend mode, b's alpha times opacity as coverage */
uint32_t blend_px(int m, uint32_t a, uint32_t b, float op) {
    float t = op * CA(b) / 255.f, aa = CA(a) / 255.f;
    if (t <= 0) return a;
    float ao = t + aa * (1 - t), rgb[3];
    for (int i = 0; i < 3; i++) {
        int sh = 16 - 8 * i;
        float x = ((a >> sh) & 255) / 255.f, y = ((b >> sh) & 255) / 255.f;
        float f = aa > 0 ? blend_ch(m, x, y) : y;
        rgb[i] = ao > 0 ? (f * t + x * aa * (1 - t)) / ao : 0;
    }
    return argbf(clamp8(ao * 255), rgb[0], rgb[1], rgb[2]);
}

void rgb2hsl(float r, float g, float b, float *h, float *s, float *l) {
    float mx = fmaxf(r, fmaxf(g, b)), mn = fminf(r, fminf(g, b)), d = mx - mn;
    *l = (mx + mn) / 2;
    if (d <= 0) { *h = 0; *s = 0; return; }
    *s = *l > 0.5f ? d / (2 - mx - mn) : d / (mx + mn);
    if (mx == r) *h = (g - b) / d + (g < b ? 6 : 0);
    else if (mx == g) *h = (b - r) / d + 2;
    else *h = (r - g) / d + 4;
    *h *= 60;
}

static float hue2(float p, float q, float t) {
    t = t < 0 ? t + 1 : t > 1 ? t - 1 : t;
    if (t < 1.f / 6) return p + (q - p) * 6 * t;
    if (t < 0.5f) return q;
    if (t < 2.f / 3) return p + (q - p) * (2.f / 3 - t) * 6;
    return p;
}

void hsl2rgb(float h, float s, float l, float *r, float *g, float *b) {
    if (s <= 0) { *r = *g = *b = l; return; }
    h = fmodf(h, 360); if (h < 0) h += 360; h /= 360;
    float q = l < 0.5f ? l * (1 + s) : l + s - l * s, p = 2 * l - q;
    *r = hue2(p, q, h + 1.f / 3); *g = hue2(p, q, h); *b = hue2(p, q, h - 1.f / 3);
}

/* Hue shift (hue 1 = half turn), saturation and vibrance (-1..1) */
void px_hsv(Px *p, float hue, float sat, float vib) {
    size_t N = (size_t)p->w * p->h;
    for (size_t i = 0; i < N; i++) {
        uint32_t c = p->p[i];
        float r = CR(c) / 255.f, g = CG(c) / 255.f, b = CB(c) / 255.f;
        if (hue != 0) { float H, S, L; rgb2hsl(r, g, b, &H, &S, &L); hsl2rgb(H + hue * 180, S, L, &r, &g, &b); }
        float L = lumf(r, g, b), mx = fmaxf(r, fmaxf(g, b)), mn = fminf(r, fminf(g, b));
        float k = 1 + sat + vib * (1 - (mx - mn)) * (vib > 0 ? 1.5f : 1);
        if (k < 0) k = 0;
        p->p[i] = argbf(CA(c), L + (r - L) * k, L + (g - L) * k, L + (b - L) * k);
    }
}

/* Frosted glass: blur on a copy sampled down by sample (0..1), then colour and brightness
 * (50 = unchanged) applied. */
void px_glass(Px *p, float smooth, int color, int bright, float sample) {
    int w = p->w, h = p->h;
    if (sample <= 0 || sample > 1) sample = 1;
    Px s, b;
    px_resize(p, &s, (int)(w * sample) > 0 ? (int)(w * sample) : 1, (int)(h * sample) > 0 ? (int)(h * sample) : 1);
    px_blur(&s, (s.w < s.h ? s.w : s.h) * smooth / 1000.f);
    px_resize(&s, &b, w, h);
    free(s.p);
    float sat = color / 50.f, br = bright / 50.f;
    for (size_t i = 0; i < (size_t)w * h; i++) {
        uint32_t c = b.p[i];
        float r = CR(c) / 255.f, g = CG(c) / 255.f, bl = CB(c) / 255.f, L = lumf(r, g, bl);
        p->p[i] = argbf(CA(p->p[i]), (L + (r - L) * sat) * br, (L + (g - L) * sat) * br, (L + (bl - L) * sat) * br);
    }
    free(b.p);
}
