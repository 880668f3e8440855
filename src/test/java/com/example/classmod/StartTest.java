/*
 * Starts the host for a new player, walks race, side and class selection, then starts again in the
 * same directory to show the choices load back.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host loads the mod, a new player picks race, side and class, a second start keeps them. */
class StartTest {
    @TempDir
    Path runDir;

    @Test
    void firstJoinPicksRaceSideAndClassThatPersistAcrossStarts() throws Exception {
        Game game = Game.start(runDir, "Alice", false);
        String start = game.output();
        // A first start opens race selection and writes the default classes.json.
        assertTrue(start.contains("RaceSelectionScreen"), start);
        assertTrue(Files.exists(runDir.resolve("config/classmod/classes.json")));

        String picked = game.pickRaceSideClass("Elf", "Mage");
        assertTrue(picked.contains("[chat] Class chosen: Mage."), picked);
        game.run("quit");

        Game again = Game.start(runDir, "Alice", false);
        // With the choices saved, no selection screen opens, and the profile shows the class name
        // in capitals.
        assertEquals("none", again.screen());
        assertEquals("mage", again.data().getClassId());
        assertEquals("elf", again.data().getRaceId());
        String profile = again.run("key key.classmod.open_profile", "screen");
        assertTrue(profile.contains("MAGE") && profile.contains("Elf"), profile);
    }
}
