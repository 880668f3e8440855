/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Something that draws itself each frame. */
public interface Renderable {
    /** Draws this with the mouse at (mouseX, mouseY). */
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
