/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client;

/** Where the mouse is, in window pixels (GUI units times the GUI scale). */
public class MouseHandler {
    private double x;
    private double y;

    /** X in window pixels. */
    public double m_91589_() {
        return x;
    }

    /** Y in window pixels. */
    public double m_91594_() {
        return y;
    }
}
