/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of 2D/3D transforms (translation and scale) used while drawing. */
public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();

    /** Starts with the identity transform. */
    public PoseStack() {
        stack.push(new float[] {0f, 0f, 0f, 1f, 1f, 1f});
    }

    /** Pushes a copy of the current transform. */
    public void m_85836_() {
        stack.push(stack.peek().clone());
    }

    /** Drops the current transform, returning to the one pushed before it. */
    public void m_85849_() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack is empty");
        }
        stack.pop();
    }

    /** Moves the current transform by (x, y, z), in its scaled units. */
    public void m_252880_(float x, float y, float z) {
        float[] p = stack.peek();
        p[0] += x * p[3];
        p[1] += y * p[4];
        p[2] += z * p[5];
    }

    /** Scales the current transform. */
    public void m_85841_(float x, float y, float z) {
        float[] p = stack.peek();
        p[3] *= x;
        p[4] *= y;
        p[5] *= z;
    }

    /** Host-internal: where the point (x, y) lands on screen under the current transform. */
    public int[] apply(int x, int y) {
        float[] p = stack.peek();
        return new int[] {Math.round(p[0] + x * p[3]), Math.round(p[1] + y * p[4])};
    }
}
