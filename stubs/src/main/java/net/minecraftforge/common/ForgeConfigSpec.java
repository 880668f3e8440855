/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * A config's layout: named values in sections, each with a default, an optional range or element
 * check, and comment lines. The file form is one "key = value" line per value under "[section]"
 * headers, values written as JSON literals (true, 3, 1.5, "text", ["a", "b"]), "#" lines as
 * comments. A value missing from the file or failing its check reads as its default.
 */
public class ForgeConfigSpec {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final List<ConfigValue<?>> values;
    private final Map<String, List<String>> sectionComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<String, List<String>> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = new LinkedHashMap<>(sectionComments);
    }

    /**
     * Host-internal: sets every value from the file text, back to its default where the text has
     * no valid value.
     */
    public void read(String text) {
        Map<String, ConfigValue<?>> byPath = new LinkedHashMap<>();
        for (ConfigValue<?> value : values) {
            value.value = null;
            byPath.put(String.join(".", value.path), value);
        }
        String section = "";
        for (String raw : text.split("\\R")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            ConfigValue<?> target = byPath.get(section.isEmpty() ? key : section + "." + key);
            if (target == null) {
                continue;
            }
            try {
                target.value = target.reader.apply(JsonParser.parseString(line.substring(eq + 1).trim()));
            } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
                target.value = null;
            }
        }
    }

    /** Host-internal: the file text for the current values, with comments. */
    public String write() {
        List<String> order = new ArrayList<>();
        order.add("");
        for (ConfigValue<?> value : values) {
            String section = value.section();
            if (!order.contains(section)) {
                order.add(section);
            }
        }
        StringBuilder out = new StringBuilder();
        for (String section : order) {
            if (!section.isEmpty()) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                for (String comment : sectionComments.getOrDefault(section, List.of())) {
                    out.append("# ").append(comment).append('\n');
                }
                out.append('[').append(section).append("]\n");
            }
            for (ConfigValue<?> value : values) {
                if (!value.section().equals(section)) {
                    continue;
                }
                for (String comment : value.comments) {
                    out.append("# ").append(comment).append('\n');
                }
                out.append(value.path.get(value.path.size() - 1)).append(" = ")
                        .append(GSON.toJson(value.get())).append('\n');
            }
        }
        return out.toString();
    }

    /** Collects defines, comments and sections in order, then builds the spec. */
    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, List<String>> sectionComments = new LinkedHashMap<>();

        /** Adds a comment line for the next define or push. */
        public Builder comment(String line) {
            comment.add(line);
            return this;
        }

        /** Opens a section; later defines go into it until the matching pop. */
        public Builder push(String section) {
            path.add(section);
            if (!comment.isEmpty()) {
                sectionComments.put(String.join(".", path), takeComment());
            }
            return this;
        }

        /** Closes the innermost open section. */
        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("pop() without an open section");
            }
            path.remove(path.size() - 1);
            return this;
        }

        /** A true/false value. */
        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(fullPath(name), defaultValue, takeComment()));
        }

        /** A value of the default's type (for example a string). */
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            Function<JsonElement, Object> reader = element -> {
                if (type == String.class) {
                    return element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                            ? element.getAsString() : null;
                }
                return GSON.fromJson(element, type);
            };
            return add(new ConfigValue<>(fullPath(name), defaultValue, takeComment(), reader));
        }

        /** A whole number within min..max. */
        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(name), defaultValue, takeComment(), min, max));
        }

        /** A decimal number within min..max. */
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(name), defaultValue, takeComment(), min, max));
        }

        /**
         * A list whose elements must each pass the validator; an empty list is valid. A list with
         * a failing element reads as the default.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> name,
                List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            List<String> full = new ArrayList<>(path);
            full.addAll(name);
            Function<JsonElement, Object> reader = element -> {
                if (!element.isJsonArray()) {
                    return null;
                }
                List<Object> list = new ArrayList<>();
                for (JsonElement item : element.getAsJsonArray()) {
                    Object plain = item.isJsonPrimitive() && item.getAsJsonPrimitive().isString()
                            ? item.getAsString() : GSON.fromJson(item, Object.class);
                    if (!elementValidator.test(plain)) {
                        return null;
                    }
                    list.add(plain);
                }
                return List.copyOf(list);
            };
            return add(new ConfigValue<>(full, defaultValue, takeComment(), reader));
        }

        /** Builds the spec; every push must have been popped. */
        public ForgeConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Unclosed config sections: " + path);
            }
            return new ForgeConfigSpec(values, sectionComments);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> fullPath(String name) {
            List<String> full = new ArrayList<>(path);
            full.addAll(List.of(name.split("\\.")));
            return full;
        }

        private List<String> takeComment() {
            List<String> taken = List.copyOf(comment);
            comment.clear();
            return taken;
        }
    }

    /** One config value: its path, default and current value (the default until read). */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final List<String> comments;
        private final Function<JsonElement, Object> reader;
        private Object value;

        ConfigValue(List<String> path, T defaultValue, List<String> comments, Function<JsonElement, Object> reader) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.comments = comments;
            this.reader = reader;
        }

        /** The current value, or the default if none was read. */
        @SuppressWarnings("unchecked")
        public T get() {
            return value == null ? defaultValue : (T) value;
        }

        private String section() {
            return String.join(".", path.subList(0, path.size() - 1));
        }
    }

    /** A true/false config value. */
    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, List<String> comments) {
            super(path, defaultValue, comments, element -> element.isJsonPrimitive()
                    && element.getAsJsonPrimitive().isBoolean() ? element.getAsBoolean() : null);
        }
    }

    /** A whole-number config value within a range. */
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, List<String> comments, int min, int max) {
            super(path, defaultValue, comments, element -> {
                BigDecimal number = number(element);
                if (number == null || number.stripTrailingZeros().scale() > 0
                        || number.compareTo(BigDecimal.valueOf(min)) < 0 || number.compareTo(BigDecimal.valueOf(max)) > 0) {
                    return null;
                }
                return number.intValueExact();
            });
        }
    }

    /** A decimal config value within a range. */
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, List<String> comments, double min, double max) {
            super(path, defaultValue, comments, element -> {
                BigDecimal number = number(element);
                if (number == null || number.doubleValue() < min || number.doubleValue() > max) {
                    return null;
                }
                return number.doubleValue();
            });
        }
    }

    private static BigDecimal number(JsonElement element) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        return primitive.getAsBigDecimal();
    }
}
