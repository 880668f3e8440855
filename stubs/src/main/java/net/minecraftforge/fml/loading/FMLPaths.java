/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The game's folders: the game (run) folder and the config folder inside it. */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private static Path gameDir = Path.of(".").toAbsolutePath().normalize();

    /** The folder, created if missing (the game folder is taken as given). */
    public Path get() {
        Path path = this == GAMEDIR ? gameDir : gameDir.resolve("config");
        if (this == CONFIGDIR) {
            try {
                Files.createDirectories(path);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return path;
    }

    /** Host-internal: points the game folder (and so the config folder) at the run folder. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }
}
