/*
 * Shadows variant of the tone adjustment: it keeps ToneController's sliders and worker, but uses
 * the "shadow_bar" hue track, passes the reversed range start 1 and end 0 to the tone engine, and
 * logs one analytics event per slider left at a nonzero value.
 */
package com.privodex.Moldiv.edit.action.arrange.tone;

import android.content.Context;

import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.ui.SeekBar;

public class ToneShadowsController extends ToneController {

	public ToneShadowsController(Context context, ActionController.OnActionControllerListener delegate, ActionController.Adapter action) {
		super(context, delegate, action);
	}	

	@Override
	protected String barBackgroundImageName() {
		return "shadow_bar";
	}

	@Override
	protected void initToneValue() {
		startValue = 1.0f;
		endValue = 0.0f;
	}
	
	public static String getActionName() {
		return GlobalResource.getString("shadows_tone");
	}

	@Override
	protected void actionSendLog() {

		if(((SeekBar) seekBars.get(0)).getValue() != 0) {
			GlobalLog.logEvent("Adjustment", GlobalLog.getParams("ShadowsTone","Hue"));
		}
		if(((SeekBar) seekBars.get(1)).getValue() != 0) {
			GlobalLog.logEvent("Adjustment", GlobalLog.getParams("ShadowsTone","Saturation"));
		}
	}
	
}
