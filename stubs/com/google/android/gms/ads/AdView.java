// Stand-in for the Google Mobile Ads AdView (com.google.android.gms.ads, not served here): a plain
// view that shows nothing; loading an ad does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is ever shown, so it takes no height (a plain View would fill a wrap_content one).
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
