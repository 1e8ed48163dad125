/*
 * Callback pair told when a spring animation starts and when it stops.
 */
package com.obmemex.img.ui.anim;

public interface SpringyListener {
    void onSpringStart();
    void onSpringStop();
}
