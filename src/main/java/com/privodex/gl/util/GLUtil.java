/*
 * Supplies static OpenGL ES 2.0 helpers for drawing a textured four-vertex quad. It packs float
 * and short arrays into direct native-order buffers, hands out one of eight fixed vertex and
 * texture layouts for a transform mode, and rewrites texture coordinates so a texture fills, fits
 * or tiles a view. Each quad is eight floats: x then y for vertices 0 to 3, and every coordinate
 * method reads and writes by that index. The layout buffers are built once at class load and
 * returned without copying, so all callers share them. Other methods map points between view
 * pixels and normalized space, and log GL errors, buffers and matrices.
 */
package com.privodex.gl.util;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.view.View;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.lang.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Has only static members. Every table below is eight floats for four vertices, and the coordinate
 * code addresses vertex i as index 2*i for x and 2*i+1 for y.
 */
public class GLUtil {

    // Vertex Positions
    //////////////////////////////////////////////////////////////////////////////

    private static final float[] noRotationPositionVertices = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Uses the same four clip-space corners as the no-rotation table, whose order is bottom-left,
     * bottom-right, top-left, top-right. Here each vertex steps one corner counterclockwise, e.g.
     * vertex 0 moves from bottom-left (-1,-1) to bottom-right (1,-1).
     */
    private static final float[] rotateRightPositionVertices = {
            1.0f, -1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            -1.0f, 1.0f,
    };

    /**
     * Negates both x and y of each no-rotation corner, a half turn, so (-1,-1) becomes (1,1).
     */
    private static final float[] rotateUpDownPositionVertices = {
            1.0f, 1.0f,
            -1.0f, 1.0f,
            1.0f, -1.0f,
            -1.0f, -1.0f,
    };

    /**
     * Each vertex steps one corner clockwise from the no-rotation order, e.g. vertex 0 moves from
     * bottom-left (-1,-1) to top-left (-1,1) and vertex 1 from (1,-1) to (-1,-1).
     */
    private static final float[] rotateLeftPositionVertices = {
            -1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f,
    };

    /**
     * Negates only y relative to the no-rotation order, so the top and bottom pairs trade places.
     */
    private static final float[] verticalFlipPositionVertices = {
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f,
    };

    /**
     * Swaps x and y of each no-rotation corner, mirroring across the bottom-left to top-right
     * diagonal: vertex 1 at (1,-1) becomes (-1,1).
     */
    private static final float[] rotateRightHorizontalFlipPositionVertices = {
            -1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, -1.0f,
            1.0f, 1.0f,
    };

    /**
     * Negates only x relative to the no-rotation order.
     */
    private static final float[] horizontalFlipPositionVertices = {
            1.0f, -1.0f,
            -1.0f, -1.0f,
            1.0f, 1.0f,
            -1.0f, 1.0f,
    };

    /**
     * Each no-rotation corner (x, y) becomes (-y, -x), mirroring across the other diagonal:
     * (-1,-1) becomes (1,1) while (1,-1) stays put.
     */
    private static final float[] rotateRightVerticalFlipPositionVertices = {
            1.0f, 1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            -1.0f, -1.0f,
    };

    // Texture Coordinates
    //////////////////////////////////////////////////////////////////////////////

    private static final float[] noRotationTextureCoordinates = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    
    /**
     * Texture tables span 0 to 1. Written as a map of the no-rotation coordinate (s, t), this one
     * is (t, 1 - s), so vertex 1 at (1,0) becomes (0,0).
     */
    private static final float[] rotateRightTextureCoordinates = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    /**
     * (s, t) becomes (1 - s, 1 - t).
     */
    private static final float[] rotateUpDownTextureCoordinates = {
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
    };

    /**
     * (s, t) becomes (1 - t, s), so vertex 0 at (0,0) becomes (1,0).
     */
    private static final float[] rotateLeftTextureCoordinates = {
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
    };

    /**
     * (s, t) becomes (s, 1 - t).
     */
    private static final float[] verticalFlipTextureCoordinates = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /**
     * (s, t) becomes (t, s).
     */
    private static final float[] rotateRightHorizontalFlipTextureCoordinates = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    /**
     * (s, t) becomes (1 - s, t).
     */
    private static final float[] horizontalFlipTextureCoordinates = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    /**
     * (s, t) becomes (1 - t, 1 - s), so vertex 1 at (1,0) stays (1,0).
     */
    private static final float[] rotateRightVerticalFlipTextureCoordinates = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    /**
     * Static fields initialize in source order, so these buffers must stay below the arrays they
     * wrap; if moved above, the arrays would still be null when getNativeByteBuffer reads them.
     * The two public defaults are separate allocations from the private no-rotation buffers. A
     * caller writing into a default therefore does not change what the lookups return, but it does
     * change the default for every other user.
     */
    public static final FloatBuffer DEFAULT_POSITION_VERTICES = getNativeByteBuffer(noRotationPositionVertices);
    public static final FloatBuffer DEFAULT_TEXTURE_COORDINATES = getNativeByteBuffer(noRotationTextureCoordinates);

    /**
     * The lookup methods return these instances themselves, so their contents and positions are
     * shared by every caller.
     */
    private static final FloatBuffer NO_ROTATION_POSITION_VERTICES = getNativeByteBuffer(noRotationPositionVertices);
    private static final FloatBuffer ROTATE_LEFT_POSITION_VERTICES = getNativeByteBuffer(rotateLeftPositionVertices);
    private static final FloatBuffer ROTATE_RIGHT_POSITION_VERTICES = getNativeByteBuffer(rotateRightPositionVertices);
    private static final FloatBuffer ROTATE_UP_DOWN_POSITION_VERTICES = getNativeByteBuffer(rotateUpDownPositionVertices);
    private static final FloatBuffer VERTICAL_FLIP_POSITION_VERTICES = getNativeByteBuffer(verticalFlipPositionVertices);
    private static final FloatBuffer ROTATE_RIGHT_HORIZONTAL_FLIP_POSITION_VERTICES = getNativeByteBuffer(rotateRightHorizontalFlipPositionVertices);
    private static final FloatBuffer HORIZONTAL_FLIP_POSITION_VERTICES = getNativeByteBuffer(horizontalFlipPositionVertices);
    private static final FloatBuffer ROTATE_RIGHT_VERTICAL_FLIP_POSITION_VERTICES = getNativeByteBuffer(rotateRightVerticalFlipPositionVertices);
    private static final FloatBuffer NO_ROTATION_TEXTURE_COORDINATES = getNativeByteBuffer(noRotationTextureCoordinates);
    private static final FloatBuffer ROTATE_RIGHT_TEXTURE_COORDINATES = getNativeByteBuffer(rotateRightTextureCoordinates);
    private static final FloatBuffer ROTATE_UP_DOWN_TEXTURE_COORDINATES = getNativeByteBuffer(rotateUpDownTextureCoordinates);
    private static final FloatBuffer ROTATE_LEFT_TEXTURE_COORDINATES = getNativeByteBuffer(rotateLeftTextureCoordinates);
    private static final FloatBuffer VERTICAL_FLIP_TEXTURE_COORDINATES = getNativeByteBuffer(verticalFlipTextureCoordinates);
    private static final FloatBuffer ROTATE_RIGHT_HORIZONTAL_FLIP_TEXTURE_COORDINATES = getNativeByteBuffer(rotateRightHorizontalFlipTextureCoordinates);
    private static final FloatBuffer HORIZONTAL_FLIP_TEXTURE_COORDINATES = getNativeByteBuffer(horizontalFlipTextureCoordinates);
    private static final FloatBuffer ROTATE_RIGHT_VERTICAL_FLIP_TEXTURE_COORDINATES = getNativeByteBuffer(rotateRightVerticalFlipTextureCoordinates);

