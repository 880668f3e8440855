/*
 * Keeps a messenger switch that starts true and can be reset from config or set directly.
 * isMessengerEnabled ANDs it with the live config value, so the messenger counts as enabled only
 * when both are on; isMessengerEnabledRaw skips the config check.
 */
package com.example.classmod.data;

import com.example.classmod.config.ClassConfig;

/**
 * Stores runtime messenger availability, defaulting from the config.
 */
public final class MessengerSettingsManager {
    private static boolean messengerEnabled = true;

    private MessengerSettingsManager() {
    }

    public static synchronized void loadDefaultsFromConfig() {
        messengerEnabled = ClassConfig.ENABLE_MESSENGER.get();
    }

    public static synchronized boolean isMessengerEnabled() {
        return ClassConfig.ENABLE_MESSENGER.get() && messengerEnabled;
    }

    public static synchronized boolean isMessengerEnabledRaw() {
        return messengerEnabled;
    }

    public static synchronized void setMessengerEnabled(boolean enabled) {
        messengerEnabled = enabled;
    }
}
