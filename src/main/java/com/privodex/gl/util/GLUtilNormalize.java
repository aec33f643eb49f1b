/*
 * Reorders and rescales the four corners of vertex and texture-coordinate buffers for a
 * GLTransformMode, and moves crop frames for rotated or flipped output. The buffer methods permute
 * corners with the orders from GLUtilTransform.transformingIndexes, reading from the buffer
 * returned by GLUtil.duplicateFloatBuffer before any writes and writing the original by absolute
 * index. normalizedFrame repositions a frame against a video size, swapping origin and size axes
 * for quarter turns, and normalizedSquareFittedFrame squeezes a frame into the centered square of
 * a non-square video. The buffer methods expect four x,y pairs and leave the buffer at position 0.
 */
package com.privodex.gl.util;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.model.GLTransformMode;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLUtilNormalize {

    private static final String TAG = "GLUtilNormalize";

    /********************************************************************************
     * Methods
     * - normalizing
     ********************************************************************************/

    public static void normalizeCoordinates(GLTransformMode mode, AtomicReference<FloatBuffer> glCoordinatesFloatBuffer, AGSizeF scale) {

        // The coordinate tables match the vertex tables except that ROTATE_RIGHT and ROTATE_LEFT
        // are exchanged.
        int[] indexes = GLUtilTransform.transformingIndexes(mode, false);
        FloatBuffer copyFloatBuffer = GLUtil.duplicateFloatBuffer(glCoordinatesFloatBuffer.get());

        float[] origins = new float[2];
        float[] sizes = new float[2];
        float[] leftBottomPoints = new float[]{0.0f, 0.0f};
        float[] rightTopPoints = new float[]{0.0f, 0.0f};

        // 왼쪽 아래와 오른쪽 위의 좌표를 구함.
        for (int i = 0; i < 4; i++) {

            origins[0] = glCoordinatesFloatBuffer.get().get(i * 2);
            origins[1] = glCoordinatesFloatBuffer.get().get(i * 2 + 1);

            // The first point seeds both extremes so that later comparisons start from real values
            // rather than the zeros the arrays were created with.
            if (i == 0) {

                leftBottomPoints[0] = origins[0];
                leftBottomPoints[1] = origins[1];
                rightTopPoints[0] = origins[0];
                rightTopPoints[1] = origins[1];

            } else {

                if (leftBottomPoints[0] > origins[0]) {
                    leftBottomPoints[0] = origins[0];
                }

                if (rightTopPoints[0] < origins[0]) {
                    rightTopPoints[0] = origins[0];
                }

                if (leftBottomPoints[1] > origins[1]) {
                    leftBottomPoints[1] = origins[1];
                }

                if (rightTopPoints[1] < origins[1]) {
                    rightTopPoints[1] = origins[1];
                }
            }
        }

        ((Buffer) glCoordinatesFloatBuffer.get()).position(0);

        // Output corner i is rebuilt from source corner indexes[i], but only its position relative
        // to the box maximum matters, since the value written comes from scale rather than from
        // the source coordinate.
        for (int i = 0; i < 4; i++) {

            int native_i = i * 2;
            int copy_i = indexes[i] * 2;

            origins[0] = copyFloatBuffer.get(copy_i);
            origins[1] = copyFloatBuffer.get(copy_i + 1);

            // The test is exact float equality with the maximum, so any point not exactly on the
            // right or top edge is treated as lying on the left or bottom edge.
            if (origins[0] == rightTopPoints[0]) {

                // A scale of 0.8 puts max-side points at 0.9 and min-side points at 0.1, a
                // centered 80% span; a scale of 1.0 gives 1 and 0.
                sizes[0] = (scale.width + 1.0f) / 2.0f;

            } else {

                sizes[0] = (1.0f - scale.width) / 2.0f;
            }

            if (origins[1] == rightTopPoints[1]) {

                sizes[1] = (scale.height + 1.0f) / 2.0f;

            } else {

                sizes[1] = (1.0f - scale.height) / 2.0f;
            }

            glCoordinatesFloatBuffer.get().put(native_i, sizes[0]);
            glCoordinatesFloatBuffer.get().put(native_i + 1, sizes[1]);
        }

        ((Buffer) glCoordinatesFloatBuffer.get()).position(0);
    }

    // 트랜스포밍 - 버텍스 정규화 - 주어진 트랜스포밍에 따라서 버텍스를 기본으로 노멀하게 정규화함.
    public static void normalizeVertices(GLTransformMode mode, AtomicReference<FloatBuffer> vertexFloatBuffer) {

        // Output corner i takes the x,y pair of source corner indexes[i]: with ROTATE_RIGHT's {1,
        // 3, 0, 2} and input corners left-top, right-top, left-bottom, right-bottom, the result is
        // right-top, right-bottom, left-top, left-bottom.
        int[] indexes = GLUtilTransform.transformingIndexes(mode, true);
        FloatBuffer copyFloatBuffer = GLUtil.duplicateFloatBuffer(vertexFloatBuffer.get());

        for (int i = 0; i < 4; i++) {

            int native_i = i * 2;
            int copy_i = indexes[i] * 2;

            vertexFloatBuffer.get().put(native_i, copyFloatBuffer.get(copy_i));
            vertexFloatBuffer.get().put(native_i + 1, copyFloatBuffer.get(copy_i + 1));
        }

        ((Buffer) vertexFloatBuffer.get()).position(0);
    }

    public static AGRectF normalizedFrame(GLTransformMode mode, AGRectF frame) {
        return normalizedFrame(mode, frame, false);
    }

    public static AGRectF normalizedFrame(GLTransformMode mode, AGRectF frame, AGSizeF videoSize) {
        return normalizedFrame(mode, frame, videoSize, false);
    }

    // frame를 참조하고 출력 사이즈와 flip 여부에 따라서 노말화
    public static AGRectF normalizedFrame(GLTransformMode mode, AGRectF frame, AGSizeF videoSize, boolean flip) {

        // Without flip the result is the caller's frame object itself, and the mode branches below
        // change it in place; with flip a new rectangle is built first, so the caller's frame
        // stays as it was.
        AGRectF normalizingRect = frame;

        if (flip) {

            // The flip keeps x and size and pins the frame against the far edge of the video
            // height.
            normalizingRect = new AGRectF(frame.origin.x,
                    videoSize.height - frame.size.height,
                    frame.size.width,
                    frame.size.height
            );
        }

        if (mode == GLTransformMode.ROTATE_RIGHT) {

            // For frame (0.1, 0.2, 0.3, 0.4) in a unit video, y first becomes 0.6, then the swaps
            // give origin (0.6, 0.1) and size (0.4, 0.3).
            normalizingRect.origin.y = videoSize.height - normalizingRect.size.height;

            float x = normalizingRect.origin.x;
            normalizingRect.origin.x = normalizingRect.origin.y;
            normalizingRect.origin.y = x;
            float width = normalizingRect.size.width;
            normalizingRect.size.width = normalizingRect.size.height;
            normalizingRect.size.height = width;

        } else if (mode == GLTransformMode.ROTATE_UP_DOWN) {

            // Both origin coordinates move so that the frame's far corner meets the video's far
            // corner.
            normalizingRect.origin.x = videoSize.width - normalizingRect.size.width;
            normalizingRect.origin.y = videoSize.height - normalizingRect.size.height;

        } else if (mode == GLTransformMode.ROTATE_LEFT) {

            normalizingRect.origin.x = normalizingRect.origin.y;
            // The original width is used here before the size swap below, so the new y is measured
            // against the video width.
            normalizingRect.origin.y = videoSize.width - normalizingRect.size.width;

            float width = normalizingRect.size.width;
            normalizingRect.size.width = normalizingRect.size.height;
            normalizingRect.size.height = width;

        } else if (mode == GLTransformMode.FLIP_VERTICAL) {

            normalizingRect.origin.x = normalizingRect.origin.x;
            normalizingRect.origin.y = videoSize.height - normalizingRect.size.height;

        } else if (mode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {

            // x is measured from the video height and y from the video width, both using the size
            // before the swap.
            normalizingRect.origin.x = videoSize.height - normalizingRect.size.height;
            normalizingRect.origin.y = videoSize.width - normalizingRect.size.width;

            float width = normalizingRect.size.width;
            normalizingRect.size.width = normalizingRect.size.height;
            normalizingRect.size.height = width;

        } else if (mode == GLTransformMode.FLIP_HORIZONTAL) {

            normalizingRect.origin.x = videoSize.width - normalizingRect.size.width;
            normalizingRect.origin.y = normalizingRect.origin.y;

        } else if (mode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL) {

            // A plain transpose: origin axes and size axes swap with no offset from the video
            // size.
            float x = normalizingRect.origin.x;
            normalizingRect.origin.x = normalizingRect.origin.y;
            normalizingRect.origin.y = x;
            float width = normalizingRect.size.width;
            normalizingRect.size.width = normalizingRect.size.height;
            normalizingRect.size.height = width;
        }

        // NONE and any mode not matched above return the frame unchanged.
        return normalizingRect;
    }

    public static AGRectF normalizedFrame(GLTransformMode mode, AGRectF frame, boolean flip) {
        // Uses a unit video size, so the offsets above are computed in 0..1 units.
        return normalizedFrame(mode, frame, new AGSizeF(1.0f, 1.0f), flip);
    }

    // 대상 사이즈 중 긴쪽이 1이 되게 만듬.
    public static AGRectF normalizedSquareFittedFrame(AGSizeF videoSize, AGRectF frame) {

        // For a 1920x1080 video the ratio is 1.778 and its inverse 0.5625, so a full-width frame
        // (x 0, width 1) becomes x 0.21875 and width 0.5625, a centered band inside the square;
        // the frame is changed in place and returned.
        if (videoSize.width > videoSize.height) {

            float beforeWidth = videoSize.width;
            float targetWidth = videoSize.height;
            float videoWidthRatio = beforeWidth / targetWidth;

            frame.origin.x *= (1.0f / videoWidthRatio);
            frame.origin.x += (1.0f - (1.0f / videoWidthRatio)) / 2.0f;
            frame.size.width /= videoWidthRatio;

        } else {

            // A square video also lands here with a ratio of 1, which leaves the frame unchanged.
            float beforeHeight = videoSize.height;
            float targetHeight = videoSize.width;
            float videoHeightRatio = beforeHeight / targetHeight;

            frame.origin.y *= (1.0f / videoHeightRatio);
            frame.origin.y += (1.0f - (1.0f / videoHeightRatio)) / 2.0f;
            frame.size.height /= videoHeightRatio;
        }

        return frame;
    }
}
