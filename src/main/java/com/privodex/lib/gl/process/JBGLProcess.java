/*
 * Base step of a GL image pipeline: holds a name, key, info map, opacity, orientation and flip,
 * and prepares framebuffers for a JBGLImageFrameBufferInputOutput. A caller first runs
 * processInputOutputBufferWithInputOutputBuffer to size and attach the output and swap buffers,
 * then processWithInputOutputBuffer, which in this base class only calls swapBuffers and
 * optionally destroy. Subclasses change the output size, turn on cache or swap buffers by
 * overriding useCacheBuffer and useSwapBuffer, and own those buffers until destroy or release
 * frees them.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;

import java.util.HashMap;

public class JBGLProcess {
	
	private final String TAG = "JBGLProcess";
	
	public String keyName;
	public String name;
	
	public HashMap<String, Object> info;
	
	private float opacity;
	
	private JBOrientation orientation = JBOrientation.DEGREE_0;
	private JBFlip flip = JBFlip.NONE;
	
	public boolean skip;
	
	protected JBGLImageFrameBuffer cacheBuffer;
	protected JBGLImageFrameBuffer swapBuffer;
	
	protected boolean released;
	
	public JBGLProcess() {
	}

	/**
	 * Copies name, keyName and opacity; info is shared as the same map object, and orientation,
	 * flip and skip are left as they are.
	 */
	public void initWithProcess(JBGLProcess process) {
		this.name = process.name;
		this.keyName = process.keyName;
		opacity = process.getOpacity();
		
		info = process.info;
	}
	
	/**
	 * True when this step leaves the size unchanged; in this base class that holds because the
	 * output size is the input size itself.
	 */
	public boolean isEqualBufferSizeWithInputBufferSize(JBSize<Integer> bufferSize) {
		return bufferSize.equals(outputBufferSizeWithInputBufferSize(bufferSize));
	}

	public JBSize<Integer> outputBufferSizeWithInputBufferSize(JBSize<Integer> inputBufferSize) {
		return inputBufferSize;
	}

	public boolean useSwapBuffer() {
		return false;
	}

	public boolean useCacheBuffer() {
		return false;
	}
	
	public JBGLImageFrameBuffer cacheBuffer() {
		return cacheBuffer;
	}
	
	public JBGLImageFrameBuffer swapBuffer() {
		return swapBuffer;
	}

	/**
	 * Frees only the buffers this step is configured to use; both release methods null their
	 * field, so a repeated destroy does nothing more.
	 */
	public void destroy() {
		
		if(useCacheBuffer())
			releaseCacheBuffer();
		
		if(useSwapBuffer())
			releaseSwapBuffer();
		
	}
	
	public void clear() {
		
	}
	
    @Override
    protected void finalize() throws Throwable
    {
    	release();
    	
        super.finalize();
    }
	
	public JBGLImageFrameBufferInputOutput processInputOutputBufferWithInputOutputBuffer(JBGLImageFrameBufferInputOutput inputOutputBuffer) {
		return processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer, 
				useCacheBuffer(), 
				useSwapBuffer());
	}
	
	/**
	 * Without cache, an existing output buffer of the needed size is reused; otherwise it is
	 * replaced, and the old one is destroyed only if it is not managed, as cache and swap buffers
	 * are marked managed. Example: two calls at 720x1280 share one buffer, then a call at
	 * 1080x1920 allocates a new one. With cache, the output is always this step's cacheBuffer,
	 * rebuilt whenever the size changes.
	 */
	public JBGLImageFrameBufferInputOutput processInputOutputBufferWithInputOutputBuffer(JBGLImageFrameBufferInputOutput inputOutputBuffer, boolean useCache, boolean useSwap) {
		
		// input buffer 사이즈가 바뀌지 않는 한 cacheBuffer를 이용하여 output buffer를 생성
		// 아닐 경우 새로 output buffer 생성
		JBSize<Integer> bufferSize = outputBufferSizeWithInputBufferSize(inputOutputBuffer.inputBuffer.size);
		
		if(!useCache) {
			if(inputOutputBuffer.outputBuffer == null || !inputOutputBuffer.outputBuffer.size.equals(bufferSize)) {
				
				if(inputOutputBuffer.outputBuffer != null)
					if(!inputOutputBuffer.outputBuffer.isManaged())
						inputOutputBuffer.outputBuffer.destroy();
				
				inputOutputBuffer.outputBuffer = new JBGLImageFrameBuffer(bufferSize);
				inputOutputBuffer.outputBuffer.setTag(this.getClass().getName() + "=" + "processInputOutput");
				
			}
		}
		else {
			
			if(cacheBuffer == null) {
				cacheBuffer = new JBGLImageFrameBuffer(bufferSize);
				cacheBuffer.setTag(this.getClass().getName() + "=" + "cacheBuffer");
				cacheBuffer.setManaged(true);
			}
			else {
				if(!bufferSize.equals(cacheBuffer.size)) {
					cacheBuffer.destroy();
					
					cacheBuffer = new JBGLImageFrameBuffer(bufferSize);
					cacheBuffer.setTag(this.getClass().getName() + "=" + "cacheBuffer");
					cacheBuffer.setManaged(true);
				}
			}
			
			inputOutputBuffer.outputBuffer = cacheBuffer;
		}
		
		// The swap buffer follows the same reuse-or-rebuild rule at the output size and is marked
		// managed.
		if(useSwap) {
			
			if(swapBuffer == null) {
				swapBuffer = new JBGLImageFrameBuffer(bufferSize);
				swapBuffer.setTag(this.getClass().getName() + "=" + "swapBuffer");
				swapBuffer.setManaged(true);
			}
			else {
				if(!bufferSize.equals(swapBuffer.size)) {
					swapBuffer.destroy();
					
					swapBuffer = new JBGLImageFrameBuffer(bufferSize);
					swapBuffer.setTag(this.getClass().getName() + "=" + "swapBuffer");
					swapBuffer.setManaged(true);
				}
			}
			
			inputOutputBuffer.swapBuffer = swapBuffer;
		}
	
		return inputOutputBuffer;
	}

	public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(JBGLImageFrameBufferInputOutput inputOutputBuffer, boolean destroy) {
		
		inputOutputBuffer.swapBuffers();
		
		if(destroy) {
			destroy();
		}
		
		return inputOutputBuffer;
	}

	public JBOrientation getOrientation() {
		return orientation;
	}
	
	public void setOrientation(JBOrientation orientation) {
		this.orientation = orientation;
	}

	public JBFlip getFlip() {
		return flip;
	}
	
	public void setFlip(JBFlip flip) {
		this.flip = flip;
	}

	public float getOpacity() {
		return opacity;
	}
	
	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	/**
	 * The released flag makes destroy run at most once through release, including the call from
	 * finalize.
	 */
	public void release() {
		if(!released) {
			released = true;
			
			destroy();
		}
	}
	
	public void releaseCacheBuffer() {
		if(cacheBuffer != null) {
			cacheBuffer.destroy();
			cacheBuffer = null;
		}
	}
	
	public void releaseSwapBuffer() {
		if(swapBuffer != null) {
			swapBuffer.destroy();
			swapBuffer = null;
		}
	}

}
