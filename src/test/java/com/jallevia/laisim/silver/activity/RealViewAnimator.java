package com.jallevia.laisim.silver.activity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.ViewAnimator;

/**
 * Robolectric's ViewAnimator shadow keeps its own child index and starts no animations, so a
 * TextSwitcher always fills the same view and a flipper's in-animation never ends. This shadow
 * leaves the framework's code in place. Robolectric would share its sandbox, and this shadow with
 * it, with tests that do not ask for it; {@link #CONFIG}'s package (which holds no classes) gives
 * the tests that use it a sandbox of their own:
 * {@code @Config(shadows = RealViewAnimator.class, instrumentedPackages = RealViewAnimator.CONFIG)}.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
	public static final String CONFIG = "com.jallevia.laisim.silver.activity.realviewanimator";
}
