// Stand-in for the com.zjsoft.rate library's StarAnimator (the library is not served): a hint that
// pulses the stars one after another until the user picks one, then marks the picked star.
package com.zjsoft.rate.view;

import java.util.List;

public class StarAnimator {
    private static final long STEP_MS = 150;
    private final List<StarCheckView> stars;
    private boolean selected;

    /** The stars in rating order: index i gives rating i + 1. */
    public StarAnimator(List<StarCheckView> stars) {
        this.stars = stars;
    }

    /** Pulses each star in turn, once, unless a star was already picked. */
    public void start() {
        for (int i = 0; i < stars.size(); i++) {
            final StarCheckView star = stars.get(i);
            star.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selected) {
                        return;
                    }
                    star.animate().scaleX(1.3f).scaleY(1.3f).setDuration(STEP_MS).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            star.animate().scaleX(1f).scaleY(1f).setDuration(STEP_MS);
                        }
                    });
                }
            }, i * STEP_MS);
        }
    }

    /** The user picked the star at index: the hint stops and that star pops once. */
    public void select(int index) {
        selected = true;
        if (index < 0 || index >= stars.size()) {
            return;
        }
        final StarCheckView star = stars.get(index);
        star.animate().cancel();
        star.setScaleX(1.2f);
        star.setScaleY(1.2f);
        star.animate().scaleX(1f).scaleY(1f).setDuration(STEP_MS);
    }
}
