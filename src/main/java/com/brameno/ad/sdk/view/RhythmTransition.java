package com.brameno.ad.sdk.view;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Provides basic transitions.
 *
 */
public final class RhythmTransition {
    /**
     * Transition constants with their entry and exit animations.
     */
    public static final class Transition {
        /**
         * Use the system default animation.
         */
        public static final int system = 1;
        /**
         * Use no animation.
         */
        public static final int none = 2;
        /**
         * Transition which moves the view from below to its final location.
         */
        public static final int slideUp = 3;
        /**
         * Transition which moves the view from above to its final location.
         */
        public static final int slideDown = 4;
        /**
         * Transition which moves the view from the right to its final location.
         */
        public static final int slideLeft = 5;
        /**
         * Transition which moves the view from the left to its final location.
         */
        public static final int slideRight = 6;
        /**
         * Transition which fades the view in from a transparent opacity to its final opacity.
         */
        public static final int fade = 7;

        /**
         * Lists every defined constant so values() can return it.
         */
        private static final int[] VALUES = {system, none, slideUp, slideDown, slideLeft, slideRight, fade};


        /**
         * Returns the entry animation for the specified transition.
         * @param transition Configured transition to return.
         * @return The corresponding animation.
         */
        public static Animation getEntryAnimation(int transition) {
            // system, none and any unknown value produce null, so callers must handle having no
            // animation.
            Animation anim = null;
            switch (transition) {
                case slideUp:
                    // Starts one parent height below and moves up to the final position.
                    anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
                    break;
                case slideLeft:
                    // Starts one parent width to the right and moves left into place.
                    anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
                    break;
                case slideRight:
                    // Starts one parent width to the left and moves right into place.
                    anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
                    break;
                case slideDown:
                    // Starts one parent height above and moves down into place.
                    anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
                    break;
                case fade:
                    anim = new AlphaAnimation(0.0f, 1.0f);
                    break;
            }
            return anim;
        }
        /**
         * Returns the exit animation for the specified transition.
         * @param transition Configured transition to return.
         * @return The corresponding animation.
         */
        public static Animation getExitAnimation(int transition) {
            // Exit animations move away from the final position in the same direction the entry
            // used, so a view that slid up in also slides up out.
            Animation anim = null;
            switch (transition) {
                case slideUp:
                    // Moves from the final position to one parent height above.
                    anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, -1.0f);
                    break;
                case slideDown:
                    // Moves from the final position to one parent height below.
                    anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.0f);
                    break;
                case slideLeft:
                    // Moves from the final position to one parent width to the left.
                    anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
                    break;
                case slideRight:
                    // Moves from the final position to one parent width to the right.
                    anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
                    break;
                case fade:
                    anim = new AlphaAnimation(1.0f, 0.0f);
                    break;
            }
            return anim;
        }

        /**
         * Returns a copy of all transition constants.
         */
        public static int[] values() {
            // Returns a copy so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected Transition() {
        }
    }
}
