/*
 * Moves a view once around a circle of the given radius whose centre lies radius pixels above the
 * view's start position, starting and ending at the bottom. computeOrbitPoint maps a degree to a
 * point, with 0 at the top and angles growing clockwise on screen. applyTransformation turns
 * elapsed time into a degree and sets the translation from that point.
 */
package com.fm.studio.widget;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class OrbitAnimation extends Animation {

    private int radius;

    public OrbitAnimation(int radius) {
        this.radius = radius;
    }

    /**
     * Each quadrant folds its angle back to 0–90 before using sin and cos. With radius 100 and
     * offsets 0, degree 30 gives x = 50 and, after truncation, y = -86. Exactly 360 and anything
     * above it give the top point, while negative degrees match no branch and return (0, 0).
     */
    public int[] computeOrbitPoint(int degree, int radius, int offsetX, int offsetY) {
        int x = 0;
        int y = 0;
        if (degree == 0) {
            y = offsetY;
            y = y - radius;
            x = offsetX;
        }
        else if (degree == 90) {
            x = offsetX;
            x = x + radius;
            y = offsetY;
        }
        else if (degree == 180) {
            x = offsetX;
            y = offsetY;
            y = y + radius;
        }
        else if (degree == 270) {
            y = offsetY;
            x = offsetX;
            x = x - radius;
        }
        else if (degree == 360) {
            y = offsetY;
            y = y - radius;
            x = offsetX;
        }
        else if (degree > 360) {
            y = offsetY;
            y = y - radius;
            x = offsetX;
        }
        else if (degree > 0 && degree < 90) {
            x = (int) (offsetX + radius * Math.sin((degree * Math.PI) / 180));
            y = (int) (offsetY - radius * Math.cos((degree * Math.PI) / 180));
        }
        else if (degree > 90 && degree < 180) {
            degree = 180 - degree;
            x = offsetX;
            y = offsetY;
            x = (int) (x + radius * Math.sin((degree * Math.PI) / 180));
            y = (int) (y + radius * Math.cos((degree * Math.PI) / 180));
        }
        else if (degree > 180 && degree < 270) {
            degree = 270 - degree;
            x = offsetX;
            y = offsetY;
            x = (int) (x - radius * Math.cos((degree * Math.PI) / 180));
            y = (int) (y + radius * Math.sin((degree * Math.PI) / 180));
        }
        else if (degree > 270 && degree < 360) {
            degree = 360 - degree;
            x = offsetX;
            y = offsetY;
            x = (int) (x - radius * Math.sin((degree * Math.PI) / 180));
            y = (int) (y - radius * Math.cos((degree * Math.PI) / 180));
        }
        return new int[] { x, y };
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // t = 0 gives 180 (the bottom) and t = 0.5 gives 360 (the top). Past 360 the value wraps,
        // so t = 0.75 gives 450 - 360 = 90 (the right).
        float degree = (360) * interpolatedTime + 180;
        degree = degree > 360 ? degree - 360 : degree;
        int[] pos = computeOrbitPoint((int) degree, radius, 0, 0);
        Matrix matrix = t.getMatrix();
        // Subtracting radius shifts the circle up, so degree 180, point (0, radius), means no
        // movement. At t = 0.5 the view is moved up by 2 × radius.
        matrix.setTranslate(pos[0], pos[1] - radius);
    }
}
