/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

/** A registered config: its kind, its spec and the file that backs it in the config folder. */
public class ModConfig {
    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    /** Creates the config named "&lt;modid&gt;-&lt;type&gt;.toml". */
    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /** The file under FMLPaths.CONFIGDIR. */
    public Path getFullPath() {
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }

    /** Reads the file if it exists (values back to defaults first), then writes the corrected file. */
    public void load() {
        Path path = getFullPath();
        try {
            String text = Files.exists(path) ? Files.readString(path, StandardCharsets.UTF_8) : "";
            spec.read(text);
            save();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read config " + path, e);
        }
    }

    /** Writes the current values to the file. */
    public void save() {
        Path path = getFullPath();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, spec.write(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write config " + path, e);
        }
    }

    /** Which config a mod registers: shared by both sides, client only, or server only. */
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
