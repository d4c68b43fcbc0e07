// Stand-in for the SVGA player's SVGAImageView (com.opensource.svgaplayer): an ImageView that
// plays an SVGADrawable. Plain: nothing is animated; a started animation with a finite number of
// loops reports onFinished on the next main-loop turn.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int loops;
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /**
     * Here onFinished comes even when no SVGADrawable was set, whereas the SVGA player's view
     * starts nothing without one.
     */
    public void startAnimation() {
        if (loops > 0) {
            post(() -> {
                if (callback != null) callback.onFinished();
            });
        }
    }
}
