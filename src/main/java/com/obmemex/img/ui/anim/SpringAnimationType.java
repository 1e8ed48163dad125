/*
 * Names the nine kinds of spring animation a caller can choose from.
 */
package com.obmemex.img.ui.anim;

public enum SpringAnimationType {
    TRANSLATEX,
    TRANSLATEY,
    ROTATEX,
    ROTATEY,
    SCALEXY,
    SCALEX,
    SCALEY,
    ALPHA,
    ROTATION
}
