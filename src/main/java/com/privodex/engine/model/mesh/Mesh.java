package com.privodex.engine.model.mesh;

import com.privodex.lang.NativeObject;

/**
 * Static entry point for mesh edits. Each public method passes its arguments unchanged to the
 * matching native method and returns nothing. MeshData offers setOutputPoints and setOutputFloats
 * for writing results back into it.
 */
public class Mesh extends NativeObject {

    /**
     *  MeshData의 aspect ratio를 설정한다.
     *
     * @param meshData : 처리할 MeshData 객체
     * @param top : 상단 aspect ratio
     * @param bottom  : 하단 aspect ratio
     * @param left  : 좌측 aspect ratio
     * @param right   : 우측 aspect ratio
     */
    public static void changeMeshAspectRatio(MeshData meshData, float top, float bottom, float left, float right) {
        // The arguments go in top, bottom, left, right order. This order must match the native
        // signature, because swapping two floats still compiles.
        nativeChangeMeshAspectRatio(meshData, top, bottom, left, right);
    }

    /**
     *  MeshData에 MeshChroma 값을 적용한다.
     *
     * @param meshData : 처리할 MeshData 객체
     * @param chromaOption : MeshChroma 값 구조체
     * @param tileNumber : MeshChroma를 적용할 number
     */
    public static void changeMeshChroma(MeshData meshData, MeshChromaOption chromaOption, int tileNumber) {
        nativeChangeMeshChroma(meshData, chromaOption, tileNumber);
    }

    /**
     *  MeshData에 위치 값과 함께 MeshChroma 값을 적용한다.
     *
     * @param meshData : 처리할 MeshData 객체
     * @param x : x 값
     * @param horizontalDistanceScale : 가로 거리 scale
     * @param chromaOption : MeshChroma 값 구조체
     * @param tileNumber : MeshChroma를 적용할 number
     */
    public static void changeMeshChromaWithLocation(MeshData meshData, double x, double horizontalDistanceScale, MeshChromaOption chromaOption, int tileNumber) {
        // x and horizontalDistanceScale are doubles, unlike the float geometry elsewhere. The
        // native signature expects doubles here.
        nativeChangeMeshChromaLocation(meshData, x, horizontalDistanceScale, chromaOption, tileNumber);
    }

    /**
     * MeshData에 왜곡 보정 값을 적용한다.
     *
     * @param meshData : 처리할 MeshData 객체
     * @param aspectRatio : output texture의 aspectRatio
     * @param outputAngle : output 각도
     * @param focalLength : input texture을 얼마나 확대/축소 할 것인가
     * @param skew : skew 값
     * @param constant : 보정에 사용할 상수
     */
    public static void changeMeshDistortionCorrection(MeshData meshData, float aspectRatio, float outputAngle, float focalLength, float skew, MeshConstant constant) {
        nativeChangeMeshDistortionCorrection(meshData, aspectRatio, outputAngle, focalLength, skew, constant);
    }

    /**
     * MeshData에 Perspective 보정 값을 적용한다.
     *
     * @param meshData : 처리할 MeshData 객체
     * @param horizontal : horizontal ratio
     * @param vertical : vertical ratio
     */
    public static void changeMeshPerspective(MeshData meshData, float horizontal, float vertical) {
        nativeChangeMeshPerspective(meshData, horizontal, vertical);
    }

    /**
     * The native methods take Object, so only the public wrappers check types. A direct call with
     * the wrong type still compiles.
     */
    private static native void nativeChangeMeshAspectRatio(Object meshData, float top, float bottom, float left, float right);
    private static native void nativeChangeMeshChroma(Object meshData, Object option, int tileNumber);
    private static native void nativeChangeMeshChromaLocation(Object meshData, double x, double horizontalDistanceScale, Object option, int tileNumber);
    private static native void nativeChangeMeshDistortionCorrection(Object meshData, float aspectRatio, float outputAngle, float focalLength, float skew, Object constant);
    private static native void nativeChangeMeshPerspective(Object meshData, float horizontal, float vertical);

}
