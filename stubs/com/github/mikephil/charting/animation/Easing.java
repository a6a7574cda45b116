// Stand-in for MPAndroidChart's Easing (not served): the easing curves the pie chart animates by.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        /**
         * EaseInOutQuad is the only curve here, while the library's enum has many more.
         */
        EaseInOutQuad;

        public float getInterpolation(float t) {
            return t < 0.5f ? 2f * t * t : 1f - (float) Math.pow(-2f * t + 2f, 2) / 2f;
        }
    }
}
