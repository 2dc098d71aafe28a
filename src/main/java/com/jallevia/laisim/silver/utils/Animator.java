/*
 * Fades any object by animating its "alpha" property through the given values over the duration,
 * adding the listener only when it is not null.
 */
package com.jallevia.laisim.silver.utils;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;

public class Animator {
	@SuppressLint("NewApi")
	public static void applyAlphaAnimation(Object view, long duration, android.animation.Animator.AnimatorListener callback, float... param) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", param);
		oa.setDuration(duration);
		if(callback != null) oa.addListener(callback);
		oa.start();
	}
}
