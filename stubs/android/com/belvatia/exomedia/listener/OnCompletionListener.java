// Stand-in for the exomedia video player's OnCompletionListener (com.belvatia.exomedia.listener):
// told when a VideoView has played its source to the end.
package com.belvatia.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
