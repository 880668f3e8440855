/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package com.mojang.brigadier.exceptions;

/**
 * A command (or other parsed text, such as SNBT) could not be read or run. When the input and the
 * cursor are known, the message ends with the input up to the cursor and "<--[HERE]".
 */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** The message without the position. */
    public String getRawMessage() {
        return super.getMessage();
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return getRawMessage();
        }
        int end = Math.min(cursor, input.length());
        int start = Math.max(0, end - 10);
        return getRawMessage() + " at position " + cursor + ": " + (start > 0 ? "..." : "")
                + input.substring(start, end) + "<--[HERE]";
    }
}
