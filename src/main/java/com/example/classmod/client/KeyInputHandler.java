/*
 * Reacts to every client key event by checking the mod's key mappings and then opening a screen,
 * sending a packet or toggling an overlay. The performance overlay toggle is checked first, so it
 * works even with no player or with a screen open. Every other key needs a player in the world and
 * no open screen. Admin, requests, moderator and script console screens require permission level
 * 2. The class menu is not opened here: it goes through the server with the permission result
 * attached. The null checks cover mappings that are still unset before key registration has run.
 */
package com.example.classmod.client;

import com.example.classmod.client.screen.AdminConfigScreen;
import com.example.classmod.client.screen.AdminRequestsScreen;
import com.example.classmod.client.screen.MessengerScreen;
import com.example.classmod.client.screen.ModeratorScreen;
import com.example.classmod.client.screen.PlayerProfileScreen;
import com.example.classmod.client.screen.RequestClassChangeScreen;
import com.example.classmod.client.screen.ScriptConsoleScreen;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.OpenClassGuiPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "classmod", value = Dist.CLIENT)
public class KeyInputHandler {
    
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();

        // The feedback chat message needs a player, but the toggle itself happens either way.
        if (ModKeyBindings.TOGGLE_PERF_OVERLAY != null && ModKeyBindings.TOGGLE_PERF_OVERLAY.m_90859_()) {
            boolean enabled = GuiPerformanceOverlay.toggleVisible();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_213846_(
                        Component.m_237115_(enabled ? "classmod.overlay.enabled" : "classmod.overlay.disabled"));
            }
        }

        // Nothing below runs while any screen is open or outside a world.
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }
        
        // The checks are independent if statements, not else-if. If several keys fire in one
        // event, each matching screen is opened in turn and the last one stays.
        if (ModKeyBindings.OPEN_PROFILE != null && ModKeyBindings.OPEN_PROFILE.m_90859_()) {
            if (ClientClassData.hasSelectedClass()) {
                mc.m_91152_(new PlayerProfileScreen(ClientClassData.getCurrentClassId()));
            }
        }

        if (ModKeyBindings.OPEN_CLASS_GUI != null && ModKeyBindings.OPEN_CLASS_GUI.m_90859_()) {
            // The permission check is made on the client and sent with the packet. The server
            // decides which screen, if any, follows.
            boolean isAdmin = mc.f_91074_.m_20310_(2);
            ModNetwork.sendToServer(new OpenClassGuiPacket(isAdmin));
        }
        
        if (ModKeyBindings.OPEN_ADMIN_GUI != null && ModKeyBindings.OPEN_ADMIN_GUI.m_90859_()) {
            if (mc.f_91074_.m_20310_(2)) {
                mc.m_91152_(new AdminConfigScreen());
            }
        }
        
        if (ModKeyBindings.OPEN_REQUESTS_GUI != null && ModKeyBindings.OPEN_REQUESTS_GUI.m_90859_()) {
            if (mc.f_91074_.m_20310_(2)) {
                mc.m_91152_(new AdminRequestsScreen());
            }
        }

        if (ModKeyBindings.OPEN_MODERATOR_GUI != null && ModKeyBindings.OPEN_MODERATOR_GUI.m_90859_()) {
            if (mc.f_91074_.m_20310_(2)) {
                mc.m_91152_(new ModeratorScreen());
            }
        }

        // While the messenger is disabled, its key is not read at all.
        if (ClientMessengerSettingsData.isEnabled()) {
            if (ModKeyBindings.OPEN_MESSENGER != null && ModKeyBindings.OPEN_MESSENGER.m_90859_()) {
                mc.m_91152_(new MessengerScreen());
            }
        }

        if (ModKeyBindings.OPEN_SCRIPT_CONSOLE != null && ModKeyBindings.OPEN_SCRIPT_CONSOLE.m_90859_()) {
            if (mc.f_91074_.m_20310_(2)) {
                mc.m_91152_(new ScriptConsoleScreen());
            }
        }

        if (ModKeyBindings.REQUEST_CLASS_CHANGE != null && ModKeyBindings.REQUEST_CLASS_CHANGE.m_90859_()) {
            // Requesting a class change is only offered once a class has been chosen.
            if (ClientClassData.hasSelectedClass()) {
                mc.m_91152_(new RequestClassChangeScreen());
            }
        }
    }
}
