// Stand-in for an ad service (Google Mobile Ads): no ad is ever served; only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) { super(context); }
    public void setAdUnitId(String id) {}
    public void setAdSize(AdSize size) {}
    public void setAdListener(AdListener listener) {}
    public void pause() {}
    public void resume() {}
    public void destroy() {}
}
