/*
 * Holds a runtime switch for the character profile menu, seeded from ClassConfig by
 * loadDefaultsFromConfig. All access is synchronized on the class.
 */
package com.example.classmod.data;

import com.example.classmod.config.ClassConfig;

public final class CharacterProfileSettingsManager {
    private static boolean characterProfileMenuEnabled = true;

    private CharacterProfileSettingsManager() {}

    public static synchronized void loadDefaultsFromConfig() {
        characterProfileMenuEnabled = ClassConfig.ENABLE_CHARACTER_PROFILE_MENU.get();
    }

    public static synchronized boolean isCharacterProfileMenuEnabled() {
        // The menu counts as enabled only when both the config flag and this switch are true; the
        // Raw getter returns the switch alone.
        return ClassConfig.ENABLE_CHARACTER_PROFILE_MENU.get() && characterProfileMenuEnabled;
    }

    public static synchronized boolean isCharacterProfileMenuEnabledRaw() {
        return characterProfileMenuEnabled;
    }

    public static synchronized void setCharacterProfileMenuEnabled(boolean enabled) {
        characterProfileMenuEnabled = enabled;
    }
}
