/* JBEngine: pixel engine behind com.privodex.aimg.engine. Pixels live in Java Bitmaps (ARGB_8888,
 * non-premultiplied colour ints); every operation reads them with getPixels and returns a new one. */
#ifndef JB_H
#define JB_H
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

typedef struct { int w, h; uint32_t *p; } Px;
typedef struct { jobject bmp; int w, h, mode, id; } JImg; /* a native image handle */

#define CA(c) ((int)((c) >> 24))
#define CR(c) ((int)(((c) >> 16) & 255))
#define CG(c) ((int)(((c) >> 8) & 255))
#define CB(c) ((int)((c) & 255))
static inline int clamp8(float v) { return v <= 0 ? 0 : v >= 255 ? 255 : (int)(v + 0.5f); }
static inline float clampf(float v, float a, float b) { return v < a ? a : v > b ? b : v; }
static inline uint32_t argb(int a, int r, int g, int b) { return ((uint32_t)a << 24) | ((uint32_t)r << 16) | ((uint32_t)g << 8) | (uint32_t)b; }
static inline uint32_t argbf(int a, float r, float g, float b) { return argb(a, clamp8(r * 255), clamp8(g * 255), clamp8(b * 255)); }
static inline float lumf(float r, float g, float b) { return 0.299f * r + 0.587f * g + 0.114f * b; }

/* core.c: Java side */
int px_alloc(Px *o, int w, int h);
jobject bmp_new(JNIEnv *e, int w, int h);
int bmp_read(JNIEnv *e, jobject bmp, Px *o);
void bmp_write(JNIEnv *e, jobject bmp, const Px *p);
jobject px_bitmap(JNIEnv *e, Px *p);            /* new Bitmap from p; frees p */
JImg *img_of(JNIEnv *e, jobject image);
int img_read(JNIEnv *e, jobject image, Px *o);
jobject img_result(JNIEnv *e, Px *p);           /* new Image from p; frees p */
jlong handle_new(JNIEnv *e, jobject bmp, int mode);
JImg *info_of(JNIEnv *e, jobject info);
jobject info_result(JNIEnv *e, Px *p);          /* new BitmapInfo from p; frees p */

/* pixel.c: pure pixel work */
void px_blur(Px *p, float radius);
void px_resize(const Px *s, Px *d, int w, int h);
uint32_t px_sample(const Px *s, float x, float y);
float blend_ch(int mode, float a, float b);
uint32_t blend_px(int mode, uint32_t a, uint32_t b, float opacity);
void rgb2hsl(float r, float g, float b, float *h, float *s, float *l);
void hsl2rgb(float h, float s, float l, float *r, float *g, float *b);
void px_glass(Px *p, float smooth, int color, int bright, float sample);
void px_hsv(Px *p, float hue, float sat, float vib);
#endif
