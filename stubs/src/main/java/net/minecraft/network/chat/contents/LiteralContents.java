/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/**
 * Contents that are a fixed text.
 *
 * @param text the text
 */
public record LiteralContents(String text) implements ComponentContents {
}
