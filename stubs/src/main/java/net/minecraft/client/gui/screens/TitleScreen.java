/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The main menu shown before a world is joined. It has no widgets here. */
public class TitleScreen extends Screen {
    /** Makes the title screen. */
    public TitleScreen() {
        super(Component.m_237113_("Minecraft"));
    }
}
