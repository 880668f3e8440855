/*
 * Holds the messenger enabled flag, true by default, behind synchronized accessors so any thread
 * reads the latest value.
 */
package com.example.classmod.client;

public final class ClientMessengerSettingsData {
    private static boolean enabled = true;

    private ClientMessengerSettingsData() {
    }

    public static synchronized void setEnabled(boolean value) {
        enabled = value;
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }
}
