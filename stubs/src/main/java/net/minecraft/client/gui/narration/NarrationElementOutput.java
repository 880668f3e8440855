/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.gui.narration;

/** Where a widget writes what the screen reader says about it. Nothing is read aloud here. */
public interface NarrationElementOutput {
}
