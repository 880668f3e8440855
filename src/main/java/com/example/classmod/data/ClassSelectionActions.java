package com.example.classmod.data;

import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Runs optional class-selection actions for the player.
 */
public final class ClassSelectionActions {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ClassSelectionActions() {
    }

    /**
     * Null player or class does nothing. The starter kit, when giveStarterKit is set, is handed
     * out before any selection command runs.
     */
    public static void apply(ServerPlayer player, ClassDefinition classDef, boolean giveStarterKit) {
        if (player == null || classDef == null) {
            return;
        }

        if (giveStarterKit) {
            for (StarterKitEntry entry : classDef.getStarterKit()) {
                entry.giveTo(player);
            }
        }

        for (ClassSelectionCommandEntry commandEntry : classDef.getSelectionCommands()) {
            if (commandEntry == null || commandEntry.isEmpty()) {
                continue;
            }
            // Each command failure is logged and skipped, so the remaining commands still run.
            try {
                commandEntry.execute(player);
            } catch (Exception ex) {
                LOGGER.warn("Failed to execute class-selection command '{}' for player '{}': {}",
                    commandEntry.getCommand(),
                    player.m_36316_().getName(),
                    ex.getMessage());
            }
        }
    }
}
