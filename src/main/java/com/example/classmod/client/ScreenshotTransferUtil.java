package com.example.classmod.client;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import org.slf4j.Logger;

/**
 * Client-side files for messenger screenshots: the game's own screenshots folder, from which the
 * player picks one to send, and the inbox folder where received screenshots are saved.
 */
public final class ScreenshotTransferUtil {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Received screenshots go here, under the game folder, apart from the player's own
     * screenshots.
     */
    private static final String INBOX_FOLDER = "classmod_screenshots";
    private static final String SCREENSHOTS_FOLDER = "screenshots";
    private static final int MAX_SENDER_CHARS = 32;
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss", Locale.ROOT);

    private ScreenshotTransferUtil() {}

    /**
     * Writes a received PNG into the inbox and returns the bare file name it was saved under,
     * which the chat line carries. The name is built from the sender (letters, digits, '_' and
     * '-' only) and the time, for example {@code Steve_2024-05-01_12.30.05.png}; when that file
     * exists, {@code _2}, {@code _3}, ... is appended, so an earlier screenshot is never
     * overwritten. Returns "" when the file cannot be written (the chat line then shows no
     * preview).
     */
    public static String saveIncomingScreenshot(String senderName, byte[] png, long timestamp) {
        Path inbox = getInboxDir();
        String base = safeSenderName(senderName) + "_"
                + FILE_TIME.format(Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()));
        try {
            Files.createDirectories(inbox);
            for (int n = 1; ; n++) {
                String name = n == 1 ? base + ".png" : base + "_" + n + ".png";
                try {
                    // CREATE_NEW fails on an existing file instead of replacing it, so the name
                    // check and the write are one step.
                    Files.write(inbox.resolve(name), png, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
                    return name;
                } catch (FileAlreadyExistsException taken) {
                    // Try the next suffix.
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Could not save the screenshot from {} in {}", senderName, inbox, e);
            return "";
        }
    }

    /**
     * Reads a screenshot file to send. Returns null when the path is null, not a regular file or
     * unreadable. At most max + 1 bytes are read, so a file larger than max comes back longer
     * than max (and the caller refuses it) without being read whole.
     */
    public static byte[] loadScreenshotBytes(Path path, int max) {
        if (path == null || !Files.isRegularFile(path)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(path)) {
            return in.readNBytes(max + 1);
        } catch (IOException e) {
            LOGGER.warn("Could not read screenshot {}", path, e);
            return null;
        }
    }

    /**
     * The folder received screenshots are saved in: {@code classmod_screenshots} in the game
     * folder. It may not exist yet.
     */
    public static Path getInboxDir() {
        return gameDir().resolve(INBOX_FOLDER);
    }

    /**
     * The game's {@code screenshots} folder, where the player's own screenshots are. It may not
     * exist yet.
     */
    public static Path getScreenshotsDir() {
        return gameDir().resolve(SCREENSHOTS_FOLDER);
    }

    /**
     * The PNG files directly in the screenshots folder, newest first (ties by name). Empty when
     * the folder is missing or unreadable.
     */
    public static List<Path> listScreenshots() {
        Path dir = getScreenshotsDir();
        List<Path> files = new ArrayList<>();
        if (!Files.isDirectory(dir)) {
            return files;
        }
        try (Stream<Path> entries = Files.list(dir)) {
            entries.filter(p -> Files.isRegularFile(p)
                            && p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                    .forEach(files::add);
        } catch (IOException e) {
            LOGGER.warn("Could not list screenshots in {}", dir, e);
            return files;
        }
        files.sort(Comparator.comparingLong(ScreenshotTransferUtil::modifiedMillis).reversed()
                .thenComparing(p -> p.getFileName().toString()));
        return files;
    }

    private static long modifiedMillis(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            return 0L;
        }
    }

    /**
     * The sender's name reduced to letters, digits, '_' and '-', at most 32 characters, so it
     * cannot name another folder; "unknown" when nothing is left.
     */
    private static String safeSenderName(String senderName) {
        StringBuilder sb = new StringBuilder();
        if (senderName != null) {
            for (int i = 0; i < senderName.length() && sb.length() < MAX_SENDER_CHARS; i++) {
                char c = senderName.charAt(i);
                boolean safe = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-';
                sb.append(safe ? c : '_');
            }
        }
        return sb.length() == 0 ? "unknown" : sb.toString();
    }

    /**
     * The game folder ({@code Minecraft.f_91069_}), or the working folder before the client
     * exists.
     */
    private static Path gameDir() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91069_ == null ? Paths.get("") : mc.f_91069_.toPath();
    }
}
