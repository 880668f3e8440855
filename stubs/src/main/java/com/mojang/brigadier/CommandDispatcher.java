/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;

/**
 * The command tree and its parser. A line is read word by word from the root: where a child
 * literal matches the next word only that literal is tried, otherwise each argument child in turn;
 * nodes whose requirement the source fails are skipped. Parts are separated by one space.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR = ' ';

    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    /** Adds a root command, merging it with one of the same name. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    /** Parses a line (without a leading slash) for the source. */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        try {
            return new ParseResults<>(parseNodes(root, reader, context), reader, null);
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(context, reader, e);
        }
    }

    /** Runs a parsed line; throws the parse error, or an error if the line ends where nothing runs. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) {
            throw parse.getException();
        }
        String input = parse.getReader().getString();
        Command<S> command = parse.getContext().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        return command.run(parse.getContext().build(input));
    }

    /**
     * Reads the children of node from the cursor to the end of the line and returns the context of
     * the first path that reads it all; otherwise throws the last failure met.
     */
    private CommandContextBuilder<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context)
            throws CommandSyntaxException {
        CommandSyntaxException error = null;
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            StringReader childReader = new StringReader(reader);
            CommandContextBuilder<S> childContext = context.copy();
            try {
                child.parse(childReader, childContext);
                if (childReader.canRead() && childReader.peek() != ARGUMENT_SEPARATOR) {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            childReader.getString(), childReader.getCursor());
                }
                childContext.withNode(child);
                if (childReader.canRead()) {
                    // A separator must be followed by more input: "login " does not read an empty password.
                    childReader.skip();
                    if (!childReader.canRead()) {
                        throw new CommandSyntaxException("Incorrect argument for command",
                                childReader.getString(), childReader.getCursor());
                    }
                    childContext = parseNodes(child, childReader, childContext);
                }
                reader.setCursor(childReader.getCursor());
                return childContext;
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        if (error != null) {
            throw error;
        }
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command",
                reader.getString(), reader.getCursor());
    }

    /** The literal child named by the next word if there is one, else the argument children. */
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(ARGUMENT_SEPARATOR);
        CommandNode<S> literal = node.getChild(space >= 0 ? rest.substring(0, space) : rest);
        if (literal != null && literal.isLiteral()) {
            return List.of(literal);
        }
        return node.getChildren().stream().filter(child -> !child.isLiteral()).toList();
    }
}
