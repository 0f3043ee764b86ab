// Stand-in for Google Mobile Ads' MediaView (the SDK is not served here): shows the ad's media as
// an image.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView here, a FrameLayout in the SDK.
 */
public class MediaView extends ImageView {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        setScaleType(scaleType);
    }

    public void setMediaContent(Drawable content) {
        setImageDrawable(content);
    }
}