    public static void changeCoordinates(GLFillMode fillMode, AtomicReference<FloatBuffer> outTBuffer, AGSizeF viewSize, AtomicReference<FloatBuffer> inTBuffer, AGSizeF textureSize) {
        // Passes no background-ratio holder, so the pattern-size block is skipped and the 3000
        // crop ratio is never read; only the texture coordinates are written.
        GLUtil.changeCoordinates(fillMode, outTBuffer, viewSize, inTBuffer, textureSize, null, 3000);
    }

    /**
     * 좌표를 계산하는 메소드
     * 이 메소드는 설정에 따라서 좌표를 적절하게 변환하는 역할을 함
     */
    public static void changeCoordinates(GLFillMode fillMode, AtomicReference<FloatBuffer> outTBuffer, AGSizeF viewSize, AtomicReference<FloatBuffer> inTBuffer, AGSizeF textureSize, AtomicReference<AGSizeF> backgroundRatio, float previewCropRatio) {

        //--------------------------------------------------------------------------------
        // 일단 버퍼의 인덱스를 0으로 초기화한다.
        outTBuffer.get().position(0);
        // Both holders are dereferenced on every access, so they must point at the same buffers
        // for the whole call. Resetting out to position 0 matters because the fill and pattern
        // branches copy with a relative put that starts at the current position. In is read only
        // by absolute index and through duplicateFloatBuffer, which ignores its position.
        inTBuffer.get().position(0);

        //--------------------------------------------------------------------------------
        // 1. fill : 질감 좌표만 그대로 복사한다.
        if (fillMode == GLFillMode.FILL) {

            // Fill resets the background ratio to 1 by 1, and the coordinates pass through
            // unchanged.
            if (backgroundRatio != null) {
                backgroundRatio.get().set(1, 1);
            }

            // Copies every float in in's capacity into out from position 0. Out needs at least
            // that much room or the put throws BufferOverflowException. Out's position stays past
            // the copied data until the reset at the end.
            outTBuffer.get().put(duplicateFloatBuffer(inTBuffer.get()));
        }
        //--------------------------------------------------------------------------------
        // 2. pattern
        else if (fillMode == GLFillMode.PATTERN) {

            // With a holder present, the background length along the texture's shorter side
            // becomes the view length divided by previewCropRatio, and the other side is scaled by
            // the texture aspect. Example: texture 720 by 1280, view width 1080, ratio 2 gives
            // width 540 and height 540 * 1280 / 720 = 960. A square texture takes the height
            // branch.
            if (backgroundRatio != null) {
                if (textureSize.height > textureSize.width) {
                    backgroundRatio.get().width  = viewSize.width / previewCropRatio;
                    backgroundRatio.get().height = viewSize.width / previewCropRatio * textureSize.height / textureSize.width;
                }
                else {
                    backgroundRatio.get().height  = viewSize.height / previewCropRatio;
                    backgroundRatio.get().width = viewSize.height / previewCropRatio * textureSize.width / textureSize.height;
                }
            }

            // The texture coordinates themselves are copied unchanged, as in fill.
            outTBuffer.get().put(duplicateFloatBuffer(inTBuffer.get()));
        }

        //--------------------------------------------------------------------------------
        // 3. aspect fill or aspect fit
        else {

            // Every mode other than fill and pattern lands here. Aspect fill and aspect fit set
            // offsets below; any other mode keeps both offsets at zero, so the output is just the
            // rebuilt layout.
            if (backgroundRatio != null) {
                backgroundRatio.get().set(1, 1);
            }

            AGPointF minPoint = new AGPointF();
            AGPointF maxPoint = new AGPointF();

            // The bounding box of vertices 0 to 2 is the extent of the whole quad, because any
            // three corners of an axis-aligned rectangle span it; vertex 3 is not read. For the
            // unit layouts the box is 0 to 1 on both axes, giving a 1 by 1 pointSize.
            minPoint.x = inTBuffer.get().get(0 * 2);
            maxPoint.x = inTBuffer.get().get(0 * 2);
            minPoint.y = inTBuffer.get().get(0 * 2 + 1);
            maxPoint.y = inTBuffer.get().get(0 * 2 + 1);

            if (minPoint.x > inTBuffer.get().get(1 * 2)) minPoint.x = inTBuffer.get().get(1 * 2);
            if (maxPoint.x < inTBuffer.get().get(1 * 2)) maxPoint.x = inTBuffer.get().get(1 * 2);
            if (minPoint.y > inTBuffer.get().get(1 * 2 + 1)) minPoint.y = inTBuffer.get().get(1 * 2 + 1);
            if (maxPoint.y < inTBuffer.get().get(1 * 2 + 1)) maxPoint.y = inTBuffer.get().get(1 * 2 + 1);

            if (minPoint.x > inTBuffer.get().get(2 * 2)) minPoint.x = inTBuffer.get().get(2 * 2);
            if (maxPoint.x < inTBuffer.get().get(2 * 2)) maxPoint.x = inTBuffer.get().get(2 * 2);
            if (minPoint.y > inTBuffer.get().get(2 * 2 + 1)) minPoint.y = inTBuffer.get().get(2 * 2 + 1);
            if (maxPoint.y < inTBuffer.get().get(2 * 2 + 1)) maxPoint.y = inTBuffer.get().get(2 * 2 + 1);

            AGSizeF pointSize = new AGSizeF(maxPoint.x - minPoint.x, maxPoint.y - minPoint.y);

            // A zero view or texture height makes these aspects infinite or NaN, and that carries
            // into every offset.
            float viewSizeAspect    = viewSize.width / viewSize.height;
            float textureSizeAspect = textureSize.width / textureSize.height;
            float offsetX           = 0;
            float offsetY           = 0;


            // Aspect fill offsets are never positive: they pull the sampled range inside 0 to 1,
            // which crops. Example: a 4:3 texture (1.333) in a 16:9 view (1.778) gives (0.75 - 1)
            // * 1 / 2 = -0.125, so coordinates run from 0.125 to 0.875, cropping an eighth off
            // each side.
            if (fillMode == GLFillMode.ASPECT_FILL) {
                if (textureSizeAspect < viewSizeAspect) {
                    offsetX = ((textureSizeAspect / viewSizeAspect) - 1) * pointSize.width / 2.f;
                }
                else {
                    offsetY = ((viewSizeAspect / textureSizeAspect) - 1) * pointSize.height / 2.f;
                }
            }
            else if (fillMode == GLFillMode.ASPECT_FIT) {
                // Aspect fit offsets are never negative: they push the range past 0 to 1, so the
                // texture shrinks inside the view. The same 4:3 texture in a 16:9 view gives
                // offsetY = (1.333 - 1) * 1 / 2, about 0.167, a range of -0.167 to 1.167. Equal
                // aspects give zero offsets in both modes.
                if (textureSizeAspect < viewSizeAspect) {
                    offsetY = ((viewSizeAspect / textureSizeAspect) - 1) * pointSize.height / 2.f;
                }
                else {
                    offsetX = ((textureSizeAspect / viewSizeAspect) - 1) * pointSize.width / 2.f;
                }
            }


            // Each of the eight branches below rebuilds one of the eight texture tables from the
            // constants 0 and 1, moving every 0 down by its offset and every 1 up by it. The input
            // values only pick the branch, using exact float compares that hold because the tables
            // store exact 0 and 1. Equal x on vertices 0 and 1 marks the quarter-turned layouts,
            // where texture x changes between vertices 0 and 2 instead, so offsetY goes on the x
            // components and offsetX on the y components.
            if (inTBuffer.get().get(0 * 2) == inTBuffer.get().get(1 * 2)) {
                // An x of 0 selects the two layouts whose vertex 0 sits at s = 0. Any other value
                // is treated as the s = 1 pair.
                if (inTBuffer.get().get(0 * 2) == 0.f) { // 왼쪽

                    // Y rising from vertex 0 to 1 rebuilds the rotate-right horizontal-flip table;
                    // the else branch rebuilds the rotate-right table.
                    if (inTBuffer.get().get(0 * 2 + 1) < inTBuffer.get().get(1 * 2 + 1)) { // 상단

                        // SW
                        {
                            outTBuffer.get().put(0 * 2, 0.f - offsetY);
                            outTBuffer.get().put(0 * 2 + 1, 0.f - offsetX);
                        }
                        // SE
                        {
                            outTBuffer.get().put(1 * 2, 0.f - offsetY);
                            outTBuffer.get().put(1 * 2 + 1, 1.f + offsetX);
                        }
                        // NW
                        {
                            outTBuffer.get().put(2 * 2, 1.f + offsetY);
                            outTBuffer.get().put(2 * 2 + 1, 0.f - offsetX);
                        }
                        // NE
                        {
                            outTBuffer.get().put(3 * 2, 1.f + offsetY);
                            outTBuffer.get().put(3 * 2 + 1, 1.f + offsetX);
                        }
                    }
                    else { // 하단

                        // SW
                        {
                            outTBuffer.get().put(0 * 2, 0.f - offsetY);
                            outTBuffer.get().put(0 * 2 + 1, 1.f + offsetX);
                        }
                        // SE
                        {
                            outTBuffer.get().put(1 * 2, 0.f - offsetY);
                            outTBuffer.get().put(1 * 2 + 1, 0.f - offsetX);
                        }
                        // NW
                        {
                            outTBuffer.get().put(2 * 2, 1.f + offsetY);
                            outTBuffer.get().put(2 * 2 + 1, 1.f + offsetX);
                        }
                        // NE
                        {
                            outTBuffer.get().put(3 * 2, 1.f + offsetY);
                            outTBuffer.get().put(3 * 2 + 1, 0.f - offsetX);
                        }
                    }
                }
                else { // 오른쪽

                    // Here a rising y rebuilds the rotate-left table, and the else branch rebuilds
                    // the rotate-right vertical-flip table.
                    if (inTBuffer.get().get(0 * 2 + 1) < inTBuffer.get().get(1 * 2 + 1)) { // 상단

                        // SW
                        {
                            outTBuffer.get().put(0 * 2, 1.f + offsetY);
                            outTBuffer.get().put(0 * 2 + 1, 0.f - offsetX);
                        }
                        // SE
                        {
                            outTBuffer.get().put(1 * 2, 1.f + offsetY);
                            outTBuffer.get().put(1 * 2 + 1, 1.f + offsetX);
                        }
                        // NW
                        {
                            outTBuffer.get().put(2 * 2, 0.f - offsetY);
                            outTBuffer.get().put(2 * 2 + 1, 0.f - offsetX);
                        }
                        // NE
                        {
                            outTBuffer.get().put(3 * 2, 0.f - offsetY);
                            outTBuffer.get().put(3 * 2 + 1, 1.f + offsetX);
                        }
                    }
                    else { // 하단

                        // SW
                        {
                            outTBuffer.get().put(0 * 2, 1.f + offsetY);
                            outTBuffer.get().put(0 * 2 + 1, 1.f + offsetX);
                        }
                        // SE
                        {
                            outTBuffer.get().put(1 * 2, 1.f + offsetY);
                            outTBuffer.get().put(1 * 2 + 1, 0.f - offsetX);
                        }
                        // NW
                        {
                            outTBuffer.get().put(2 * 2, 0.f - offsetY);
                            outTBuffer.get().put(2 * 2 + 1, 1.f + offsetX);
                        }
                        // NE
                        {
                            outTBuffer.get().put(3 * 2, 0.f - offsetY);
                            outTBuffer.get().put(3 * 2 + 1, 0.f - offsetX);
                        }
                    }
                }
            }
            else {
                // For unrotated layouts, a y of exactly 0 on vertex 0 picks the no-rotation or
                // horizontal-flip table; any other value picks the vertical-flip or up-down table.
                if (inTBuffer.get().get(0 * 2 + 1) == 0) { // 위

                    // X rising from vertex 0 to 1 rebuilds the no-rotation table; with offsetX
                    // -0.125, for example, it writes x values 0.125 and 0.875. The else branch is
                    // the horizontal flip.
                    if (inTBuffer.get().get(0 * 2) < inTBuffer.get().get(1 * 2)) { // 왼쪽

                        // SW
                        {
                            outTBuffer.get().put(0 * 2, 0.f - offsetX);
                            outTBuffer.get().put(0 * 2 + 1, 0.f - offsetY);
                        }
                        // SE
                        {
                            outTBuffer.get().put(1 * 2, 1.f + offsetX);
                            outTBuffer.get().put(1 * 2 + 1, 0.f - offsetY);
                        }
                        // NW
                        {
                            outTBuffer.get().put(2 * 2, 0.f - offsetX);
                            outTBuffer.get().put(2 * 2 + 1, 1.f + offsetY);
                        }
                        // NE
                        {
                            outTBuffer.get().put(3 * 2, 1.f + offsetX);
                            outTBuffer.get().put(3 * 2 + 1, 1.f + offsetY);
                        }
                    }
                    else {

                        // SW
                        {
                            outTBuffer.get().put(0 * 2, 1.f + offsetX);
                            outTBuffer.get().put(0 * 2 + 1, 0.f - offsetY);
                        }
                        // SE
                        {
                            outTBuffer.get().put(1 * 2, 0.f - offsetX);
                            outTBuffer.get().put(1 * 2 + 1, 0.f - offsetY);
                        }
                        // NW
                        {
                            outTBuffer.get().put(2 * 2, 1.f + offsetX);
                            outTBuffer.get().put(2 * 2 + 1, 1.f + offsetY);
                        }
                        // NE
                        {
                            outTBuffer.get().put(3 * 2, 0.f - offsetX);
                            outTBuffer.get().put(3 * 2 + 1, 1.f + offsetY);
                        }
                    }
                }
                else { // 아래

                    // A rising x rebuilds the vertical-flip table; the else branch rebuilds the
                    // up-down table.
                    if (inTBuffer.get().get(0 * 2) < inTBuffer.get().get(1 * 2)) { // 왼쪽

                        // SW
                        {
                            outTBuffer.get().put(0 * 2, 0.f - offsetX);
                            outTBuffer.get().put(0 * 2 + 1, 1.f + offsetY);
                        }
                        // SE
                        {
                            outTBuffer.get().put(1 * 2, 1.f + offsetX);
                            outTBuffer.get().put(1 * 2 + 1, 1.f + offsetY);
                        }
                        // NW
                        {
                            outTBuffer.get().put(2 * 2, 0.f - offsetX);
                            outTBuffer.get().put(2 * 2 + 1, 0.f - offsetY);
                        }
                        // NE
                        {
                            outTBuffer.get().put(3 * 2, 1.f + offsetX);
                            outTBuffer.get().put(3 * 2 + 1, 0.f - offsetY);
                        }
                    }
                    else {

                        // SW
                        {
                            outTBuffer.get().put(0 * 2, 1.f + offsetX);
                            outTBuffer.get().put(0 * 2 + 1, 1.f + offsetY);
                        }
                        // SE
                        {
                            outTBuffer.get().put(1 * 2, 0.f - offsetX);
                            outTBuffer.get().put(1 * 2 + 1, 1.f + offsetY);
                        }
                        // NW
                        {
                            outTBuffer.get().put(2 * 2, 1.f + offsetX);
                            outTBuffer.get().put(2 * 2 + 1, 0.f - offsetY);
                        }
                        // NE
                        {
                            outTBuffer.get().put(3 * 2, 0.f - offsetX);
                            outTBuffer.get().put(3 * 2 + 1, 0.f - offsetY);
                        }
                    }
                }
            }
        }

        //--------------------------------------------------------------------------------
        // finish.
        outTBuffer.get().position(0);
        // Both positions go back to 0, so readers that start from the current position see all of
        // out. Out's position was moved by the relative put in the fill and pattern branches.
        inTBuffer.get().position(0);
    }

