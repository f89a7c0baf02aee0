/*
 * Wraps the platform ArgbEvaluator as an Integer-typed evaluator for color animations.
 */
package app.anim.color;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;

/**
 * ArgbTypeEvaluator
 */
public class ArgbTypeEvaluator implements TypeEvaluator<Integer> {
    @SuppressWarnings("all")
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        // Blends each ARGB channel by fraction; the cast only narrows the Object result.
        return (Integer) (argbEvaluator.evaluate(fraction, startValue, endValue));
    }

    public static final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
}
