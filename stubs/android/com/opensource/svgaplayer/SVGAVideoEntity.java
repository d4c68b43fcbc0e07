// Stand-in for the SVGA player's SVGAVideoEntity (com.opensource.svgaplayer): a decoded animation.
// The stand-in renders nothing, so it carries no frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    SVGAVideoEntity() {
    }
}
