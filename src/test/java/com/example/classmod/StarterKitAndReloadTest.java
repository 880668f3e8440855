package com.example.classmod;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.classmod.data.ClassManager;

class StarterKitAndReloadTest {
    @TempDir
    Path runDir;

    @Test
    void scratch() throws Exception {
        Game game = Game.start(runDir, "Boss", true);
        game.pickRaceSideClass("Elf", "Warrior");
        game.run("type 0 A", "type 1 B", "type 2 30", "type 3 C", "type 4 D", "click 5", "key key.classmod.open_admin_gui", "type 6 Knight", "tick 5");
        Path file = runDir.resolve("config/classmod/classes.json");
        Files.writeString(file, Files.readString(file).replace("\"Warrior\"", "\"Berserker\""));
        System.out.println(game.run("click 9", "click 0"));
        System.out.println("manager: " + ClassManager.getClass("warrior").get().getDisplayName());
        System.out.println(game.run("tick 5", "screen"));
        System.out.println("manager: " + ClassManager.getClass("warrior").get().getDisplayName());
    }
}
