/*
 * Declares an Animation subclass with no members of its own, so it behaves exactly like
 * android.view.animation.Animation.
 */
package com.elrezo.pia.activities;

import android.view.animation.Animation;

public class ProgressAnimation extends Animation {

}
