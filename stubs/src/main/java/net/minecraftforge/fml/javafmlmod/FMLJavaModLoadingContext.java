/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.fml.javafmlmod;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.config.ModConfig;

/**
 * The loading context of the one mod being loaded: its mod bus and its registered configs.
 */
public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final String modId;
    private final EventBus modEventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    private FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
        this.modEventBus = new EventBus(modId);
    }

    /** The context of the mod being loaded (none before the host begins loading one). */
    public static FMLJavaModLoadingContext get() {
        return current;
    }

    /** Host-internal: starts a fresh context (new, empty mod bus, no configs) for the given mod. */
    public static FMLJavaModLoadingContext begin(String modId) {
        current = new FMLJavaModLoadingContext(modId);
        return current;
    }

    /** The mod's own bus, on which loading events are posted. */
    public EventBus getModEventBus() {
        return modEventBus;
    }

    /**
     * Registers a config: it is read at once from the config folder (file
     * "&lt;modid&gt;-&lt;type&gt;.toml"), and the file is written back with defaults for missing
     * or invalid values.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        ModConfig config = new ModConfig(type, spec, modId);
        configs.add(config);
        config.load();
    }
}
