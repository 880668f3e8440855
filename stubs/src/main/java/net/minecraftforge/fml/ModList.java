/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The loaded mods: those with a "[[mods]]" entry in a META-INF/mods.toml on the classpath, plus
 * the ids listed (comma separated) in the system property "stub.mods" (the launcher's --mods).
 * Display names come from the entries; a mod without one shows its id.
 */
public class ModList {
    private static final Pattern MOD_ENTRY = Pattern.compile(
            "modId\\s*=\\s*\"([^\"]*)\"[^\\[]*?displayName\\s*=\\s*\"([^\"]*)\"");

    private static Map<String, String> names;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        if (names == null) {
            names = displayNames();
        }
        names.forEach((id, name) -> mods.put(id, new ModContainer(id, name)));
        for (String raw : System.getProperty("stub.mods", "").split(",")) {
            String id = raw.trim();
            if (!id.isEmpty()) {
                mods.putIfAbsent(id, new ModContainer(id, id));
            }
        }
    }

    /** The list as it stands now (the system property is read on each call). */
    public static ModList get() {
        return new ModList();
    }

    /** True if a mod with this id is loaded. */
    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    /** The loaded mod with this id, if any. */
    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    private static Map<String, String> displayNames() {
        Map<String, String> names = new LinkedHashMap<>();
        try {
            Enumeration<URL> files = ModList.class.getClassLoader().getResources("META-INF/mods.toml");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    Matcher m = MOD_ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) {
                        names.putIfAbsent(m.group(1), m.group(2));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }
}
