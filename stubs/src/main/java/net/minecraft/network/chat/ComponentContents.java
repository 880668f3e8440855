/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.network.chat;

/**
 * What a component says on its own, before its style and appended siblings: a literal text or a
 * translation key with arguments.
 */
public interface ComponentContents {
    /** Host-internal: the plain text, with translations resolved. */
    String text();
}
