// JBSupport: polygon clipping and offsetting for com.larvalabs.svgandroid.SVGSmartPath, done by
// Clipper (libpolyclipping). Points are scaled by the caller's precision to integers; the added
// polygons and the last result are kept between calls.
#include <jni.h>
#include <cmath>
#include <mutex>
#include <polyclipping/clipper.hpp>

using namespace ClipperLib;

static Paths subject, clip, result;
static std::mutex lock;

// app codes: EvenOdd 0, NonZero 1, Negative 2, Positive 3
static PolyFillType fill(int c) { return c == 1 ? pftNonZero : c == 2 ? pftNegative : c == 3 ? pftPositive : pftEvenOdd; }

#define SP(n) Java_com_larvalabs_svgandroid_SVGSmartPath_##n

extern "C" {

JNIEXPORT void JNICALL SP(nativeAddPolygon)(JNIEnv *e, jclass, jboolean isClip, jfloatArray xs, jfloatArray ys, jfloat precision) {
    jsize n = e->GetArrayLength(xs);
    if (e->GetArrayLength(ys) < n) n = e->GetArrayLength(ys);
    jfloat *x = e->GetFloatArrayElements(xs, nullptr), *y = e->GetFloatArrayElements(ys, nullptr);
    Path p;
    for (jsize i = 0; i < n; i++) p.push_back(IntPoint((cInt)llround(x[i] * precision), (cInt)llround(y[i] * precision)));
    e->ReleaseFloatArrayElements(xs, x, JNI_ABORT);
    e->ReleaseFloatArrayElements(ys, y, JNI_ABORT);
    std::lock_guard<std::mutex> g(lock);
    (isClip ? clip : subject).push_back(p);
}

// callers pass (clip type, clip fill, subject fill); clip type 0 intersection, 1 difference
JNIEXPORT void JNICALL SP(nativeClipPath)(JNIEnv *, jclass, jint type, jint clipFill, jint subjectFill) {
    std::lock_guard<std::mutex> g(lock);
    Clipper c;
    c.AddPaths(subject, ptSubject, true);
    c.AddPaths(clip, ptClip, true);
    result.clear();
    c.Execute(type == 1 ? ctDifference : ctIntersection, result, fill(subjectFill), fill(clipFill));
}

// union of the added polygons, keeping the outermost outlines only
JNIEXPORT void JNICALL SP(nativeRemoveHoleFromPath)(JNIEnv *, jclass) {
    std::lock_guard<std::mutex> g(lock);
    Clipper c;
    c.AddPaths(subject, ptSubject, true);
    c.AddPaths(clip, ptSubject, true);
    PolyTree tree;
    c.Execute(ctUnion, tree, pftNonZero, pftNonZero);
    result.clear();
    for (PolyNode *n : tree.Childs) result.push_back(n->Contour);
}

// grows (distance > 0) or shrinks the added closed polygons; limit is the miter limit. The
// polygons are closed, so the end type (caps of open lines) does not apply.
JNIEXPORT void JNICALL SP(nativeOffsetPath)(JNIEnv *, jclass, jfloat distance, jint join, jint, jfloat limit, jfloat precision) {
    std::lock_guard<std::mutex> g(lock);
    ClipperOffset o(limit, 0.25 * precision);
    JoinType jt = join == 1 ? jtRound : join == 2 ? jtMiter : jtSquare;
    o.AddPaths(subject, jt, etClosedPolygon);
    o.AddPaths(clip, jt, etClosedPolygon);
    result.clear();
    o.Execute(result, distance * precision);
}

JNIEXPORT jint JNICALL SP(nativeGetResultNumberOfPolygon)(JNIEnv *, jclass) {
    std::lock_guard<std::mutex> g(lock);
    return (jint)result.size();
}

JNIEXPORT jint JNICALL SP(nativeGetResultNumberOfPointsInPolygon)(JNIEnv *, jclass, jint i) {
    std::lock_guard<std::mutex> g(lock);
    return i >= 0 && (size_t)i < result.size() ? (jint)result[i].size() : 0;
}

JNIEXPORT void JNICALL SP(nativeGetResultPolygon)(JNIEnv *e, jclass, jint i, jfloatArray xs, jfloatArray ys, jfloat precision) {
    std::lock_guard<std::mutex> g(lock);
    if (i < 0 || (size_t)i >= result.size()) return;
    const Path &p = result[i];
    jsize n = e->GetArrayLength(xs);
    if ((size_t)n > p.size()) n = (jsize)p.size();
    jfloat *x = e->GetFloatArrayElements(xs, nullptr), *y = e->GetFloatArrayElements(ys, nullptr);
    for (jsize k = 0; k < n; k++) { x[k] = (jfloat)(p[k].X / precision); y[k] = (jfloat)(p[k].Y / precision); }
    e->ReleaseFloatArrayElements(xs, x, 0);
    e->ReleaseFloatArrayElements(ys, y, 0);
}

JNIEXPORT void JNICALL SP(nativeClear)(JNIEnv *, jclass) {
    std::lock_guard<std::mutex> g(lock);
    subject.clear(); clip.clear(); result.clear();
}

}
