/*
 * Highlights variant of the tone adjustment: it keeps ToneController's sliders and worker, but
 * uses the "hlight_bar" hue track, passes start 0 and end 1 to the tone engine, and logs one
 * analytics event per slider left at a nonzero value.
 */
package com.privodex.Moldiv.edit.action.arrange.tone;

import android.content.Context;

import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.ui.SeekBar;

public class ToneHighLightsController extends ToneController {

	public ToneHighLightsController(Context context, ActionController.OnActionControllerListener delegate, ActionController.Adapter action) {
		super(context, delegate, action);
	}	
	
	@Override
	protected String barBackgroundImageName() {
		return "hlight_bar";
	}

	@Override
	protected void initToneValue() {
		startValue = 0;
		endValue = 1.0f;
	}
	
	public static String getActionName() {
		return GlobalResource.getString("highlights_tone");
	}

	@Override
	protected void actionSendLog() {

		if(((SeekBar) seekBars.get(0)).getValue() != 0) {
			GlobalLog.logEvent("Adjustment", GlobalLog.getParams("HighlightsTone","Hue"));
		}
		if(((SeekBar) seekBars.get(1)).getValue() != 0) {
			GlobalLog.logEvent("Adjustment", GlobalLog.getParams("HighlightsTone","Saturation"));
		}
	}

}
