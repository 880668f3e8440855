/*
 * Drives a moderator through the panel opened by the moderator key, acting on a second online
 * player, Bob, and checks both the printed chat and output lines and Bob's live server state. Each
 * test starts from moderatorWithBob, which leaves Bob joined and selected, so panel buttons act on
 * him without further picking. Steps are chained in one host run: the ban steps rely on Bob
 * rejoining after the unban, and the inspect test refreshes the screen after each server change so
 * the list shows current counts.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;

/** Moderator actions on the moderator panel (key M) and inspecting a player. */
class ModeratorTest {
    @TempDir
    Path runDir;

    @Test
    void moderatorTeleportsGivesEffectBansUnbansAndKicks() throws Exception {
        Game game = moderatorWithBob(runDir);
        // Teleport here puts Bob at the moderator's spot set by move, so the coordinate read below
        // must match the 20 given here.
        game.run("move 10 64 20");
        assertTrue(game.click("Teleport here").contains("[chat] Teleported Bob to you"));
        assertEquals(20.0, bob(game).m_20189_());

        game.click("Give effect");
        game.clickText("Haste  [minecraft:haste]");
        // The test expects field 0 in seconds and field 1 as the amplifier: 60 s becomes 1200
        // ticks at 20 ticks per second, and the typed 1 is stored unchanged.
        game.run("type 0 60", "type 1 1");
        assertTrue(game.click("Give").contains("Applied effect to Bob"));
        var effect = bob(game).m_21220_().iterator().next();
        assertEquals(1200, effect.m_19557_());
        assertEquals(1, effect.m_19564_());

        // Field 1 holds the ban reason and field 2 the length in minutes; the refusal on rejoin
        // repeats the reason.
        game.run("type 1 griefing", "type 2 5");
        assertTrue(game.click("Ban").contains("Banned Bob for 5 min"));
        assertTrue(game.run("join Bob").contains("Bob refused: You are banned from this server.\nReason: griefing"));
        assertTrue(game.click("Unban").contains("[chat] Unbanned Bob"));
        assertTrue(game.run("join Bob").contains("[server] Bob joined"));

        // After the kick, looking Bob up by name finds nobody, so bob returns null.
        assertTrue(game.click("Kick").contains("[chat] Kicked Bob"));
        assertNull(bob(game));
    }

    @Test
    void ipBanRefusesTheAddressUntilLiftedAndOtherActionsOnAnAbsentPlayerReport(@TempDir Path otherDir) throws Exception {
        Game game = moderatorWithBob(runDir);
        assertTrue(game.click("Ban IP").contains("Banned IP of Bob permanently"));
        assertTrue(game.run("join Bob").contains("Bob refused: Your IP address is banned"));
        // Bob is gone but still listed: ban and teleport tell the moderator so; unban IP lifts the ban.
        assertTrue(game.click("Ban").contains("Player Bob not online."));
        assertTrue(game.click("Teleport here").contains("Player Bob not online."));
        assertTrue(game.click("Unban IP").contains("[chat] Unbanned IP of Bob"));
        assertTrue(game.run("join Bob").contains("[server] Bob joined"));

        // Eve runs in her own directory and is not an op, so the moderator key opens nothing and
        // the screen stays none.
        Game user = Game.start(otherDir, "Eve", false);
        user.setUp("Human", "Warrior");
        user.run("key key.classmod.open_moderator_gui");
        assertEquals("none", user.screen());
    }

    @Test
    void inspectShowsEffectsAndInventoryAndTakesAndGivesItems() throws Exception {
        Game game = moderatorWithBob(runDir);
        // Speed for 600 ticks at amplifier 0 shows as level 1 with under a minute left, hence the
        // 0: start of the time shown.
        bob(game).m_7292_(new MobEffectInstance(
                ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.m_135820_("minecraft:speed")), 600, 0));
        game.click("Inspect");
        String shown = game.run("screen");
        assertTrue(shown.contains("Speed 1 - 0:") && shown.contains("No class chosen yet."), shown);

        // Picks the stone entry, sets the count in field 2 to 5, and Give adds five to the stack
        // checked below.
        game.clickText("[minecraft:stone x1]");
        game.run("type 2 5");
        String gave = game.click("Give");
        assertTrue(gave.contains("Gave 5x Stone to Bob"), gave);
        assertEquals(5, bob(game).m_150109_().f_35974_.get(0).m_41613_());
        // The inspect screen only re-reads Bob on its poll, so the entry still reads x1 until
        // refreshed.
        refresh(game);
        game.clickText("[minecraft:stone x5]");
        game.run("type 0 2");
        // Taking 2 of the 5 leaves 3 with Bob and puts a stack of 2 in the moderator's own
        // inventory.
        game.click("Remove");
        assertEquals(3, bob(game).m_150109_().f_35974_.get(0).m_41613_());
        assertTrue(game.player().m_150109_().f_35974_.stream().anyMatch(s -> s.m_41613_() == 2));

        game.clickText("Speed 1 - ");
        game.click("Remove effect");
        assertTrue(bob(game).m_21220_().isEmpty());
        assertTrue(refresh(game).contains("No active effects"));

        // Once Bob leaves, the next poll replaces the view with the not-found message.
        game.run("leave Bob");
        assertTrue(refresh(game).contains("Player not found or offline."));
    }

    /** Starts an op moderator past the first-join screens, with Bob online and selected on the panel. */
    private static Game moderatorWithBob(Path dir) throws Exception {
        // The true flag makes Mod an op, which the panel needs; Eve, started without it, gets no
        // screen.
        Game game = Game.start(dir, "Mod", true);
        game.setUp("Human", "Warrior");
        game.run("join Bob", "key key.classmod.open_moderator_gui");
        game.clickText("Bob");
        return game;
    }

    private static ServerPlayer bob(Game game) {
        // Looks Bob up by name on each call, so callers see his current entity, or null once he
        // has gone.
        return game.launcher.server.m_6846_().m_11255_("Bob");
    }

    /** Waits out the inspect screen's poll (500 ms by the clock) and returns the refreshed screen. */
    private static String refresh(Game game) throws InterruptedException {
        // 550 ms leaves a 50 ms margin over the 500 ms poll, so the ticks that follow find a poll
        // due.
        Thread.sleep(550);
        return game.run("tick", "tick", "screen");
    }
}
