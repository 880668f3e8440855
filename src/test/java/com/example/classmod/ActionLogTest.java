/*
 * End-to-end JUnit tests that drive the scripted Game harness and then read
 * PlayerActionLogManager. They check which player actions get logged, how often a move is logged,
 * and the moderator screen's text search and action filter.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.example.classmod.data.PlayerActionLogManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server logs a player's actions and a moderator views and filters them on the action log screen. */
class ActionLogTest {
    @TempDir
    Path runDir;

    @Test
    void serverLogsMovesBlocksItemUseAndInteractions() throws Exception {
        // Each useon logs an INTERACT_BLOCK for the clicked block and a PLACE_BLOCK one block
        // above it. Clicking 2 0 2 places a plank at 2 1 2, and clicking that plank places one at
        // 2 2 2. A break also logs the name of the held item.
        Game game = Game.warrior(runDir, "Lou");
        game.run("hold minecraft:oak_planks 4", "useon 2 0 2", "useon 2 1 2", "break 2 1 2",
                "hold minecraft:bread", "use", "interact minecraft:cow", "move 10 64 10", "tick 100");
        assertEquals(List.of("INTERACT_BLOCK Air @ 2 0 2", "PLACE_BLOCK minecraft:oak_planks @ 2 1 2",
                "INTERACT_BLOCK Oak Planks @ 2 1 2", "PLACE_BLOCK minecraft:oak_planks @ 2 2 2",
                "BREAK_BLOCK minecraft:oak_planks @ 2 1 2 with Oak Planks", "USE_ITEM minecraft:bread (MAIN_HAND)",
                "INTERACT_ENTITY cow", "MOVE x=10 y=64 z=10"), log("Lou"));

        // A move is logged at most once in 100 ticks, and standing still logs nothing.
        game.run("move 20 64 20", "tick 50");
        // The second move comes only 50 ticks after the first one was logged, so the count stays
        // at 8.
        assertEquals(8, log("Lou").size());
        game.run("tick 50");
        // Once 100 ticks have passed since the last logged move, the pending move appears as entry
        // 8.
        assertEquals("MOVE x=20 y=64 z=20", log("Lou").get(8));
        game.run("tick 150");
        // The player does not move during these 150 ticks, so no new entry is added.
        assertEquals(9, log("Lou").size());
    }

    @Test
    void moderatorViewsAndFiltersTheLog() throws Exception {
        Game game = Game.warrior(runDir, "Max");
        game.run("hold minecraft:oak_planks 2", "useon 4 0 4", "break 4 1 4", "hold minecraft:apple", "use");
        game.run("key key.classmod.open_moderator_gui");
        game.click("Action Log");
        assertEquals("PlayerActionLogScreen", game.screen());
        String all = game.run("screen");
        assertTrue(all.contains("max") && all.contains("minecraft:apple (main hand)")
                && all.contains("minecraft:oak_planks • Position: 4 1 4"), all);

        // An upper-case query with a trailing space still matches "minecraft:apple", which shows
        // the search ignores case and spaces around the term.
        String search = game.run("type 0 APPLE ", "screen");
        assertTrue(search.contains("minecraft:apple (main hand)") && !search.contains("Position: 4 1 4"), search);

        game.run("type 0");
        // One click moves the action filter from All to Break block.
        game.click("Action: All");
        String breaks = game.run("screen");
        assertTrue(breaks.contains("Action: Break block") && breaks.contains("Position: 4 1 4"), breaks);
        assertFalse(breaks.contains("minecraft:apple") || breaks.contains("Place block"), breaks);
    }

    /**
     * The window of 5000 recent entries is far more than a test produces, so filtering by player
     * name gives that player's whole log as "ACTION details" strings.
     */
    private static List<String> log(String player) {
        return PlayerActionLogManager.recent(5000).stream().filter(e -> e.playerName().equals(player))
                .map(e -> e.action() + " " + e.details()).toList();
    }
}
