/*
 * Immutable request value made of a method name and a Parameter, which holds an app id, an
 * optional action and a list of product ids; both classes have private constructors and are built
 * only through the static factories, and Converter.toJson takes the result.
 */
package com.privodex.Moldiv.IAP.tstore.sub;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 요청 Util Class
 *
 */
public class CommandRequest {

	public final String method;
	
	public final Parameter param;
	
	private CommandRequest(String method, Parameter param) {
		this.method = method;
		this.param = param;
	}

	public static CommandRequest makeRequest(String method, Parameter param) {
		return new CommandRequest(method,param);
	}
	
	public static class Parameter {
		
		public final String appid;
		public final String action;
		
		public final List<String> product_id;

		/**
		 * Copies the varargs into a new list, so a null array gives an empty product_id list
		 * rather than null.
		 */
		private Parameter(String appid, String action, String... pids) {
			product_id = new ArrayList<String>();
			this.appid = appid;
			this.action = action;
			
			if (pids != null) {
				for (String arg : pids) {
					product_id.add(arg);
				}
			}
		}
		
		/**
		 * Same copying as above, but action stays null for requests that take none.
		 */
		private Parameter(String appid, String... pids) {
			product_id = new ArrayList<String>();
			this.appid = appid;
			action = null;
			
			if (pids != null) {
				for (String arg : pids) {
					product_id.add(arg);
				}
			}
		}
		
		public static Parameter makeParam(String appid, String... pids) {
			return new Parameter(appid,pids);
		}
		
		public static Parameter makeParam(String appid, String action, String[] pids) {
			return new Parameter(appid,action,pids);
		}
		
	}
}
