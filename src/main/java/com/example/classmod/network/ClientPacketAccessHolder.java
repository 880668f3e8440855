package com.example.classmod.network;

import com.example.classmod.client.ClientPacketAccessImpl;

import net.minecraftforge.fml.DistExecutor;

public final class ClientPacketAccessHolder {
    // The real implementation on the client, a no-op one on a dedicated server
    private static final ClientPacketAccess INSTANCE = DistExecutor.safeRunForDist(
            () -> ClientPacketAccessImpl::new,
            () -> NoopClientPacketAccess::new
    );

    /**
     * Always returns the one instance chosen when this class loads.
     */
    public static ClientPacketAccess get() {
        return INSTANCE;
    }

    private ClientPacketAccessHolder() {}
}
