/*
 * Moves a view along a quadratic Bezier curve from the start point toward the control point and on
 * to the end point, replacing the straight path the parent class would compute.
 */
package com.system.shield.engine.animation;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * A translation that follows a quadratic curve through the control point instead of a straight
 * line.
 */
public class ArcTranslateAnimation extends TranslateAnimation {

    private float fromX, toX, fromY, toY, controlX, controlY;

    public ArcTranslateAnimation(float fromX, float toX, float fromY, float toY, float controlX, float controlY) {
        super(fromX, toX, fromY, toY);
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.controlX = controlX;
        this.controlY = controlY;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        float u = 1 - t;
        // Example: t = 0.5 with fromX 0, controlX 100 and toX 100 gives 0.25*0 + 0.5*100 +
        // 0.25*100 = 75. The values are used as given, not resolved against the view's size.
        float x = u * u * fromX + 2 * u * t * controlX + t * t * toX;
        float y = u * u * fromY + 2 * u * t * controlY + t * t * toY;
        transformation.getMatrix().setTranslate(x, y);
    }
}
