/*
 * Scans every .java file under src/main/java for translation keys and checks each against the
 * English lang file. Two patterns find the keys: a literal key passed to either of the two methods
 * that CALL matches, and quoted key-mapping names that start with key.classmod or
 * key.categories.classmod. For the method ending in 0 the arguments counted in the source must
 * equal the % placeholders in the English text. Keys with no entry are collected and reported
 * together at the end.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** Every translation key the code passes has an English entry with its arguments. */
class LangTest {
    /**
     * Group 1 tells the two methods apart, group 2 is the literal key, and group 3 matches a +
     * after the literal, which marks a key built by joining strings.
     */
    private static final Pattern CALL = Pattern.compile("m_23711(0|5)_\\(\\s*\"([^\"]+)\"(\\s*\\+)?");
    private static final Pattern KEY_MAPPING = Pattern.compile("\"(key\\.(?:classmod|categories\\.classmod)[A-Za-z0-9_.]*)\"");

    @Test
    void everyKeyTheCodeUsesHasAnEntryWithItsArguments() throws IOException {
        JsonObject lang;
        try (var reader = Files.newBufferedReader(Path.of("src/main/resources/assets/classmod/lang/en_us.json"))) {
            lang = JsonParser.parseReader(reader).getAsJsonObject();
        }
        List<String> missing = new ArrayList<>();
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).toList();
        }
        for (Path file : sources) {
            String src = Files.readString(file);
            Matcher call = CALL.matcher(src);
            while (call.find()) {
                String key = call.group(2);
                // A joined key cannot be looked up, and keys outside the classmod. and key.
                // prefixes are left out, so both are skipped.
                if (call.group(3) != null || !key.startsWith("classmod.") && !key.startsWith("key.")) {
                    continue;
                }
                if (!lang.has(key)) {
                    missing.add(file.getFileName() + ": " + key);
                } else if (call.group(1).equals("0")) {
                    int args = countArguments(src, call.end());
                    // Escaped %% is dropped first; a limit of -1 keeps trailing empty parts, so
                    // "Hit %s for %s" splits into 3 parts, which gives 2.
                    int placeholders = lang.get(key).getAsString().replace("%%", "").split("%", -1).length - 1;
                    assertEquals(args, placeholders, file.getFileName() + ": " + key);
                }
            }
            Matcher mapping = KEY_MAPPING.matcher(src);
            while (mapping.find()) {
                if (!lang.has(mapping.group(1))) {
                    missing.add(file.getFileName() + ": " + mapping.group(1));
                }
            }
        }
        assertTrue(missing.isEmpty(), "keys without an entry: " + missing);
    }

    /** The arguments after the key: the elements of a {@code new Object[]{...}} or the varargs. */
    private static int countArguments(String src, int from) {
        // Works for both forms: ("k", a, b) gives 2 from the two top-level commas, ("k", new
        // Object[]{a, b}) gives 1 comma + 1 = 2, and ("k") or an empty {} gives 0.
        int start = skipComma(src, from);
        boolean array = src.startsWith("new Object[]", start);
        int depth = 0;
        int count = 0;
        // The array form counts from just inside its opening brace; the varargs form counts from
        // right after the key, so each comma there comes before one argument.
        for (int i = array ? src.indexOf('{', start) + 1 : from; i < src.length(); i++) {
            char c = src.charAt(i);
            // A string literal is skipped whole, so commas and brackets inside it are not counted;
            // a quote after a backslash is escaped, and the search goes on past it.
            if (c == '"') {
                do {
                    i = src.indexOf('"', i + 1);
                } while (src.charAt(i - 1) == '\\');
            } else if (c == '(' || c == '{' || c == '[') {
                depth++;
            } else if (c == ')' || c == '}' || c == ']') {
                // The decrement happens after the test, so a closer met at depth 0 is the one that
                // ends the argument list.
                if (depth-- == 0) {
                    // An empty array body counts 0; otherwise the last element has no comma after
                    // it, so it adds 1.
                    return array && src.substring(src.indexOf('{', start) + 1, i).isBlank() ? 0 : count + (array ? 1 : 0);
                }
            } else if (c == ',' && depth == 0) {
                // Only commas at depth 0 separate arguments; commas inside nested calls or arrays
                // are ignored.
                count++;
            }
        }
        // Reached only when no closer ends the list before the source ends.
        return count;
    }

    private static int skipComma(String src, int from) {
        int i = from;
        // Moves past the comma and whitespace after the key, so the array check looks at the first
        // argument itself.
        while (i < src.length() && (src.charAt(i) == ',' || Character.isWhitespace(src.charAt(i)))) {
            i++;
        }
        return i;
    }
}
