/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft;

/**
 * Chat text formats that the mod applies to messages.
 */
public enum ChatFormatting {
    /** Gray text (0xAAAAAA), legacy code {@code §7}. */
    GRAY('7', 0xAAAAAA);

    private final char code;
    private final int color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.color = color;
    }

    /** Host-internal: the RGB text color. */
    public int color() {
        return color;
    }
}