    /**
     * GlGetError returns one recorded error per call and clears it, so the loop drains every
     * pending error and logs each with the op label until GL_NO_ERROR. Like every GLES20 call, it
     * needs a current GL context on the calling thread.
     */
    public static void checkError(String op) {
        int error = 0;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {

            Log.e("GL_ERROR", op + ": error : " + error);
        }
    }

    /**
     * Sizes the copy by capacity at 4 bytes per float and copies by absolute index from 0 to
     * capacity, so the source's position is ignored and left as it was. The source's limit must
     * equal its capacity, since an absolute get at or past the limit throws
     * IndexOutOfBoundsException. The copy is direct, native-order and at position 0.
     */
    public static FloatBuffer duplicateFloatBuffer(FloatBuffer original) {

        FloatBuffer newFloatBuffer = ByteBuffer.allocateDirect(original.capacity() * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        for (int i = 0; i < original.capacity(); i++) {

            float value = original.get(i);
            newFloatBuffer.put(i, value);
        }

        newFloatBuffer.rewind();

        return newFloatBuffer;
    }

    /**
     * Works like duplicateFloatBuffer at 2 bytes per short: it copies the whole capacity by
     * absolute index, leaves the source position untouched, and requires the limit to equal the
     * capacity.
     */
    public static ShortBuffer duplicateShortBuffer(ShortBuffer original) {

        ShortBuffer newShortBuffer = ByteBuffer.allocateDirect(original.capacity() * 2).order(ByteOrder.nativeOrder()).asShortBuffer();

        for (int i = 0; i < original.capacity(); i++) {

            newShortBuffer.put(i, original.get(i));
        }

        newShortBuffer.rewind();

        return newShortBuffer;
    }

    /**
     * Converts a view pixel point to a normalized point with the axes swapped: result x comes from
     * point.y over the view height, and result y from point.x over the width. Each value is
     * shifted to center 0.5, divided by previewRatio and shifted back; recWindow then mirrors
     * result y. Example: view 1000 by 2000, point (250, 500), ratio 2 gives 0.375 on both axes, or
     * (0.375, 0.625) with recWindow. A view of size 0 yields infinite or NaN values.
     */
    public static AGPointF getGLNormalizedPointWithPoint(AGPointF point, View view, float previewRatio, boolean recWindow) {

        if (recWindow) {
            return new AGPointF((point.y / view.getHeight() - 0.5f) / previewRatio + 0.5f, 1 - ((point.x / view.getWidth() - 0.5f) / previewRatio + 0.5f));
        }
        else {
            return new AGPointF((point.y / view.getHeight() - 0.5f) / previewRatio + 0.5f, (point.x / view.getWidth() - 0.5f) / previewRatio + 0.5f);
        }
    }

    /**
     * Alias for getNativeByteFloatBuffer; the static tables are built through it.
     */
    public static FloatBuffer getNativeByteBuffer(float[] array) {
       return GLUtil.getNativeByteFloatBuffer(array);
    }

    /**
     * Direct allocation in native byte order gives GL-readable memory with floats in the
     * platform's layout, 4 bytes each.
     */
    public static FloatBuffer getNativeByteFloatBuffer(float[] array) {

        FloatBuffer newFloatBuffer = ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        newFloatBuffer.put(array);
        // The relative put left the position at the end, so this rewind is what makes the whole
        // array readable from 0.
        newFloatBuffer.rewind();

        return newFloatBuffer;
    }

    /**
     * Short counterpart at 2 bytes per element, rewound after the relative put so reading starts
     * from 0.
     */
    public static ShortBuffer getNativeByteShortBuffer(short[] array) {

        ShortBuffer newShortBuffer = ByteBuffer.allocateDirect(array.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        newShortBuffer.put(array);
        newShortBuffer.rewind();

        return newShortBuffer;
    }

    /**
     * Returns length floats, all zero because allocateDirect zero-fills, at position 0; the rewind
     * changes nothing on a fresh buffer. A negative length throws IllegalArgumentException.
     */
    public static FloatBuffer getNativeFloatBuffer(int length) {

        FloatBuffer newFloatBuffer = ByteBuffer.allocateDirect(length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        newFloatBuffer.rewind();

        return newFloatBuffer;
    }


    /**
     * Exact inverse of getGLNormalizedPointWithPoint for the same view, ratio and flag: result x
     * is built from point.y against the width and result y from point.x against the height, with
     * recWindow mirroring through 0.5 - point.y. Example: (0.375, 0.625) with recWindow on a 1000
     * by 2000 view and ratio 2 gives x = 500 + 1000 * -0.125 * 2 = 250 and y = 1000 + 2000 *
     * -0.125 * 2 = 500.
     */
    public static AGPointF getPointWithNormalizedPoint(AGPointF point, View view, float previewRatio, boolean recWindow) {

        if (recWindow) {
            return new AGPointF((view.getWidth() * 0.5f) + (view.getWidth() * (0.5f - point.y) * previewRatio), (view.getHeight() * 0.5f) + (view.getHeight() * (point.x - 0.5f) * previewRatio));
        }
        else {
            return new AGPointF((view.getWidth() * 0.5f) + (view.getWidth() * (point.y - 0.5f) * previewRatio), (view.getHeight() * 0.5f) + (view.getHeight() * (point.x - 0.5f) * previewRatio));
        }
    }

    /**
     * Uses rotation 0, so the mode is looked up as given.
     */
    public static FloatBuffer getPositionVerticesForTransformMode(GLTransformMode transformMode) {
        return getPositionVerticesForTransformMode(transformMode, 0);
    }

    /**
     * Returns the shared static buffer, not a copy. Writing into it or moving its position changes
     * what every later caller gets, so duplicate it first when a private copy is needed. Modes
     * without a case get the no-rotation layout. A null mode throws NullPointerException, at the
     * rotate call or at the switch. The chosen mode is logged on every call.
     */
    public static FloatBuffer getPositionVerticesForTransformMode(GLTransformMode transformMode, int pictureRotation) {

        // 회전값이 있으면 그만큼 회전한 모드를 다시 설정한다.
        if (pictureRotation != 0) {
            transformMode = transformMode.rotate(pictureRotation);
        }

        Log.logInfo("getPositionVerticesForTransformMode > " + transformMode);

        switch (transformMode) {
            case NONE:
                return NO_ROTATION_POSITION_VERTICES;
            case ROTATE_RIGHT:
                return ROTATE_RIGHT_POSITION_VERTICES;
            case ROTATE_UP_DOWN:
                return ROTATE_UP_DOWN_POSITION_VERTICES;
            case ROTATE_LEFT:
                return ROTATE_LEFT_POSITION_VERTICES;
            case FLIP_VERTICAL:
                return VERTICAL_FLIP_POSITION_VERTICES;
            case ROTATE_RIGHT_FLIP_HORIZONTAL:
                return ROTATE_RIGHT_HORIZONTAL_FLIP_POSITION_VERTICES;
            case FLIP_HORIZONTAL:
                return HORIZONTAL_FLIP_POSITION_VERTICES;
            case ROTATE_RIGHT_FLIP_VERTICAL:
                return ROTATE_RIGHT_VERTICAL_FLIP_POSITION_VERTICES;
            default:
                return NO_ROTATION_POSITION_VERTICES;
        }
    }

    /**
     * Copies the first limit floats into an eight-slot array, so a limit above 8 throws
     * ArrayIndexOutOfBoundsException and a shorter one leaves trailing zeros. The input is read by
     * absolute index and keeps its position.
     */
    public static FloatBuffer getTextureCoordinatesForFill(GLFillMode fillMode, GLMaskPosition maskPosition, FloatBuffer naturalCoordBuffer) {

        float[] newCoord = new float[8];

        for (int i = 0; i < naturalCoordBuffer.limit(); i++) {
            newCoord[i] = naturalCoordBuffer.get(i);
        }

        // LEFT slides every x by the same amount so vertex 0 reaches x = 0, keeping the width: x
        // values 0.25, 0.75, 0.25, 0.75 become 0, 0.5, 0, 0.5. The anchors (vertex 0 for left and
        // top, vertex 1 for right, vertex 2 for bottom) are the low and high sides of the
        // no-rotation layout.
        if (maskPosition == GLMaskPosition.LEFT) {

            float x = newCoord[0 * 2];

            newCoord[0 * 2] = newCoord[0 * 2] - x;
            newCoord[1 * 2] = newCoord[1 * 2] - x;
            newCoord[2 * 2] = newCoord[2 * 2] - x;
            newCoord[3 * 2] = newCoord[3 * 2] - x;
        }
        else if (maskPosition == GLMaskPosition.RIGHT) {

            // RIGHT moves vertex 1 to x = 1: the same x values each gain 0.25 and become 0.5, 1,
            // 0.5, 1.
            float x = newCoord[1 * 2];

            newCoord[0 * 2] = newCoord[0 * 2] + (1 - x);
            newCoord[1 * 2] = newCoord[1 * 2] + (1 - x);
            newCoord[2 * 2] = newCoord[2 * 2] + (1 - x);
            newCoord[3 * 2] = newCoord[3 * 2] + (1 - x);
        }
        else if (maskPosition == GLMaskPosition.TOP) {

            // TOP shifts every y so vertex 0's y becomes 0.
            float y = newCoord[0 * 2 + 1];

            newCoord[0 * 2 + 1] = newCoord[0 * 2 + 1] - y;
            newCoord[1 * 2 + 1] = newCoord[1 * 2 + 1] - y;
            newCoord[2 * 2 + 1] = newCoord[2 * 2 + 1] - y;
            newCoord[3 * 2 + 1] = newCoord[3 * 2 + 1] - y;
        }
        else if (maskPosition == GLMaskPosition.BOTTOM) {

            // BOTTOM shifts every y so vertex 2's y becomes 1. Any other mask, null included,
            // returns an unshifted copy.
            float y = newCoord[2 * 2 + 1];

            newCoord[0 * 2 + 1] = newCoord[0 * 2 + 1] + (1 - y);
            newCoord[1 * 2 + 1] = newCoord[1 * 2 + 1] + (1 - y);
            newCoord[2 * 2 + 1] = newCoord[2 * 2 + 1] + (1 - y);
            newCoord[3 * 2 + 1] = newCoord[3 * 2 + 1] + (1 - y);
        }

        // Returns a new direct buffer at position 0.
        return GLUtil.getNativeByteBuffer(newCoord);
    }

    /**
     * Array version of the aspect math in changeCoordinates. It returns a new buffer instead of
     * writing a holder, has no pattern case and never sets a background ratio. Exactly eight
     * floats are read by absolute index, so the source needs a limit of at least 8 and keeps its
     * position.
     */
    public static FloatBuffer getTextureCoordinatesForFill(GLFillMode fillMode, float viewSizeW, float viewSizeH, FloatBuffer naturalCoordBuffer, float textureSizeW, float textureSizeH) {

        float[] newCoord = new float[8];

        float[] naturalCoord = new float[8];

        for (int i = 0; i < 8; i++) {
            naturalCoord[i] = naturalCoordBuffer.get(i);
        }

        // 1. fill : 질감 좌표만 그대로 복사한다.
        if (fillMode == GLFillMode.FILL) {

            newCoord[0 * 2] = naturalCoord[0 * 2];
            newCoord[0 * 2 + 1] = naturalCoord[0 * 2 + 1];
            newCoord[1 * 2] = naturalCoord[1 * 2];
            newCoord[1 * 2 + 1] = naturalCoord[1 * 2 + 1];
            newCoord[2 * 2] = naturalCoord[2 * 2];
            newCoord[2 * 2 + 1] = naturalCoord[2 * 2 + 1];
            newCoord[3 * 2] = naturalCoord[3 * 2];
            newCoord[3 * 2 + 1] = naturalCoord[3 * 2 + 1];
        }
        // 2. aspect fill or aspect fit
        else {
            // Any mode other than fill reaches this branch, pattern included. Only aspect fill and
            // aspect fit change the offsets, so other modes just rebuild the layout.
            float minX = naturalCoord[0 * 2];
            float minY = naturalCoord[0 * 2 + 1];
            float maxX = naturalCoord[0 * 2];
            float maxY = naturalCoord[0 * 2 + 1];

            if (minX > naturalCoord[1 * 2]) minX = naturalCoord[1 * 2];
            if (maxX < naturalCoord[1 * 2]) maxX = naturalCoord[1 * 2];
            if (minY > naturalCoord[1 * 2 + 1]) minY = naturalCoord[1 * 2 + 1];
            if (maxY < naturalCoord[1 * 2 + 1]) maxY = naturalCoord[1 * 2 + 1];

            if (minX > naturalCoord[2 * 2]) minX = naturalCoord[2 * 2];
            if (maxX < naturalCoord[2 * 2]) maxX = naturalCoord[2 * 2];
            if (minY > naturalCoord[2 * 2 + 1]) minY = naturalCoord[2 * 2 + 1];
            if (maxY < naturalCoord[2 * 2 + 1]) maxY = naturalCoord[2 * 2 + 1];

            // Example: a 1:1 texture in a 2:1 view under aspect fill gives offsetX = (0.5 - 1) * 1
            // / 2 = -0.25, so x runs from 0.25 to 0.75 in the no-rotation layout.
            float width        = maxX - minX;
            float height       = maxY - minY;
            float viewRatio    = viewSizeW / viewSizeH;
            float textureRatio = textureSizeW / textureSizeH;
            float offsetX      = 0;
            float offsetY      = 0;

            if (fillMode == GLFillMode.ASPECT_FILL) {
                if (textureRatio < viewRatio) {
                    offsetX = (textureRatio / viewRatio - 1.f) * width / 2.f;
                }
                else {
                    offsetY = (viewRatio / textureRatio - 1.f) * height / 2.f;
                }
            }
            else if (fillMode == GLFillMode.ASPECT_FIT) {
                // Under aspect fit, the same sizes give offsetY = (2 - 1) * 1 / 2 = 0.5, so y runs
                // from -0.5 to 1.5.
                if (textureRatio < viewRatio) {
                    offsetY = (viewRatio / textureRatio - 1.f) * height / 2.f;
                }
                else {
                    offsetX = (textureRatio / viewRatio - 1.f) * width / 2.f;
                }
            }


            // These branches match those in changeCoordinates one for one: equal x on vertices 0
            // and 1 picks the quarter-turned layouts, with the offsets trading axes, and each
            // branch rebuilds one texture table from 0 and 1.
            if (naturalCoord[0 * 2] == naturalCoord[1 * 2]) {
                if (naturalCoord[0 * 2] == 0) { // 왼쪽

                    if (naturalCoord[0 * 2 + 1] < naturalCoord[1 * 2 + 1]) { // 상단

                        // SW
                        {
                            newCoord[0 * 2] = 0.f - offsetY;
                            newCoord[0 * 2 + 1] = 0.f - offsetX;
                        }
                        // SE
                        {
                            newCoord[1 * 2] = 0.f - offsetY;
                            newCoord[1 * 2 + 1] = 1.f + offsetX;
                        }
                        // NW
                        {
                            newCoord[2 * 2] = 1.f + offsetY;
                            newCoord[2 * 2 + 1] = 0.f - offsetX;
                        }
                        // NE
                        {
                            newCoord[3 * 2] = 1.f + offsetY;
                            newCoord[3 * 2 + 1] = 1.f + offsetX;
                        }
                    }
                    else { // 하단

                        // SW
                        {
                            newCoord[0 * 2] = 0.f - offsetY;
                            newCoord[0 * 2 + 1] = 1.f + offsetX;
                        }
                        // SE
                        {
                            newCoord[1 * 2] = 0.f - offsetY;
                            newCoord[1 * 2 + 1] = 0.f - offsetX;
                        }
                        // NW
                        {
                            newCoord[2 * 2] = 1.f + offsetY;
                            newCoord[2 * 2 + 1] = 1.f + offsetX;
                        }
                        // NE
                        {
                            newCoord[3 * 2] = 1.f + offsetY;
                            newCoord[3 * 2 + 1] = 0.f - offsetX;
                        }
                    }
                }
                else { // 오른쪽

                    if (naturalCoord[0 * 2 + 1] < naturalCoord[1 * 2 + 1]) { // 상단

                        // SW
                        {
                            newCoord[0 * 2] = 1.f + offsetY;
                            newCoord[0 * 2 + 1] = 0.f - offsetX;
                        }
                        // SE
                        {
                            newCoord[1 * 2] = 1.f + offsetY;
                            newCoord[1 * 2 + 1] = 1.f + offsetX;
                        }
                        // NW
                        {
                            newCoord[2 * 2] = 0.f - offsetY;
                            newCoord[2 * 2 + 1] = 0.f - offsetX;
                        }
                        // NE
                        {
                            newCoord[3 * 2] = 0.f - offsetY;
                            newCoord[3 * 2 + 1] = 1.f + offsetX;
                        }
                    }
                    else { // 하단

                        // SW
                        {
                            newCoord[0 * 2] = 1.f + offsetY;
                            newCoord[0 * 2 + 1] = 1.f + offsetX;
                        }
                        // SE
                        {
                            newCoord[1 * 2] = 1.f + offsetY;
                            newCoord[1 * 2 + 1] = 0.f - offsetX;
                        }
                        // NW
                        {
                            newCoord[2 * 2] = 0.f - offsetY;
                            newCoord[2 * 2 + 1] = 1.f + offsetX;
                        }
                        // NE
                        {
                            newCoord[3 * 2] = 0.f - offsetY;
                            newCoord[3 * 2 + 1] = 0.f - offsetX;
                        }
                    }
                }
            }
            else {
                // For unrotated layouts, the branch is chosen first by whether vertex 0's y is
                // exactly 0, then by whether x rises from vertex 0 to 1.
                if (naturalCoord[0 * 2 + 1] == 0) { // 위

                    if (naturalCoord[0 * 2] < naturalCoord[1 * 2]) { // 왼쪽

                        // SW
                        {
                            newCoord[0 * 2] = 0.f - offsetX;
                            newCoord[0 * 2 + 1] = 0.f - offsetY;
                        }
                        // SE
                        {
                            newCoord[1 * 2] = 1.f + offsetX;
                            newCoord[1 * 2 + 1] = 0.f - offsetY;
                        }
                        // NW
                        {
                            newCoord[2 * 2] = 0.f - offsetX;
                            newCoord[2 * 2 + 1] = 1.f + offsetY;
                        }
                        // NE
                        {
                            newCoord[3 * 2] = 1.f + offsetX;
                            newCoord[3 * 2 + 1] = 1.f + offsetY;
                        }
                    }
                    else {

                        // SW
                        {
                            newCoord[0 * 2] = 1.f + offsetX;
                            newCoord[0 * 2 + 1] = 0.f - offsetY;
                        }
                        // SE
                        {
                            newCoord[1 * 2] = 0.f - offsetX;
                            newCoord[1 * 2 + 1] = 0.f - offsetY;
                        }
                        // NW
                        {
                            newCoord[2 * 2] = 1.f + offsetX;
                            newCoord[2 * 2 + 1] = 1.f + offsetY;
                        }
                        // NE
                        {
                            newCoord[3 * 2] = 0.f - offsetX;
                            newCoord[3 * 2 + 1] = 1.f + offsetY;
                        }
                    }
                }
                else { // 아래

                    if (naturalCoord[0 * 2] < naturalCoord[1 * 2]) { // 왼쪽

                        // SW
                        {
                            newCoord[0 * 2] = 0.f - offsetX;
                            newCoord[0 * 2 + 1] = 1.f + offsetY;
                        }
                        // SE
                        {
                            newCoord[1 * 2] = 1.f + offsetX;
                            newCoord[1 * 2 + 1] = 1.f + offsetY;
                        }
                        // NW
                        {
                            newCoord[2 * 2] = 0.f - offsetX;
                            newCoord[2 * 2 + 1] = 0.f - offsetY;
                        }
                        // NE
                        {
                            newCoord[3 * 2] = 1.f + offsetX;
                            newCoord[3 * 2 + 1] = 0.f - offsetY;
                        }
                    }
                    else {

                        // SW
                        {
                            newCoord[0 * 2] = 1.f + offsetX;
                            newCoord[0 * 2 + 1] = 1.f + offsetY;
                        }
                        // SE
                        {
                            newCoord[1 * 2] = 0.f - offsetX;
                            newCoord[1 * 2 + 1] = 1.f + offsetY;
                        }
                        // NW
                        {
                            newCoord[2 * 2] = 1.f + offsetX;
                            newCoord[2 * 2 + 1] = 0.f - offsetY;
                        }
                        // NE
                        {
                            newCoord[3 * 2] = 0.f - offsetX;
                            newCoord[3 * 2 + 1] = 0.f - offsetY;
                        }
                    }
                }
            }
        }

        // The result is a fresh direct buffer; the source is not written.
        return GLUtil.getNativeByteBuffer(newCoord);
    }

    /**
     * Uses rotation 0.
     */
    public static FloatBuffer getTextureCoordinatesForTransformMode(GLTransformMode transformMode) {
        return getTextureCoordinatesForTransformMode(transformMode, 0);
    }

    /**
     * Makes the same selection as getPositionVerticesForTransformMode without the log line. The
     * returned buffer is the shared static one, and a null mode throws NullPointerException.
     */
    public static FloatBuffer getTextureCoordinatesForTransformMode(GLTransformMode transformMode, int pictureRotation) {

        // 회전값이 있으면 그만큼 회전한 모드를 다시 설정한다.
        if (pictureRotation != 0) {
            transformMode = transformMode.rotate(pictureRotation);
        }

        switch (transformMode) {
            case NONE:
                return NO_ROTATION_TEXTURE_COORDINATES;
            case ROTATE_RIGHT:
                return ROTATE_RIGHT_TEXTURE_COORDINATES;
            case ROTATE_UP_DOWN:
                return ROTATE_UP_DOWN_TEXTURE_COORDINATES;
            case ROTATE_LEFT:
                return ROTATE_LEFT_TEXTURE_COORDINATES;
            case FLIP_VERTICAL:
                return VERTICAL_FLIP_TEXTURE_COORDINATES;
            case ROTATE_RIGHT_FLIP_HORIZONTAL:
                return ROTATE_RIGHT_HORIZONTAL_FLIP_TEXTURE_COORDINATES;
            case FLIP_HORIZONTAL:
                return HORIZONTAL_FLIP_TEXTURE_COORDINATES;
            case ROTATE_RIGHT_FLIP_VERTICAL:
                return ROTATE_RIGHT_VERTICAL_FLIP_TEXTURE_COORDINATES;
            default:
                return NO_ROTATION_TEXTURE_COORDINATES;
        }
    }

    /**
     * Swaps width and height when transposeMatrix reports that x and y trade places in the matrix;
     * otherwise the size keeps its orientation. Either way a new AGSize is returned.
     */
    public static AGSize getTransposeMatrixSize(AGSize size, float[] matrix) {

        if (transposeMatrix(matrix)) {
            return new AGSize(size.height, size.width);
        }

        return new AGSize(size);
    }

    /**
     * No axis swap here: each coordinate is centered, divided by previewRatio and recentered; with
     * recWindow unset, x is then mirrored as 1 minus itself. Example: view 1000 by 2000, point
     * (250, 500), ratio 2 gives (0.375, 0.375) with recWindow and (0.625, 0.375) without.
     */
    public static AGPointF getViewNormalizedPointWithPoint(AGPointF point, View view, float previewRatio, boolean recWindow) {

        if (recWindow) {
            return new AGPointF((point.x / view.getWidth() - 0.5f) / previewRatio + 0.5f, (point.y / view.getHeight() - 0.5f) / previewRatio + 0.5f);
        }
        else {
            return new AGPointF(1 - ((point.x / view.getWidth() - 0.5f) / previewRatio + 0.5f), (point.y / view.getHeight() - 0.5f) / previewRatio + 0.5f);
        }
    }

    /**
     * 뷰 좌표에서 뷰 좌표로 변환
     */
    public static AGPointF getViewNormalizedPointWithPointForFaceDetected(AGPointF point, View view, float previewRatio, boolean recWindow) {

        if (recWindow) {
            return new AGPointF((point.x / view.getWidth() - 0.5f) / previewRatio + 0.5f, (point.y / view.getHeight() - 0.5f) / previewRatio + 0.5f);
        }
        else {
            float resultX = 1 - ((point.x / view.getWidth() - 0.5f) / previewRatio + 0.5f);
            float resultY = 1 - ((point.y / view.getHeight() - 0.5f) / previewRatio + 0.5f);

            return new AGPointF(resultX, resultY);
        }
    }

    /**
     * Reads pairs by absolute index across the whole capacity, so the capacity must be even and
     * the limit equal to it, or get throws IndexOutOfBoundsException. A null or empty identifier
     * logs the coordinate without a prefix.
     */
    public static void printCoordinates(String identifier, FloatBuffer buffer) {

        for (int i = 0; i < buffer.capacity(); i += 2) {

            String coord = "{(" + (i / 2) + ") " + "x=" + buffer.get(i) + ", y=" + buffer.get(i + 1) + "}";

            if (identifier != null && identifier.length() > 0) {
                Log.logInfo(identifier + " : " + coord);
            }
            else {
                Log.logInfo(coord);
            }
        }
    }

    public static void printCoordinates(FloatBuffer buffer) {
        printCoordinates("", buffer);
    }

    /**
     * Logs one line per row of a matrix stored as columns of four: line i shows elements i, 4 + i,
     * 8 + i and 12 + i. A 16-float matrix gives four lines. An array of length 4 to 12 throws
     * because index 12 lies past its end, and one shorter than 4 logs nothing.
     */
    public static void printMatrix(String identifier, float[] matrix) {

        for (int i = 0; i < matrix.length / 4; i++) {

            String coord = "{(" + i + ") " + matrix[0 * 4 + i] + ", " + matrix[1 * 4 + i] + ", " + matrix[2 * 4 + i] + ", " + matrix[3 * 4 + i] + "}";

            if (identifier != null && identifier.length() > 0) {
                Log.logInfo(identifier + " : " + coord);
            }
            else {
                Log.logInfo(coord);
            }
        }
    }

    public static void printMatrix(float[] matrix) {
        printMatrix("", matrix);
    }

    /**
     * Logs the first four elements only; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static void printVector(String identifier, float[] vector) {

        String coord = "{" + vector[0] + ", " + vector[1] + ", " + vector[2] + ", " + vector[3] + "}";

        if (identifier != null && identifier.length() > 0) {
            Log.logInfo(identifier + " : " + coord);
        }
        else {
            Log.logInfo(coord);
        }
    }

    public static void printVector(float[] vector) {
        printVector("", vector);
    }

    /**
     * Scales an integer Rect by the view size with the axes swapped: the new left is rect.top
     * times the width and the new top is rect.left times the height. The last two values are the
     * source height times the width and the source width times the height. With recWindow, the
     * left value is mirrored as width minus the scaled top minus the scaled height. All math is in
     * int.
     */
    public static Rect rectWithNormalizedRect(Rect rect, View view, boolean recWindow) {

        if (recWindow) {
            return new Rect((view.getWidth() - rect.top * view.getWidth() - (rect.height() * view.getWidth())), rect.left * view.getHeight(), (rect.height() * view.getWidth()), rect.width() * view.getHeight());
        }
        else {
            return new Rect(rect.top * view.getWidth(), rect.left * view.getHeight(), rect.height() * view.getWidth(), rect.width() * view.getHeight());
        }
    }


    /**
     * Writes the rect corners by absolute index in the no-rotation vertex order: (left, top),
     * (right, top), (left, bottom), (right, bottom). The holder's buffer therefore needs at least
     * 8 floats, and the final rewind leaves it at position 0.
     */
    public static void setFloatBuffer(AtomicReference<FloatBuffer> floatBuffer, AGRectF rect) {

        floatBuffer.get().rewind();

        floatBuffer.get().put(0 * 2, rect.left());
        floatBuffer.get().put(0 * 2 + 1, rect.top());

        floatBuffer.get().put(1 * 2, rect.right());
        floatBuffer.get().put(1 * 2 + 1, rect.top());

        floatBuffer.get().put(2 * 2, rect.left());
        floatBuffer.get().put(2 * 2 + 1, rect.bottom());

        floatBuffer.get().put(3 * 2, rect.right());
        floatBuffer.get().put(3 * 2 + 1, rect.bottom());

        floatBuffer.get().rewind();
    }

    /**
     * Rewinds the source so everything up to its limit is copied into the target from position 0.
     * The relative put moves the source's position to its limit, and the call leaves it there. A
     * source with more remaining floats than the target's limit throws BufferOverflowException;
     * passing the target itself throws IllegalArgumentException.
     */
    public static void setFloatBuffer(AtomicReference<FloatBuffer> floatBuffer, FloatBuffer buffer) {

        buffer.rewind();

        floatBuffer.get().rewind();
        floatBuffer.get().put(buffer);
        floatBuffer.get().rewind();
    }

    /**
     * Writes each element by absolute index after unboxing it. A null element throws
     * NullPointerException, and a list longer than the buffer's limit throws
     * IndexOutOfBoundsException. Floats past the list's size keep their old values.
     */
    public static void setFloatBuffer(AtomicReference<FloatBuffer> floatBuffer, List<Float> array) {

        floatBuffer.get().rewind();

        for (int i = 0; i < array.size(); i++) {
            floatBuffer.get().put(i, array.get(i));
        }

        floatBuffer.get().rewind();
    }

    /**
     * Uses a relative put from position 0: an array longer than the buffer's limit throws
     * BufferOverflowException, and slots past the array keep their old contents.
     */
    public static void setFloatBuffer(AtomicReference<FloatBuffer> floatBuffer, float[] array) {

        floatBuffer.get().rewind();
        floatBuffer.get().put(array);
        floatBuffer.get().rewind();
    }

    /**
     * A ratio of 1 places the point directly on onView's own size.
     */
    public static void setViewNormalizedPoint(AGPointF point, View targetView, View onView) {
        setViewNormalizedPoint(point, targetView, onView, 1);
    }

    /**
     * Centers targetView on a normalized point within an area previewRatio times onView's size,
     * centered over onView: the point is scaled by the enlarged size and shifted back by half the
     * extra size. Example: onView 1000 by 2000, ratio 1.5, point (0.5, 0.25), target 100 by 100
     * gives x = 750 - 250 - 50 = 450 and y = 750 - 500 - 50 = 200. The half target size uses int
     * division, so a 101-wide target shifts by 50.
     */
    public static void setViewNormalizedPoint(AGPointF point, View targetView, View onView, float previewRatio) {

        float vw = onView.getWidth();
        float vh = onView.getHeight();

        float w = vw * previewRatio;
        float h = vh * previewRatio;

        targetView.setX(point.x * w - (w - vw) / 2 - (targetView.getWidth() / 2));
        targetView.setY(point.y * h - (h - vh) / 2 - (targetView.getHeight() / 2));
    }

    /**
     * Returns true when elements 0 and 5 are both exactly 0. In a 4x4 matrix stored as 16 floats
     * these are the first two diagonal entries, and both are zero when x and y trade places, as in
     * a quarter-turn rotation about z. A value only close to zero counts as false, and the array
     * needs at least six elements.
     */
    public static boolean transposeMatrix(float[] vertexMatrix) {

        // 여기 체크해야한다.
        // matrix size 에 따라서
        return (vertexMatrix[0] == 0 && vertexMatrix[5] == 0);
    }

}
