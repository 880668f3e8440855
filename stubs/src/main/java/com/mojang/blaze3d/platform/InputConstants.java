/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package com.mojang.blaze3d.platform;

/** Keyboard and mouse input kinds and keys, as key mappings name them. */
public class InputConstants {
    /** The key that stands for "no key bound". */
    public static final Key f_84822_ = new Key(Type.KEYSYM, -1);

    private InputConstants() {
    }

    /** The kind of input a key code belongs to. */
    public enum Type {
        /** A keyboard key named by its GLFW key code. */
        KEYSYM,
        /** A keyboard key named by its scan code. */
        SCANCODE,
        /** A mouse button. */
        MOUSE
    }

    /** One key: its input kind and code. */
    public static final class Key {
        private final Type type;
        private final int value;

        /** Makes the key of the given kind and code. */
        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        /** The key's code (-1 for the unbound key). */
        public int m_84873_() {
            return value;
        }
    }
}
