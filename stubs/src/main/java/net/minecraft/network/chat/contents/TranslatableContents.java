/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * Contents that show the translation of a key, filling {@code %s} (next argument), {@code %1$s}
 * (argument by position) and {@code %%}. Translations come from every
 * {@code assets/<namespace>/lang/en_us.json} on the class path; a key without one shows as itself.
 */
public final class TranslatableContents implements ComponentContents {
    private static Map<String, String> translations;

    private final String key;
    private final Object[] args;

    /** Host-internal: contents for {@code key} with the format arguments {@code args}. */
    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args == null ? new Object[0] : args.clone();
    }

    /** The translation key. */
    public String m_237508_() {
        return key;
    }

    @Override
    public String text() {
        return format(translate(key), args);
    }

    /** Host-internal: the translation of {@code key}, or the key itself when there is none. */
    public static String translate(String key) {
        return translations().getOrDefault(key, key);
    }

    /**
     * Fills the placeholders of {@code pattern}. A placeholder naming an argument that does not
     * exist is left as written.
     */
    private static String format(String pattern, Object[] args) {
        // Where a placeholder names an argument that does not exist, or a % is followed by
        // anything but %, s or digits then $s, this stub copies that placeholder as written and
        // still fills the others. The game instead treats the whole pattern as badly formed and
        // shows the translated text with no placeholders filled.
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i += 2;
                continue;
            }
            if (pattern.charAt(i + 1) == 's') {
                out.append(next < args.length ? argText(args[next]) : "%s");
                next++;
                i += 2;
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) {
                j++;
            }
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                int index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                out.append(index >= 0 && index < args.length ? argText(args[index]) : pattern.substring(i, j + 2));
                i = j + 2;
                continue;
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            Map<String, String> loaded = new HashMap<>();
            ClassLoader loader = TranslatableContents.class.getClassLoader();
            for (String namespace : namespaces(loader)) {
                try {
                    Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                    for (URL file : Collections.list(files)) {
                        readLangFile(file, loaded);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot list lang files of " + namespace, e);
                }
            }
            translations = loaded;
        }
        return translations;
    }

    private static void readLangFile(URL file, Map<String, String> into) throws IOException {
        try (InputStream in = file.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                into.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }

    /** The names of the folders under {@code assets/} in every class path root. */
    private static TreeSet<String> namespaces(ClassLoader loader) {
        TreeSet<String> names = new TreeSet<>();
        try {
            for (URL root : Collections.list(loader.getResources("assets"))) {
                if ("file".equals(root.getProtocol())) {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                        dirs.filter(Files::isDirectory).forEach(dir -> names.add(dir.getFileName().toString()));
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    URLConnection connection = root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            String[] parts = entry.getName().split("/");
                            if (parts.length >= 2 && parts[0].equals("assets") && !parts[1].isEmpty()) {
                                names.add(parts[1]);
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the assets on the class path", e);
        }
        return names;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TranslatableContents t && key.equals(t.key) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
