/* Stand-in for the Epic Fight mod's /epicfight command (outside code that can't be had): it only prints what it was told. */
package net.minecraftforge.launcher;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.stream.Collectors;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** The {@code /epicfight ...} command the launcher registers when Epic Fight is reported loaded. */
final class EpicFightCommand {
    private EpicFightCommand() {
    }

    /**
     * Registers {@code epicfight <words>} (permission level 2): prints
     * {@code [epicfight] NAME: words} for the source's player, the {@code @s} target left out.
     */
    static void register(CommandDispatcher<CommandSourceStack> dispatcher, PrintStream out) {
        dispatcher.register(Commands.m_82127_("epicfight").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("words", StringArgumentType.greedyString()).executes(context -> {
                    String words = Arrays.stream(StringArgumentType.getString(context, "words").split(" "))
                            .filter(word -> !word.equals("@s")).collect(Collectors.joining(" "));
                    out.println("[epicfight] " + context.getSource().m_81375_().m_36316_().getName() + ": " + words);
                    return 1;
                })));
    }
}
