/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The outcome of parsing one command line: what was read, and why it failed if it did. */
public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;
    private final CommandSyntaxException exception;

    public ParseResults(CommandContextBuilder<S> context, StringReader reader, CommandSyntaxException exception) {
        this.context = context;
        this.reader = reader;
        this.exception = exception;
    }

    /** The source, arguments and command found. */
    public CommandContextBuilder<S> getContext() {
        return context;
    }

    /** The reader over the parsed text ({@code getString()} is the whole line). */
    public StringReader getReader() {
        return reader;
    }

    /** Why no command matched the whole line, or null if one did. */
    public CommandSyntaxException getException() {
        return exception;
    }
}
