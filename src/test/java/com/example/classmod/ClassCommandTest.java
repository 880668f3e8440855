/*
 * End-to-end JUnit tests for the /class command, run as an op and as a non-op player. They check
 * the chat replies, the screens that open, the class id and the max-health changes that follow
 * set, reload and reset.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /class commands (skills, moderator, reload, set, reset) typed by a player with and without op. */
class ClassCommandTest {
    @TempDir
    Path runDir;

    @BeforeAll
    static void loadEpicFight() {
        // The property is set before any test starts the game. The skills test needs Epic Fight
        // reported as loaded for its progression screen to open.
        System.setProperty("stub.mods", "epicfight");
    }

    @Test
    void adminSetsResetsAndReloadsClassesAndOpensScreens() throws Exception {
        Game game = Game.start(runDir, "Alice", true);
        game.setUp("Elf", "Mage");
        // Max health with Mage is the baseline the later assertions add to.
        float mageHealth = game.player().getMaxHealth();

        // An unknown class and an offline player are both refused, and the class stays mage.
        String refused = game.run("/class set Alice nosuch", "/class set Nobody warrior");
        assertTrue(refused.contains("[chat] That class is not available."), refused);
        assertTrue(refused.contains("[chat] Player Nobody not online."), refused);
        assertEquals("mage", game.data().getClassId());

        String set = game.run("/class set Alice warrior");
        assertTrue(set.contains("[chat] Set class of Alice to warrior"), set);
        assertEquals("warrior", game.data().getClassId());
        // Warrior ends up 14 above the Mage value. 4 of that is still there after the reset below,
        // and 10 comes from the class amount that the reload changes.
        assertEquals(mageHealth + 4 + 10, game.player().getMaxHealth());

        Path classes = runDir.resolve("config/classmod/classes.json");
        // Only the first "amount": 10.0 is changed to 6.0, and after the reload the Warrior gain
        // drops from 10 to 6.
        Files.writeString(classes, Files.readString(classes).replaceFirst("\"amount\": 10.0", "\"amount\": 6.0"));
        String reloaded = game.run("/class reload");
        assertTrue(reloaded.contains("[chat] Class config reloaded on server"), reloaded);
        assertEquals(mageHealth + 4 + 6, game.player().getMaxHealth());

        String reset = game.run("/class reset Alice");
        // A reset sends the player back to the side step, so the side selection screen opens.
        assertTrue(reset.contains("[chat] Reset class of Alice") && reset.contains("(SideSelectionScreen)"), reset);
        assertEquals("", game.data().getClassId());
        assertEquals("", game.data().getFullName());
        assertEquals(mageHealth + 4, game.player().getMaxHealth());

        game.run("press esc");
        assertTrue(game.run("/class moderator").contains("(ModeratorScreen)"));
    }

    @Test
    void playerWithoutOpOpensOnlySkills() throws Exception {
        Game game = Game.start(runDir, "Bob", false);
        game.pickRaceSideClass("Human", "Mage");
        game.run("press esc");
        // Every admin branch is refused for this player, so nothing opens, nothing is set and the
        // class stays mage.
        String refused = game.run("/class set Bob warrior", "/class reset Bob", "/class moderator", "/class reload");
        assertFalse(refused.contains("[screen]") || refused.contains("Set class"), refused);
        assertEquals("mage", game.data().getClassId());
        assertTrue(game.run("/class skills").contains("(EpicFightProgressionScreen)"));
    }
}
