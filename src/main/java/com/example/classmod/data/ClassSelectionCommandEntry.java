/*
 * Holds one command to run when a player picks a class, along with which executor runs it and
 * whether it is elevated. The constructor normalizes the text, so direct construction, fromJson
 * and fromNetwork all yield single-line text with no leading slash and at most MAX_COMMAND_LENGTH
 * characters. execute builds a command source for the player and dispatches the stored text
 * through the server. The JSON and network methods carry all three fields.
 */
package com.example.classmod.data;

import com.google.gson.JsonObject;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Optional command executed when a player selects a class.
 */
public class ClassSelectionCommandEntry {
    public enum Executor {
        SERVER,
        PLAYER
    }

    private static final int MAX_COMMAND_LENGTH = 1024;

    private final String command;
    private final Executor executor;
    private final boolean elevated;

    /**
     * The one-argument form runs as SERVER with elevation on.
     */
    public ClassSelectionCommandEntry(String command) {
        this(command, Executor.SERVER, true);
    }

    public ClassSelectionCommandEntry(String command, Executor executor, boolean elevated) {
        this.command = normalizeCommand(command);
        this.executor = executor == null ? Executor.SERVER : executor;
        this.elevated = elevated;
    }

    public String getCommand() {
        return command;
    }

    public Executor getExecutor() {
        return executor;
    }

    public boolean isElevated() {
        return elevated;
    }

    public boolean isEmpty() {
        return command.isBlank();
    }

    public void execute(ServerPlayer player) {
        // Does nothing for a null player, a player without a server reference, or blank text.
        if (player == null || player.f_8924_ == null || command.isBlank()) {
            return;
        }

        // The switch covers both Executor values, so source is always assigned. SERVER builds its
        // source from the server reference checked above, and PLAYER builds it from the player.
        CommandSourceStack source = switch (executor) {
            case SERVER -> player.f_8924_.m_129893_()
                .m_81327_(player.m_284548_())
                .m_81348_(player.m_20182_())
                .m_81329_(player)
                .m_81324_();
            case PLAYER -> player.m_20203_().m_81324_();
        };

        // Elevation is applied after the source is chosen, so it affects either executor.
        if (elevated) {
            source = source.m_81325_(4);
        }

        player.f_8924_.m_129892_().m_230957_(source, command);
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("command", command);
        o.addProperty("executor", executor.name().toLowerCase());
        o.addProperty("elevated", elevated);
        return o;
    }

    public static ClassSelectionCommandEntry fromJson(JsonObject json) {
        String command = json.has("command") ? json.get("command").getAsString() : "";
        Executor executor = Executor.SERVER;

        if (json.has("executor")) {
            String raw = json.get("executor").getAsString();
            if ("player".equalsIgnoreCase(raw)) {
                executor = Executor.PLAYER;
            } else if ("server".equalsIgnoreCase(raw)) {
                executor = Executor.SERVER;
            }
        }

        // A missing elevated field defaults to true, matching the one-argument constructor. An
        // unrecognized executor string leaves SERVER in place.
        boolean elevated = !json.has("elevated") || json.get("elevated").getAsBoolean();
        return new ClassSelectionCommandEntry(command, executor, elevated);
    }

    public void toNetwork(FriendlyByteBuf buf) {
        // The text is written with the same length cap the constructor enforces, so a normalized
        // command always fits. fromNetwork reads command, executor and elevated in this order.
        buf.m_130072_(command, MAX_COMMAND_LENGTH);
        buf.m_130068_(executor);
        buf.writeBoolean(elevated);
    }

    public static ClassSelectionCommandEntry fromNetwork(FriendlyByteBuf buf) {
        String command = buf.m_130136_(MAX_COMMAND_LENGTH);
        Executor executor = buf.m_130066_(Executor.class);
        boolean elevated = buf.readBoolean();
        return new ClassSelectionCommandEntry(command, executor, elevated);
    }

    private static String normalizeCommand(String raw) {
        if (raw == null) {
            return "";
        }
        // Carriage returns, newlines and NUL become spaces, so the command stays on one line; e.g.
        // "/give @s bread\n" becomes "give @s bread". Truncation to MAX_COMMAND_LENGTH happens
        // after the slash is removed, followed by another trim.
        String cmd = raw.replace('\r', ' ').replace('\n', ' ').replace('\0', ' ').trim();
        if (cmd.startsWith("/")) {
            cmd = cmd.substring(1).trim();
        }
        return cmd.length() > MAX_COMMAND_LENGTH ? cmd.substring(0, MAX_COMMAND_LENGTH).trim() : cmd;
    }
}
