/*
 * Plays a non-op player, Alice, through picking a class and filling the character profile, then
 * checks what the pick applied: attributes, starter items, configured commands and saved profile
 * fields. A second test sends a class change request from Alice to an op, who denies it after a
 * restart, so requests outlive the host run. A third checks the saved choices against death, a
 * respawn without death and a fresh start. admin and value are shared with
 * StarterKitAndReloadTest.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.classmod.capability.PlayerClassProvider;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Class pick effects, profile form, own profile, class change requests, persistence. */
class PlayerTest {
    @TempDir
    Path runDir;

    @Test
    void pickAppliesAttributesKitAndCommandsThenProfileIsSavedAndShown() throws Exception {
        // A first run writes the default classes.json, which is edited before the next start reads
        // it.
        Game.start(runDir, "Alice", false).run("quit");
        Path classes = runDir.resolve("config/classmod/classes.json");
        // Only the first empty selectionCommands list is replaced, with three commands: an unknown
        // /class subcommand and two player-run moderator commands, one marked not elevated.
        Files.writeString(classes, Files.readString(classes).replaceFirst("\"selectionCommands\": \\[\\]",
                "\"selectionCommands\": [{\"command\": \"/class nosuch\"},"
                        + " {\"command\": \"class moderator\", \"executor\": \"player\", \"elevated\": false},"
                        + " {\"command\": \"class moderator\", \"executor\": \"player\"}]"));
        Game game = Game.start(runDir, "Alice", false);
        String picked = game.pickRaceSideClass("Elf", "Warrior");
        assertTrue(picked.contains("[chat] Class chosen: Warrior."), picked);
        // Splitting on the screen name and subtracting 1 counts its occurrences: exactly one of
        // the two moderator commands opens the panel for non-op Alice, and the failing first
        // command does not stop the later ones.
        assertEquals(1, picked.split("\\(ModeratorScreen\\)", -1).length - 1, picked);
        // 20 base health plus the Warrior's +10 that the profile lists.
        assertEquals(30.0, value(game, "minecraft:generic.max_health"));
        assertEquals(1, game.count("minecraft:iron_sword"));
        assertEquals(16, game.count("minecraft:bread"));

        assertEquals("CharacterProfileSetupScreen", game.screen());
        // With 130 the Save button stays inactive; retyping field 2 as 42 enables it, and 42 is
        // the age then saved.
        game.fillProfile("130");
        assertFalse(game.launcher.widgets().get(game.widget("Save profile")).f_93623_);
        game.run("type 2 42");
        assertTrue(game.click("Save profile").contains("[chat] Your character profile was saved."));
        assertEquals("Aria Vale", game.data().getFullName());
        assertEquals(42, game.data().getAge());

        String profile = game.run("key key.classmod.open_profile", "screen");
        for (String text : new String[] {"WARRIOR", "Max Health +10", "Aria Vale", "282,102 42", "Elf", "Born in the woods", "[minecraft:bread x16]"}) {
            assertTrue(profile.contains(text), text + " in " + profile);
        }
        // With a class already chosen, the class key refuses in chat and opens no screen.
        String again = game.run("press esc", "key key.classmod.open_class_gui");
        assertTrue(again.contains("[chat] You cannot change your class right now."), again);
        assertEquals("none", game.screen());
    }

    @Test
    void changeRequestNotifiesAdminsAndADenialKeepsTheClass() throws Exception {
        Game alice = Game.start(runDir, "Alice", false);
        alice.setUp("Elf", "Warrior");
        // join Boss op brings an op online to receive the notice; field 0 of the request form
        // holds the reason.
        alice.run("join Boss op", "key key.classmod.request_class_change", "type 0 I want magic");
        String sent = alice.click("Send request");
        assertTrue(sent.contains("[chat] Your class change request was sent to the administrators."), sent);
        assertTrue(sent.contains("[chat to Boss] Alice asked to change class."), sent);
        // Submitting again while the first request waits is refused.
        String twice = alice.run("key key.classmod.request_class_change", "type 0 again", "click 1");
        assertTrue(twice.contains("[chat] You already have a class change request waiting."), twice);
        alice.run("quit");

        // Boss starts in the same directory after Alice's host quit, so the request he lists was
        // kept on disk.
        Game boss = admin(runDir);
        String list = boss.run("key key.classmod.open_requests_gui", "screen");
        assertTrue(list.contains("Alice") && list.contains("I want magic"), list);
        String denied = boss.click("Deny");
        assertTrue(denied.contains("[chat to Alice] Your class change request was denied."), denied);
        assertTrue(denied.contains("[chat] You denied the class change for Alice."), denied);
        assertFalse(boss.run("screen").contains("I want magic"));
        var target = boss.launcher.server.m_6846_().m_11255_("Alice");
        // The class held in Alice's capability is still warrior after the denial.
        assertEquals("warrior", PlayerClassProvider.getPlayerClass(target)
                .resolve().orElseThrow().getClassId());
    }

    @Test
    void classRaceSideAndProfileSurviveDeathLeavingTheEndAndRelog() throws Exception {
        Game game = Game.start(runDir, "Alice", false);
        game.setUp("Dwarf", "Tank");
        // The side is not chosen by name here, so its saved value is captured for the later
        // checks.
        String side = game.data().getSideId();
        assertFalse(side.isBlank());

        // Death replaces the player entity, so class, race, side, profile and health must carry
        // over to the new one.
        game.run("die");
        assertSaved(game, side);
        // The host's return from the End: a new player entity, with no death.
        game.launcher.server.respawn(game.player(), false);
        assertSaved(game, side);
        game.run("quit");
        Game again = Game.start(runDir, "Alice", false);
        // No first-join screen opens on the later start because the saved choices loaded.
        assertEquals("none", again.screen());
        assertSaved(again, side);
    }

    /**
     * Profile values match the ones setUp fills in; 40 health is 20 base plus the Tank bonus,
     * checking the bonus is applied again to each new entity.
     */
    private static void assertSaved(Game game, String side) {
        assertEquals("tank", game.data().getClassId());
        assertEquals("dwarf", game.data().getRaceId());
        assertEquals(side, game.data().getSideId());
        assertEquals("Aria Vale", game.data().getFullName());
        assertEquals("Born in the woods", game.data().getShortBiography());
        assertEquals(40.0, value(game, "minecraft:generic.max_health"));
    }

    /** Starts Boss as an op with the first-join screens answered and Alice online. */
    static Game admin(Path runDir) throws Exception {
        // The true flag makes Boss an op, which the requests screen and approval need.
        Game boss = Game.start(runDir, "Boss", true);
        boss.setUp("Human", "Mage");
        boss.run("join Alice");
        boss.output();
        return boss;
    }

    static double value(Game game, String attribute) {
        // Looks the attribute up by registry name and returns the player's current value for it.
        return game.player().m_21051_(ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.m_135820_(attribute))).getValue();
    }
}
