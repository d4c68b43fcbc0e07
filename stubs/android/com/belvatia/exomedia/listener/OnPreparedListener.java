// Stand-in for the exomedia video player's OnPreparedListener (com.belvatia.exomedia.listener):
// told when a VideoView starts preparing its source and when the source is ready to play.
package com.belvatia.exomedia.listener;

public interface OnPreparedListener {
    void onPreparing();

    void onPrepared();
}
