/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft;

import java.io.File;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small helpers of the game.
 */
public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {
    }

    /** The operating system the game runs on. */
    public static OS m_137581_() {
        return PLATFORM;
    }

    /**
     * The operating system. This stand-in runs without a desktop, so opening a file only logs the
     * request.
     */
    public static final class OS {
        private static final Logger LOGGER = LoggerFactory.getLogger(Util.class);

        /** Asks the system to open the file or folder; here the request is logged. */
        public void m_137644_(File file) {
            LOGGER.info("Open requested: {}", file.getAbsolutePath());
        }
    }
}
