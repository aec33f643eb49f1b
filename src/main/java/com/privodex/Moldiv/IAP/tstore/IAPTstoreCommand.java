/*
 * Builds and sends one purchase-history query through the store plugin, then feeds the reply into
 * IAPManager. setPlugIn collects the non-free product ids and obtains the plugin for
 * IAPTstorePayment's current connect mode. It then sets the method to purchase history and sends.
 * makeRequest turns that method into JSON through CommandBuilder. The asynchronous callback maps
 * each returned market id back to a default id before marking it purchased, and removePlugIn needs
 * setPlugIn to have run first, since only setPlugIn assigns mPlugin.
 */
package com.privodex.Moldiv.IAP.tstore;

import android.content.Context;
import android.os.Bundle;

import com.privodex.Moldiv.IAP.Billing_sub;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.IAP.tstore.sub.Command;
import com.privodex.Moldiv.IAP.tstore.sub.CommandBuilder;
import com.privodex.Moldiv.IAP.tstore.sub.ConverterFactory;
import com.privodex.Moldiv.IAP.tstore.sub.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class IAPTstoreCommand {
	
	public static final String	PREF_TSTORE_RESET_VERSION = "TstoreResetVersion";

	private IapPlugin mPlugin;
	
	private CommandBuilder mBuilder = new CommandBuilder();
	
	private String mActionParam;
	/**
	 * Selects which branch of makeRequest builds the JSON; setPlugIn sets it to the
	 * purchase-history method before each send.
	 */
	private String mMethodParam;
	private String[] mProductIds;
	
	public void setPlugIn(Context context) {
		// Ids are gathered before the request is built, because the purchase-history branch of
		// makeRequest passes mProductIds.
		mProductIds = getProductIds();

		mPlugin = IapPlugin.getPlugin(context, IAPTstorePayment.curConnectMode.toString());
		// Must be set before requestCommand, since makeRequest dispatches on it.
		mMethodParam = Command.request_purchase_history.method();
		
		requestCommand();
	}
	
	public void removePlugIn() {
		mPlugin.exit();
	}

	private boolean requestCommand() {
		boolean result = false;
		String json = makeRequest();

		// The callback runs later; the boolean returned only reports whether the request was
		// handed off, judged from the returned bundle.
		Bundle reqBundle = mPlugin.sendCommandRequest(json, new IapPlugin.RequestCallback() {
			@Override public void onResponse(IapResponse data) {
				// A null or empty reply is ignored, so no purchase state changes.
				if( data == null || data.getContentLength() == 0 ) {
					return;
				}
				
				Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
				
				StringBuffer sb = new StringBuffer("onResponse() \n");
				sb.append("From:"+data.getContentToString()).append("\n");
				sb.append("To:"+response.toString());
				
				if (response.result.product != null) {
					for (int i=0; i< response.result.product.size(); i++) {
						// The store returns market ids, which are mapped back to default ids
						// before they reach IAPManager.
						String pid = Billing_sub.changeMarketPIDToDefaultPID(response.result.product.get(i).id);
						
						// Only products whose status code equals PH00, ignoring case, are marked
						// purchased.
						if (response.result.product.get(i).status.code.equalsIgnoreCase("PH00")) {
							IAPManager.checkPurchasedList(pid);
						}
					}					
					// Runs once after the loop, and only when the reply carries a product list.
					IAPManager.checkPurchasedAllItemExceptUpgrade();
				}
			}
			@Override public void onError(String reqid, String errcode, String errmsg) {}
		});

		if( reqBundle != null ) {
			String reqid = reqBundle.getString("req.id");
			// A non-empty req.id in the returned bundle counts as a successful send; every other
			// case leaves false.
			if( reqid != null && reqid.length() != 0 ) { // Send Success.
				result = true;
			}
		}
		
		return result;
	}
	
	private String makeRequest() {
		// Compares mMethodParam with each Command's method name in turn and returns null when none
		// matches.
		if(Command.request_product_info.method().equals(mMethodParam)) {
			return mBuilder.requestProductInfo("YOUR_TSTORE_APP_ID");

		} else if(Command.request_purchase_history.method().equals(mMethodParam)) {
				
			return mBuilder.requestPurchaseHistory("YOUR_TSTORE_APP_ID",mProductIds);

		} else if(Command.change_product_properties.method().equals(mMethodParam)) {

			return mBuilder.chnageProductProperties("YOUR_TSTORE_APP_ID",mActionParam,mProductIds);

		} else if(Command.check_purchasability.method().equals(mMethodParam)) {

			return mBuilder.checkPurchasability("YOUR_TSTORE_APP_ID",mProductIds);

		} else if(Command.auth_item.method().equals(mMethodParam)) {

			return mBuilder.authItem("YOUR_TSTORE_APP_ID",mProductIds);

		} else if(Command.whole_auth_item.method().equals(mMethodParam)) {

			return mBuilder.wholeAuthItem("YOUR_TSTORE_APP_ID");

		} else if(Command.item_use.method().equals(mMethodParam)) {

			return mBuilder.itemUse("YOUR_TSTORE_APP_ID",mProductIds);

		} else if(Command.monthly_withdraw.method().equals(mMethodParam)) {

			return mBuilder.monthlyWithdraw("YOUR_TSTORE_APP_ID",mProductIds);

		}
		return null;
	}
	
	private String[] getProductIds() {
		ArrayList<String> productList = new ArrayList<String>();
		
		Iterator<String> item;
		Set<String> totalProduct = Billing_sub.getAll();
		
		for (item = totalProduct.iterator(); item.hasNext();) {
			String product = item.next();
			
			// Ids starting with FREE are skipped and the rest are converted to market ids, so an
			// empty set yields an empty array.
			if (!product.startsWith("FREE")) {
				productList.add(Billing_sub.changeDefaultPIDToMarketPID(product));
			}
		}
		
		String[] productResult = new String[productList.size()];
		return productList.toArray(productResult);
	}
}
