/*
 * Repeats the two resize computations of ImageLegacyEngine: scaling both sides by a ratio with
 * truncation, or shrinking the longer side to a maximum while keeping the aspect ratio and never
 * enlarging.
 */
package com.privodex.aimg.engine;

import com.privodex.ag.geometry.AGSize;

public class ImageUtil {

	public static AGSize getSizeForResizeWithMaximum(AGSize model, float maximum) {

		AGSize size = new AGSize(model);

		if(model.width>model.height){
			if((float)model.width > maximum)
				size.set((int)maximum, (int)(maximum*(float)model.height/(float)model.width));
		}
		else {

			if((float)model.height > maximum)
				size.set((int)((float)model.width*maximum/(float)model.height), (int)maximum);
		}

		return size;
	}

	public static AGSize getSizeForResizeWithRatio(AGSize model, float ratio){

		return new AGSize((int)(model.width*ratio), (int)(model.height*ratio));
	}
}
