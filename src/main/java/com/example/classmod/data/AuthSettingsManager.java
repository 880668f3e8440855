package com.example.classmod.data;

import com.example.classmod.config.ClassConfig;

/**
 * Runtime auth toggle. It defaults from ClassConfig and only takes effect
 * when the config also enables authentication.
 */
public final class AuthSettingsManager {
    /**
     * Stays true until loadDefaultsFromConfig or setAuthenticationEnabled changes it.
     */
    private static boolean authenticationEnabled = true;

    private AuthSettingsManager() {}

    /**
     * Overwrites any runtime change with the config value.
     */
    public static synchronized void loadDefaultsFromConfig() {
        authenticationEnabled = ClassConfig.ENABLE_AUTHENTICATION.get();
    }

    public static synchronized boolean isAuthenticationEnabled() {
        return ClassConfig.ENABLE_AUTHENTICATION.get() && authenticationEnabled;
    }

    /**
     * Returns the runtime toggle alone, ignoring the config.
     */
    public static synchronized boolean isAuthenticationEnabledRaw() {
        return authenticationEnabled;
    }

    public static synchronized void setAuthenticationEnabled(boolean enabled) {
        authenticationEnabled = enabled;
    }
}
