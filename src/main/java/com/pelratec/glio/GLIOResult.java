package com.pelratec.glio;

/**
 * GLIO Result.<br>
 * 결과를 받을 Interface이다.
 */
public interface GLIOResult {
	
	/**
	 * 결과물의 프레임 버퍼를 가져오기 위해 호출.
	 * 
	 * @param frameBuffer - 결과물의 Image Frame Buffer.
	 */
	public void receivedResultBuffer(GLIOImageFrameBuffer frameBuffer);

	/**
	 * 결과물의 프레임 버퍼를 해당 쓰레드에서 가져가기 위해 호출.
	 * 
	 * @return 결과값을 받을 것인지 여부.
	 */
	public boolean useResult();
	
}
