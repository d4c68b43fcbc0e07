// Stand-in for the exomedia video player's ScaleType (com.belvatia.exomedia.core.video.scale): how
// the video fills its view.
package com.belvatia.exomedia.core.video.scale;

public enum ScaleType {
    CENTER_CROP
}
