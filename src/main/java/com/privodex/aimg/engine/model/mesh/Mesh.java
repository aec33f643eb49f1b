/*
 * Forwards mesh changes to private native methods through public static wrappers: aspect ratio,
 * chroma with or without a location, distortion correction, and perspective. The natives take
 * Object parameters, so it is the wrappers that limit callers to MeshData, MeshChromaOption and
 * MeshConstant. Every method returns void, and all members shown are static, so the class keeps no
 * state of its own.
 */
package com.privodex.aimg.engine.model.mesh;

import com.privodex.lang.NativeObject;

/** Native mesh operations on mesh data.
 */
public class Mesh extends NativeObject {

    //////////////////////////////////////////////////
    // Native Method
    //////////////////////////////////////////////////

    private static native void nativeChangeMeshAspectRatio(Object meshData, float originWidth, float originHeight, float width, float height);
    /**
     * The int option is forwarded unchanged alongside the chroma settings.
     */
    private static native void nativeChangeMeshChroma(Object meshData, Object chromaData, int option);
    /**
     * The location is given as doubles, while the other natives take float sizes.
     */
    private static native void nativeChangeMeshChromaLocation(Object meshData, double x, double y, Object chromaData, int option);
    private static native void nativeChangeMeshDistortionCorrection(Object meshData, float originWidth, float originHeight, float width, float height, Object meshConstant);
    private static native void nativeChangeMeshPerspective(Object meshData, float width, float height);

    //////////////////////////////////////////////////
    // Method
    //////////////////////////////////////////////////

    public static void changeMeshAspectRatio(MeshData meshData, float originWidth, float originHeight, float width, float height)
    {
        // Takes both the original width and height and the new width and height.
        nativeChangeMeshAspectRatio(meshData, originWidth, originHeight, width, height);
    }

    public static void changeMeshChroma(MeshData meshData, MeshChromaOption mcOption, int option)
    {
        nativeChangeMeshChroma(meshData, mcOption, option);
    }

    public static void changeMeshChromaWithLocation(MeshData meshData, double x, double y, MeshChromaOption mcOption, int option)
    {
        nativeChangeMeshChromaLocation(meshData, x, y, mcOption, option);
    }


    /**
     * The constant is passed on its own here, whereas the chroma calls receive it inside
     * MeshChromaOption.
     */
    public static void changeMeshDistortionCorrection(MeshData meshData, float originWidth, float originHeight, float width, float height, MeshConstant mConstant)
    {
        nativeChangeMeshDistortionCorrection(meshData, originWidth, originHeight, width, height, mConstant);
    }

    public static void changeMeshPerspective(MeshData meshData, float width, float height)
    {
        // Only the target width and height are given, with no original size.
        nativeChangeMeshPerspective(meshData, width, height);
    }


}
