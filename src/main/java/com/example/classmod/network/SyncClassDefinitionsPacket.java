/*
 * Copies the server's class definitions to the client and replaces the client's set. create
 * snapshots ClassManager.getClasses on the sending side, and encode writes an int count followed
 * by each ClassDefinition's own bytes. On receipt, handle clears ClassManager and registers each
 * received definition in order on the game thread.
 */
package com.example.classmod.network;

import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.ClassManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncClassDefinitionsPacket {
    private final List<ClassDefinition> classes;

    public SyncClassDefinitionsPacket(List<ClassDefinition> classes) {
        this.classes = classes;
    }

    /**
     * A copy is taken so the packet holds a fixed list even if ClassManager changes before encode
     * runs.
     */
    public static SyncClassDefinitionsPacket create() {
        return new SyncClassDefinitionsPacket(new ArrayList<>(ClassManager.getClasses()));
    }

    public static void encode(SyncClassDefinitionsPacket msg, FriendlyByteBuf buf) {
        // The count is a four-byte int that decode reads back with readInt.
        buf.writeInt(msg.classes.size());
        for (ClassDefinition classDef : msg.classes) {
            classDef.toNetwork(buf);
        }
    }

    public static SyncClassDefinitionsPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<ClassDefinition> classes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            classes.add(ClassDefinition.fromNetwork(buf));
        }
        return new SyncClassDefinitionsPacket(classes);
    }

    public static void handle(SyncClassDefinitionsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Clearing first means a class the server no longer has disappears on the client
            // instead of lingering beside the new set.
            ClassManager.clearClasses();
            for (ClassDefinition classDef : msg.classes) {
                ClassManager.registerClass(classDef);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
