// Stand-in for the SVGA player's SVGAParser (com.opensource.svgaplayer): "decodes" an animation
// from the app's assets. Plain: it checks that the asset opens and then hands an (empty) entity
// to onComplete on the main thread, or calls onError when the asset can't be read.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        Handler main = new Handler(Looper.getMainLooper());
        // Opens the asset on the calling thread, whereas the SVGA parser reads it on a worker
        // thread.
        try (InputStream ignored = context.getAssets().open(name)) {
            main.post(() -> callback.onComplete(new SVGAVideoEntity()));
        } catch (IOException e) {
            main.post(callback::onError);
        }
    }
}
