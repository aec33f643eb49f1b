/* JBGLEngine: uploads a JBEngine image handle's pixels as the bound GL_TEXTURE_2D (RGBA bytes).
 * glTexImage2D is looked up in the process, so without a loaded GL library the upload does nothing,
 * as GLES20 does on the JVM host. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include "../JBEngine/jb.h"

typedef void (*TexImage2D)(unsigned, int, int, int, int, int, unsigned, unsigned, const void *);

JNIEXPORT void JNICALL Java_com_privodex_gl_GLEngine_glTexImage2DImageAddress(JNIEnv *e, jclass k, jint w, jint h, jlong address) {
    JImg *m = (JImg *)(intptr_t)address;
    TexImage2D tex = (TexImage2D)dlsym(RTLD_DEFAULT, "glTexImage2D");
    if (!m || !m->bmp || !tex || w <= 0 || h <= 0) return;
    jintArray a = (*e)->NewIntArray(e, w * h);
    jclass c = (*e)->GetObjectClass(e, m->bmp);
    (*e)->CallVoidMethod(e, m->bmp, (*e)->GetMethodID(e, c, "getPixels", "([IIIIIII)V"), a, 0, w, 0, 0, w, h);
    if ((*e)->ExceptionCheck(e)) return;
    uint32_t *px = malloc((size_t)w * h * 4);
    (*e)->GetIntArrayRegion(e, a, 0, w * h, (jint *)px);
    uint8_t *rgba = (uint8_t *)px;
    for (size_t i = 0; i < (size_t)w * h; i++) {
        uint32_t v = px[i];
        rgba[i * 4] = CR(v); rgba[i * 4 + 1] = CG(v); rgba[i * 4 + 2] = CB(v); rgba[i * 4 + 3] = CA(v);
    }
    tex(0x0DE1 /* GL_TEXTURE_2D */, 0, 0x1908 /* GL_RGBA */, w, h, 0, 0x1908, 0x1401 /* GL_UNSIGNED_BYTE */, rgba);
    free(px);
    (*e)->DeleteLocalRef(e, a);
}
