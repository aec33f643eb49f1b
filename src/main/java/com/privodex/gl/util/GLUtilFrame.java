/*
 * Computes aspect-fill and aspect-fit placement rectangles and writes rectangles into four-corner
 * float buffers. The ratio methods work in units of the target size and center the image, so fill
 * overflows the unit square on one axis and fit shrinks inside it on one axis; the other two
 * methods scale that result to target units. The render methods write eight floats in corner order
 * left-top, right-top, left-bottom, right-bottom into the buffer held by the AtomicReference, then
 * rewind it to position 0.
 */
package com.privodex.gl.util;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLUtilFrame {

	/********************************************************************************
	 * Methods
	 * - Rect
	 ********************************************************************************/

	public static AGRectF getAspectFillFrame(AGSizeF imageSize, AGSizeF targetSize) {

		// Scales the unit-based frame to target units: a 1920x1080 image in a 1080x1080 target
		// gives ratio frame (-0.389, 0, 1.778, 1) and then (-420, 0, 1920, 1080).
		AGRectF frame = getAspectFillRatioFrame(imageSize, targetSize);
		frame = new AGRectF(frame.origin.x * targetSize.width, frame.origin.y * targetSize.height,
				frame.size.width * targetSize.width, frame.size.height * targetSize.height);

		return frame;
	}

	public static AGRectF getAspectFillRatioFrame(AGSizeF imageSize, AGSizeF targetSize) {
		
		float w = 1.0f;
		float h = 1.0f;
		
		// When the target is relatively narrower than the image, width grows past 1 so the height
		// fills exactly; otherwise height grows, and a negative origin centers the overflow.
		if (targetSize.width / targetSize.height < imageSize.width / imageSize.height) {

			w = imageSize.width / imageSize.height * targetSize.height / targetSize.width;

		} else {

			h = imageSize.height / imageSize.width * targetSize.width / targetSize.height;
		}
		
		AGRectF frame = new AGRectF((1.0f - w) / 2.0f, (1.0f - h) / 2.0f, w, h);
		
		return frame;
	}
	
	public static AGRectF getAspectFitFrame(AGSizeF videoSize, AGSizeF targetSize) {

		AGRectF frame = getAspectFitRatioFrame(videoSize, targetSize);
		frame = new AGRectF(frame.origin.x * targetSize.width, frame.origin.y * targetSize.height,
				frame.size.width * targetSize.width, frame.size.height * targetSize.height);
		return frame;
	}
	
	public static AGRectF getAspectFitRatioFrame(AGSizeF imageSize, AGSizeF targetSize) {
		
		float w = 1.0f;
		float h = 1.0f;
		
		// The comparison is the reverse of fill, so one side shrinks below 1: a 1920x1080 image in
		// a 1080x1080 target gives h = 0.5625 and y = 0.21875, and equal aspect ratios give the
		// full unit square.
		if (targetSize.width / targetSize.height > imageSize.width / imageSize.height) {
			
			w = imageSize.width / imageSize.height * targetSize.height / targetSize.width;
			
		} else {
			
			h = imageSize.height / imageSize.width * targetSize.width / targetSize.height;
		}
		
		AGRectF frame = new AGRectF((1.0f - w) / 2.0f, (1.0f - h) / 2.0f, w, h);
		
		return frame;
	}

	public static void renderCoordinates(AtomicReference<FloatBuffer> buffer, AGRectF frame) {

		// Absolute puts leave the position unchanged, and the buffer must hold at least eight
		// floats; the cast before position(0) binds the call to Buffer.position(int) instead of
		// the FloatBuffer override that newer Java versions declare.
		buffer.get().put(0, frame.left());
		buffer.get().put(1, frame.top());
		buffer.get().put(2, frame.right());
		buffer.get().put(3, frame.top());
		buffer.get().put(4, frame.left());
		buffer.get().put(5, frame.bottom());
		buffer.get().put(6, frame.right());
		buffer.get().put(7, frame.bottom());

		((Buffer) buffer.get()).position(0);
	}
	
	public static void renderSize(AtomicReference<AGSizeF> size, AGSizeF frameSize) {
		// Stores twice the frame's width and height into the size held by the reference.
		size.get().set(frameSize.width * 2.0f, frameSize.height * 2.0f);
	}
	
	public static void renderVertices(AtomicReference<FloatBuffer> buffer, AGPointF origin, AGPointF size) {

		// size.x and size.y serve as the right and bottom coordinates here, so the four pairs are
		// (origin.x, origin.y), (size.x, origin.y), (origin.x, size.y) and (size.x, size.y).
		buffer.get().put(0, origin.x);
		buffer.get().put(1, origin.y);
		buffer.get().put(2, size.x);
		buffer.get().put(3, origin.y);
		buffer.get().put(4, origin.x);
		buffer.get().put(5, size.y);
		buffer.get().put(6, size.x);
		buffer.get().put(7, size.y);
		
		((Buffer) buffer.get()).position(0);
	}

	public static void renderVertices(AtomicReference<FloatBuffer> buffer, AGRectF frame) {

		// Maps a frame in 0..1 units onto -1..1 by subtracting 0.5 and doubling: frame (0, 0, 1,
		// 1) gives corners (-1, -1) and (1, 1), and (0.25, 0.25, 0.5, 0.5) gives (-0.5, -0.5) and
		// (0.5, 0.5).
		AGPointF origin = new AGPointF((frame.origin.x - 0.5f) * 2.0f, (frame.origin.y - 0.5f) * 2.0f);
		AGPointF size = new AGPointF(origin.x + frame.size.width * 2.0f, origin.y + frame.size.height * 2.0f);

		renderVertices(buffer, origin, size);
	}
}
