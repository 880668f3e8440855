/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;

import org.slf4j.Logger;

/** The server's commands: the dispatcher the mods register into, and the runner for typed lines. */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Registers the host's own commands: {@code pardon NAME} and {@code pardon-ip ADDRESS} (permission level 3). */
    public Commands() {
        dispatcher.register(m_82127_("pardon").requires(source -> source.m_6761_(3))
                .then(m_82129_("name", StringArgumentType.word()).executes(context -> {
                    String name = StringArgumentType.getString(context, "name");
                    UserBanList bans = context.getSource().m_81377_().m_6846_().m_11295_();
                    for (UserBanListEntry entry : bans.getEntries()) {
                        if (entry.getUser().getName().equalsIgnoreCase(name)) {
                            bans.remove(entry.getUser().getId());
                            context.getSource().m_288197_(() -> Component.m_237113_("Unbanned " + name), true);
                            return 1;
                        }
                    }
                    context.getSource().m_81352_(Component.m_237113_("Nothing changed. The player isn't banned"));
                    return 0;
                })));
        dispatcher.register(m_82127_("pardon-ip").requires(source -> source.m_6761_(3))
                .then(m_82129_("target", StringArgumentType.word()).executes(context -> {
                    String ip = StringArgumentType.getString(context, "target");
                    if (!context.getSource().m_81377_().m_6846_().m_11299_().remove(ip)) {
                        context.getSource().m_81352_(Component.m_237113_("Nothing changed. That IP isn't banned"));
                        return 0;
                    }
                    context.getSource().m_288197_(() -> Component.m_237113_("Unbanned IP " + ip), true);
                    return 1;
                })));
    }

    /** A literal node builder. */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** An argument node builder. */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** The dispatcher. */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /**
     * Runs a command line (a leading slash is dropped) for the source: parses it, posts Forge's
     * {@link CommandEvent} (a cancelled event stops it), then executes it. Errors are not thrown:
     * they go to the source as a failure message. Returns the command's result, 0 on failure.
     */
    public int m_230957_(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        ParseResults<CommandSourceStack> parse = dispatcher.parse(input, source);
        try {
            CommandEvent event = new CommandEvent(parse);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                return 0;
            }
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", input, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }
}
