package com.privodex.Moldiv.IAP.tstore.sub;

/**
 * 
 * @Converter
 *  
 *  CommandRequest 를 Json 으로 반환
 */
public interface Converter {

	public String toJson(CommandRequest request);

	public Response fromJson(String json);

	/**
	 * @param json {@link VerifyReceipt}로 변환할 json {@link String}
	 */	
	public VerifyReceipt fromJson2VerifyReceipt(String json);
}
