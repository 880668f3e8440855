/*
 * Creates the mod's nine client key mappings and registers them through Forge's key-mapping
 * registration event on the mod bus. The mappings are built inside register(), which the event
 * handler calls, so the public fields stay null until that event. This is why KeyInputHandler
 * null-checks each one. All nine share one category. Every key except the performance overlay
 * toggle is limited to in-game use.
 */
package com.example.classmod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Central client keybindings registration.
 */
@Mod.EventBusSubscriber(modid = "classmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModKeyBindings {
    /**
     * Translation key of the controls-menu category that holds all nine mappings.
     */
    public static final String KEY_CATEGORY = "key.categories.classmod";

    /**
     * These fields are not final because register() assigns them. They are null until
     * onRegisterKeyMappings runs.
     */
    public static KeyMapping OPEN_CLASS_GUI;
    public static KeyMapping OPEN_PROFILE;
    public static KeyMapping OPEN_ADMIN_GUI;
    public static KeyMapping OPEN_REQUESTS_GUI;
    public static KeyMapping OPEN_MODERATOR_GUI;
    public static KeyMapping OPEN_MESSENGER;
    public static KeyMapping OPEN_SCRIPT_CONSOLE;
    public static KeyMapping REQUEST_CLASS_CHANGE;
    public static KeyMapping TOGGLE_PERF_OVERLAY;

    /**
     * Each call builds new KeyMapping objects. It must run exactly once, from
     * onRegisterKeyMappings, or the fields would point at mappings the game never registered.
     */
    public static void register() {
        // Each mapping takes a translation key, a conflict context, the input type, a default key
        // (K here) and the shared category.
        OPEN_CLASS_GUI = new KeyMapping(
            "key.classmod.open_class_gui",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            KEY_CATEGORY
        );

        OPEN_PROFILE = new KeyMapping(
            "key.classmod.open_profile",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_L,
            KEY_CATEGORY
        );

        OPEN_ADMIN_GUI = new KeyMapping(
            "key.classmod.open_admin_gui",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            KEY_CATEGORY
        );

        OPEN_REQUESTS_GUI = new KeyMapping(
            "key.classmod.open_requests_gui",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            KEY_CATEGORY
        );

        OPEN_MODERATOR_GUI = new KeyMapping(
            "key.classmod.open_moderator_gui",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M,
            KEY_CATEGORY
        );

        OPEN_MESSENGER = new KeyMapping(
            "key.classmod.open_messenger",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_U,
            KEY_CATEGORY
        );

        // The script console takes its default from an InputConstants key constant instead of a
        // GLFW key code, unlike the others.
        OPEN_SCRIPT_CONSOLE = new KeyMapping(
            "key.classmod.open_script_console",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.f_84822_.m_84873_(),
            KEY_CATEGORY
        );

        REQUEST_CLASS_CHANGE = new KeyMapping(
            "key.classmod.request_class_change",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            KEY_CATEGORY
        );

        // UNIVERSAL context lets this key fire with a screen open as well. This matches
        // KeyInputHandler handling it before its screen guard.
        TOGGLE_PERF_OVERLAY = new KeyMapping(
            "key.classmod.toggle_perf_overlay",
            KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F8,
            KEY_CATEGORY
        );
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // register() has to come first, because the fields are still null until it runs.
        register();
        event.register(OPEN_CLASS_GUI);
        event.register(OPEN_PROFILE);
        event.register(OPEN_ADMIN_GUI);
        event.register(OPEN_REQUESTS_GUI);
        event.register(OPEN_MODERATOR_GUI);
        event.register(OPEN_MESSENGER);
        event.register(OPEN_SCRIPT_CONSOLE);
        event.register(REQUEST_CLASS_CHANGE);
        event.register(TOGGLE_PERF_OVERLAY);
    }

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private ModKeyBindings() {
    }
}
