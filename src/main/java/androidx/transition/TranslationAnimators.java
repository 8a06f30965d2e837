/*
 * Animates a view's translationX and translationY from a start value to a terminal value, and uses
 * a listener to remember where the view was when interrupted. createTranslationAnimator first
 * checks for a position tag left by an earlier cancelled run, and if one is present it restarts
 * from that position instead of the given start. The listener takes and clears that tag when it is
 * built and writes the view's current position back into it on cancel. On pause it snaps the view
 * to its pre-animation translation until resume restores the paused values.
 */
package androidx.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;

class TranslationAnimators {
    /**
     * 根据偏移量动画
     */
    static Animator createTranslationAnimator(View view, v_2 values,
             int viewX , int viewY , float startX , float startY , float terminalX ,float terminalY ,
             TimeInterpolator TimeInterpolator, Transition transition) {
        float terminalScreenX = view.getTranslationX();  // 当前X偏移
        float terminalScreenY = view.getTranslationY();  // 当前Y偏移
        // A saved position is an int pair, and converting it back subtracts viewX and adds the
        // current translation; for example, saved x 130, viewX 100 and translation 0 give startX
        // 30.
        int[] position = (int[]) values.b.getTag(R.id.transition_position);
        if (position != null) {
            startX = position[0] - viewX + terminalScreenX;
            startY = position[1] - viewY + terminalScreenY;
        }
        int startOffsetX = Math.round(startX - terminalScreenX);
        int startOffsetY = Math.round(startY - terminalScreenY);
        // The view is moved to the start immediately, so even when null is returned below it has
        // been left at startX and startY.
        view.setTranslationX(startX);
        view.setTranslationY(startY);
        // The comparison is exact float equality, so any difference, however small, still produces
        // an animator.
        if (startX == terminalX && startY == terminalY) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startX, terminalX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startY, terminalY));
        // 跟踪View坐标的变化
        TranslationListener listener = new TranslationListener(view, values.b,
                viewX + startOffsetX, viewY + startOffsetY, terminalScreenX, terminalScreenY);
        transition.a(listener);
        animator.addListener(listener);
        a_2.a(animator, listener);
        animator.setInterpolator(TimeInterpolator);
        return animator;
    }

    /**
     * Listens both to the animator and to the transition; only the hooks with bodies change state,
     * and the empty ones exist to fill out the interface.
     */
    private static class TranslationListener extends AnimatorListenerAdapter implements Transition.f_2 {
        private final View offsetView;
        private final View tagTarget;
        private final int offsetX;
        private final int offsetY;
        /**
         * endX and endY hold the translation the view had before createTranslationAnimator moved
         * it to the start, not the animation's terminal values.
         */
        private final float endX;
        private final float endY;
        private int[] savedPosition;
        private float pausedX;
        private float pausedY;

        TranslationListener(View view, View tagTarget, int offsetX, int offsetY, float endX, float endY) {
            this.offsetView = view;
            this.tagTarget = tagTarget;
            // The view already sits at startX, so its translation is subtracted here: with viewX
            // 100, startX 30 and an original translation of 0 this gives 130 - 30 = 100. Later,
            // offsetX plus the live translation gives the view's position.
            this.offsetX = offsetX - Math.round(view.getTranslationX());
            this.offsetY = offsetY - Math.round(view.getTranslationY());
            this.endX = endX;
            this.endY = endY;
            // The saved position is taken over and removed from the tag so that it is used only
            // once, and the array is kept for reuse by onAnimationCancel.
            savedPosition = (int[]) this.tagTarget.getTag(R.id.transition_position);
            if (savedPosition != null) {
                this.tagTarget.setTag(R.id.transition_position, null);
            }
        }

        @Override
        public void a(Transition transition) {
        }

        @Override
        public void b(Transition transition) {
        }

        @Override
        public void c(Transition transition) {
            // 恢复到终点偏移并移除监听
            offsetView.setTranslationX(endX);
            offsetView.setTranslationY(endY);
            transition.U(this);
        }

        @Override
        public void d(Transition transition) {
        }

        @Override
        public void e(Transition transition) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (savedPosition == null) {
                savedPosition = new int[2];
            }
            // Offset plus the current translation records where the view stopped, which is what
            // the next createTranslationAnimator reads in order to resume from that spot.
            savedPosition[0] = Math.round(offsetX + offsetView.getTranslationX());
            savedPosition[1] = Math.round(offsetY + offsetView.getTranslationY());
            tagTarget.setTag(R.id.transition_position, savedPosition);
        }

        @Override
        public void onAnimationPause(Animator animator) {
            // The in-flight translation is remembered before the jump to endX and endY, so
            // onAnimationResume can return the view to exactly where it paused.
            pausedX = offsetView.getTranslationX();
            pausedY = offsetView.getTranslationY();
            offsetView.setTranslationX(endX);
            offsetView.setTranslationY(endY);
        }

        @Override
        public void onAnimationResume(Animator animator) {
            offsetView.setTranslationX(pausedX);
            offsetView.setTranslationY(pausedY);
        }
    }
}
