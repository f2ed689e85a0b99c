/*
 * Runs 300 ms property animations on a view: sliding it to a translation offset, or fading it
 * while switching its visibility. Each method ignores a null view, and the animations start on
 * their own without an explicit start call.
 */
package dream.villa.flash.camera.util;

import android.animation.Animator;
import android.view.View;

public class ViewAnimator {
    public static void slideY(View view, float y) {
        if (view != null) {
            // translationY is an absolute offset from the layout position, so calling twice with
            // the same y does not move the view further.
            view.animate().translationY(y).setDuration(300);
        }
    }

    public static void slideX(View view, float x) {
        if (view != null) {
            view.animate().translationX(x).setDuration(300);
        }
    }

    public static void fadeIn(final View view) {
        if (view != null) {
            view.animate().alpha(1).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible as the fade begins so the rising alpha can be seen.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public static void fadeOut(final View view) {
        if (view != null) {
            view.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hidden only after alpha reaches 0, so the fade stays on screen; GONE also
                    // frees its layout space.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }
}
