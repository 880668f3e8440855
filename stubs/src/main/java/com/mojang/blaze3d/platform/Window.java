/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package com.mojang.blaze3d.platform;

/**
 * The game window. Here it has a fixed size of 854x480 pixels shown at GUI scale 2, so screens
 * see 427x240.
 */
public class Window {
    /** Width of the window in pixels. */
    public static final int WIDTH = 854;
    /** Height of the window in pixels. */
    public static final int HEIGHT = 480;
    /** How many pixels one GUI unit takes. */
    public static final int GUI_SCALE = 2;

    /** Width in pixels. */
    public int m_85443_() {
        return WIDTH;
    }

    /** Height in pixels. */
    public int m_85444_() {
        return HEIGHT;
    }

    /** Width in GUI units (427). */
    public int m_85445_() {
        return WIDTH / GUI_SCALE;
    }

    /** Height in GUI units (240). */
    public int m_85446_() {
        return HEIGHT / GUI_SCALE;
    }
}
