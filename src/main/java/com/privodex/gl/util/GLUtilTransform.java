/*
 * Supplies per-GLTransformMode data: whether a mode swaps width and height, the corner order used
 * to permute four-corner buffers, and an android.graphics.Matrix for the transform. The index
 * tables are the permutations GLUtilNormalize applies to vertex and texture-coordinate buffers;
 * the coordinate lookup reuses the vertex tables but exchanges the ROTATE_RIGHT and ROTATE_LEFT
 * entries. ROTATE_LEFT, ROTATE_RIGHT and the two ROTATE_RIGHT_FLIP modes are the ones that swap
 * dimensions, and both size helpers test that same set.
 */
package com.privodex.gl.util;

import android.graphics.Matrix;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.model.GLTransformMode;

public class GLUtilTransform {

	/**
	 * Each table lists, for output corner i, which input corner supplies it; transformingIndexes
	 * returns these static arrays themselves, so a caller writing into one changes it for every
	 * later call.
	 */
	private static final int[] noneIndexes = {0, 1, 2, 3};
	private static final int[] rotateRightIndexes = {1, 3, 0, 2};
	private static final int[] rotateUpdownIndexes = {3, 2, 1, 0};
	private static final int[] rotateLeftIndexes = {2, 0, 3, 1};
	private static final int[] flipVerticalIndexes = {2, 3, 0, 1};
	private static final int[] rotateRightFlipVerticalIndexes = {3, 1, 2, 0};
	private static final int[] flipHorizontalIndexes = {1, 0, 3, 2};
	private static final int[] rotateRightFlipHorizontalIndexes = {0, 2, 1, 3};

	/********************************************************************************
	 * Methods
	 * - etc
	 ********************************************************************************/
	
	// 트랜스포밍 - SWAP - 트랜스포밍에 따라서 width-height가 swap된 사이즈를 반환함
	public static AGSizeF swappedSizeWidthHeight(GLTransformMode mode, AGSizeF size) {
		
		// Both branches build a new AGSizeF, so the caller's size object is never returned.
		if (swappingWidthHeight(mode)) {	
			return new AGSizeF(size.height, size.width);			
		} else {			
			return new AGSizeF(size);
		}
	}

	// 트랜스포밍 - 트랜스포밍에 따라서 원본 사이즈가 swap 될건지 체크함
	public static boolean swappingWidthHeight(GLTransformMode mode) {
		return (mode == GLTransformMode.ROTATE_LEFT ||
				mode == GLTransformMode.ROTATE_RIGHT ||
				mode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL ||
				mode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL);
	}
	
	public final static AGSizeF textureSizeWithTransformMode(GLTransformMode mode, AGSizeF originSize) {
		
		// When the mode does not swap, the caller's originSize object itself is returned, unlike
		// swappedSizeWidthHeight, so changes to the result reach the caller's size.
		AGSizeF textureSize = originSize;
		
		if(mode == GLTransformMode.ROTATE_LEFT ||
		   mode == GLTransformMode.ROTATE_RIGHT  ||
		   mode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL ||
		   mode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {

			textureSize = new AGSizeF(originSize.height, originSize.width);
		}
		
		return textureSize;
	}

	// 트랜스포밍 전환시 버텍스와 좌표가 적용되는 인덱스 번호를 반환함.
	public final static int[] transformingIndexes(GLTransformMode mode, boolean vertex) {
		
		// A mode matched by neither chain, including null since only == comparisons are made,
		// falls through to the identity order.
		int[] indexes = noneIndexes;

		if (vertex) {

			if (mode == GLTransformMode.NONE) {
				
				return indexes;

			} else if (mode == GLTransformMode.ROTATE_RIGHT) {

				return rotateRightIndexes;

			} else if (mode == GLTransformMode.ROTATE_UP_DOWN) {

				return rotateUpdownIndexes;

			} else if (mode == GLTransformMode.ROTATE_LEFT) {

				return rotateLeftIndexes;

			} else if (mode == GLTransformMode.FLIP_VERTICAL) {

				return flipVerticalIndexes;

			} else if (mode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {

				return rotateRightFlipVerticalIndexes;

			} else if (mode == GLTransformMode.FLIP_HORIZONTAL) {

				return flipHorizontalIndexes;

			} else if (mode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL) {

				return rotateRightFlipHorizontalIndexes;
			}

		} else {

			// Texture coordinates use the opposite quarter-turn table from vertices, so
			// ROTATE_RIGHT maps to rotateLeftIndexes and ROTATE_LEFT to rotateRightIndexes.
			if (mode == GLTransformMode.NONE) {
				
				return indexes;

			} else if (mode == GLTransformMode.ROTATE_RIGHT) {

				return rotateLeftIndexes;

			} else if (mode == GLTransformMode.ROTATE_UP_DOWN) {

				return rotateUpdownIndexes;

			} else if (mode == GLTransformMode.ROTATE_LEFT) {

				return rotateRightIndexes;

			} else if (mode == GLTransformMode.FLIP_VERTICAL) {

				return flipVerticalIndexes;

			} else if (mode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {

				return rotateRightFlipVerticalIndexes;

			} else if (mode == GLTransformMode.FLIP_HORIZONTAL) {

				return flipHorizontalIndexes;

			} else if (mode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL) {

				return rotateRightFlipHorizontalIndexes;
			}
		}
		
		return indexes;
	}

	public static Matrix transformingMatrix(GLTransformMode mode, AGSizeF size) {

        // post operations apply in call order, so each translation happens before the rotation or
        // scale that follows, and rotations and scales act about the origin; NONE and unmatched
        // modes return the identity matrix.
        Matrix matrix = new Matrix();

        if (mode == GLTransformMode.ROTATE_LEFT) {

            matrix.postTranslate(size.width, 0);
            matrix.postRotate(90);

        } else if (mode == GLTransformMode.ROTATE_RIGHT) {

            matrix.postTranslate(0, size.height);
            matrix.postRotate(270);

        } else if (mode == GLTransformMode.ROTATE_UP_DOWN) {

            matrix.postTranslate(size.width, size.height);
            matrix.postRotate(180);

        } else if (mode == GLTransformMode.FLIP_HORIZONTAL) {

            matrix.postTranslate(size.width, 0);
            matrix.postScale(-1f, 1f);

        } else if (mode == GLTransformMode.FLIP_VERTICAL) {

            matrix.postTranslate(0, size.height);
            matrix.postScale(1f, -1f);

        } else if (mode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL) {
			matrix.postTranslate(size.width, 0);
			matrix.postRotate(90);
			// This swaps the caller's size object in place, so after the call its width and height
			// are exchanged, and the next translation uses the swapped values.
			size.set(size.height, size.width);
			matrix.postTranslate(size.width, 0);
			matrix.postScale(-1f, 1f);

		} else if (mode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {
			matrix.postTranslate(size.width, 0);
			matrix.postRotate(90);

			// As in the flip-horizontal case, the caller's size is swapped in place before the
			// second translation reads it.
			size.set(size.height, size.width);
			matrix.postTranslate(0, size.height);
			matrix.postScale(1f, -1f);
		}

		return matrix;
	}
}
