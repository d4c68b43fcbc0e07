// Stand-in for the exomedia video player's VideoView (com.belvatia.exomedia.ui.widget). Plain: it
// decodes nothing; it keeps the source URI and the play state, and like a player it reports the
// source prepared on the main thread after start() and completed once it has played for
// PLAY_LENGTH_MS (pausing holds the remaining time).
package com.belvatia.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belvatia.exomedia.core.video.scale.ScaleType;
import com.belvatia.exomedia.listener.OnCompletionListener;
import com.belvatia.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {
    static final long PLAY_LENGTH_MS = 3000;

    private Uri videoUri;
    private ScaleType scaleType;
    private boolean prepared;
    private boolean playing;
    private long remainingMs = PLAY_LENGTH_MS;
    private long playStartedAt;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;

    private final Runnable reportPrepared = () -> {
        prepared = true;
        if (onPreparedListener != null) onPreparedListener.onPrepared();
    };
    private final Runnable reportCompletion = () -> {
        playing = false;
        remainingMs = PLAY_LENGTH_MS;
        if (onCompletionListener != null) onCompletionListener.onCompletion();
    };

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the source; the second URI and the type only describe it, so the URI alone is kept. */
    public void setVideoURI(Uri uri, Uri originalUri, int sourceType) {
        stopPlayback();
        videoUri = uri;
    }

    /**
     * In this stub the scale type is only stored and read nowhere, so it changes no layout, unlike
     * a player's view, which scales its video by it.
     */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        if (videoUri == null || playing) return;
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        if (!prepared) {
            if (onPreparedListener != null) onPreparedListener.onPreparing();
            post(reportPrepared);
        }
        postDelayed(reportCompletion, remainingMs);
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        removeCallbacks(reportCompletion);
        remainingMs = Math.max(0, remainingMs - (SystemClock.uptimeMillis() - playStartedAt));
    }

    public void stopPlayback() {
        pause();
        removeCallbacks(reportPrepared);
        prepared = false;
        remainingMs = PLAY_LENGTH_MS;
    }

    public void release() {
        stopPlayback();
        videoUri = null;
    }
}
