package com.example.classmod;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.example.classmod.capability.PlayerClassData;
import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.data.ClassManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.launcher.Launcher;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * One start of the mod through the launcher the README's start command uses, driven by the same
 * input lines a player types there; each call returns what those lines printed.
 */
final class Game {
    final Launcher launcher;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int read;

    private Game(Path runDir, String player, boolean op, boolean dedicated) throws Exception {
        // A real start is a fresh process: classes a previous start in this JVM held must not
        // stand in for the defaults of a new run folder.
        ClassManager.clearClasses();
        launcher = new Launcher(runDir, dedicated, player, op, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        launcher.start();
    }

    /** Starts an integrated server with the player logged in. */
    static Game start(Path runDir, String player, boolean op) throws Exception {
        return new Game(runDir, player, op, false);
    }

    /** Starts a dedicated server (authentication applies) with the player logged in. */
    static Game dedicated(Path runDir, String player, boolean op) throws Exception {
        return new Game(runDir, player, op, true);
    }

    /** Runs the input lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) {
            launcher.handle(line);
        }
        return output();
    }

    /** What was printed since the last call (the start's output first). */
    String output() {
        String all = buffer.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    /** The local player on the server. */
    ServerPlayer player() {
        return launcher.player();
    }

    /** The local player's class, race, side and profile record on the server. */
    PlayerClassData data() {
        return PlayerClassProvider.getPlayerClass(player()).resolve().orElseThrow();
    }

    /** The index of the open screen's first widget whose text contains the label. */
    int widget(String label) {
        var widgets = launcher.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).m_6035_().getString().contains(label)) {
                return i;
            }
        }
        throw new AssertionError("no widget \"" + label + "\" on " + launcher.client.f_91080_);
    }

    /** Clicks the open screen's widget with that label. */
    String click(String label) {
        return run("click " + widget(label));
    }

    /** Clicks the first text drawn on the open screen that contains the label (list rows are drawn, not widgets). */
    String clickText(String label) {
        String screen = run("screen");
        Matcher m = Pattern.compile("\\| (\\d+),(\\d+) [^\\n]*" + Pattern.quote(label)).matcher(screen);
        if (!m.find()) {
            throw new AssertionError("no text " + label + " on " + screen);
        }
        return run("clickat " + (Integer.parseInt(m.group(1)) + 2) + " " + (Integer.parseInt(m.group(2)) + 2));
    }

    /** How many of the item (its registry id) the local player's inventory holds. */
    int count(String item) {
        int n = 0;
        for (ItemStack s : player().m_150109_().f_35974_) {
            n += !s.m_41619_() && String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_())).equals(item) ? s.m_41613_() : 0;
        }
        return n;
    }

    /** The open screen's class name, or "none". */
    String screen() {
        var screen = launcher.client.f_91080_;
        return screen == null ? "none" : screen.getClass().getSimpleName();
    }

    /** Starts with race, side and profile switched off and the op player as a Warrior. */
    static Game warrior(Path runDir, String player) throws Exception {
        Path config = runDir.resolve("config/classmod");
        Files.createDirectories(config);
        for (String module : List.of("races", "sides", "character_profile")) {
            Files.writeString(config.resolve(module + ".json"), "{\"enabled\": false}");
        }
        Game game = start(runDir, player, true);
        game.click("Warrior");
        game.click("Confirm");
        return game;
    }

    /** Types a character profile (name Aria Vale, biography Born in the woods) on the open profile screen. */
    void fillProfile(String age) {
        run("type 0 Aria Vale", "type 1 Calm", "type 2 " + age, "type 3 Tall", "type 4 Born in the woods");
    }

    /** Answers the first-join screens: race, side, class, then a saved profile. */
    Game setUp(String race, String className) {
        pickRaceSideClass(race, className);
        fillProfile("30");
        click("Save profile");
        return this;
    }

    /** Picks race, side and class on the screens that open on first join. */
    String pickRaceSideClass(String race, String className) {
        click(race);
        click("Confirm");
        run("press right");
        click("Confirm");
        click(className);
        return click("Confirm");
    }
}
