package com.example.classmod.client.render;

import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.config.ClassConfig;

/**
 * Small float helpers for GUI animation: frame-rate independent easing toward a target, plain
 * interpolation, and easing curves that map 0..1 onto 0..1.
 */
public final class AnimationHelper {
    private static final float TWO_PI = (float) (Math.PI * 2.0);

    private AnimationHelper() {}

    /**
     * Moves current toward target by the fraction 1 - e^(-speed * dt) of the remaining distance,
     * where speed is multiplied by the {@code gui.animationSpeed} setting and dt is in seconds.
     * The step depends only on elapsed time, not on how it was split into frames, and it never
     * passes the target: a very large dt (for example the first tick after a screen was built)
     * lands on the target at most. A dt of zero, a negative dt or a non-positive speed leaves
     * current unchanged.
     */
    public static float smoothLerp(float current, float target, float speed, float deltaTime) {
        float rate = speed * animationSpeedMultiplier();
        // The negated comparisons also catch NaN.
        if (!(deltaTime > 0f) || !(rate > 0f)) {
            return current;
        }
        float fraction = 1f - (float) Math.exp(-rate * deltaTime);
        float next = current + (target - current) * fraction;
        // Rounding in the step above can land one ulp past the target; the result is held on the
        // near side.
        return current <= target ? Math.min(next, target) : Math.max(next, target);
    }

    /**
     * Linear interpolation: a at t = 0, b at t = 1. t is not clamped.
     */
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Returns value limited to the range min..max ({@link GuiLayout#clamp(float, float, float)}
     * with the value first).
     */
    public static float clamp(float value, float min, float max) {
        return GuiLayout.clamp(min, max, value);
    }

    /**
     * Sine ease-in-out: slow at both ends, fastest in the middle. t is clamped to 0..1.
     */
    public static float easeInOutSine(float t) {
        float x = clamp(t, 0f, 1f);
        return (float) (-(Math.cos(Math.PI * x) - 1.0) / 2.0);
    }

    /**
     * Cubic ease-out: fast at first, slowing to a stop at 1. t is clamped to 0..1.
     */
    public static float easeOutCubic(float t) {
        float inv = 1f - clamp(t, 0f, 1f);
        return 1f - inv * inv * inv;
    }

    /**
     * The curve used for glow and fade strengths: smoothstep, rising monotonically from 0 at
     * t = 0 to 1 at t = 1 with a gentle start and finish. t is clamped to 0..1.
     */
    public static float glowEase(float t) {
        float x = clamp(t, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /**
     * A smooth 0..1 oscillation: 0 at time 0, 1 half a period later. frequency is in cycles per
     * unit of time.
     */
    public static float pulse(float time, float frequency) {
        return 0.5f - 0.5f * (float) Math.cos(TWO_PI * frequency * time);
    }

    /**
     * The {@code gui.animationSpeed} multiplier (1.0 = normal); the config keeps it in 0.1..3.0.
     */
    private static float animationSpeedMultiplier() {
        return ClassConfig.ANIMATION_SPEED.get().floatValue();
    }
}
