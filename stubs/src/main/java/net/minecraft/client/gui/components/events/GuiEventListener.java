/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.gui.components.events;

/**
 * Something on a screen that takes mouse and keyboard input. Each handler returns whether it used
 * the input; by default nothing is used.
 */
public interface GuiEventListener {
    /** A mouse button was pressed at (mouseX, mouseY) (0 is the left button). */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** The mouse wheel turned by delta at (mouseX, mouseY). */
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** A key was pressed (GLFW key code). */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** A character was typed. */
    default boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    /** Whether (mouseX, mouseY) lies on this element. */
    default boolean m_5953_(double mouseX, double mouseY) {
        return false;
    }

    /** Gives or takes keyboard focus. */
    void m_93692_(boolean focused);

    /** Whether this element has keyboard focus. */
    boolean m_93696_();
}
