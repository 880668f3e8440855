/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Raw input on the client, posted on the game bus. */
public class InputEvent extends Event {
    public InputEvent() {
    }

    /** A keyboard key was pressed, repeated or released (GLFW key code and action). */
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }
    }
}
