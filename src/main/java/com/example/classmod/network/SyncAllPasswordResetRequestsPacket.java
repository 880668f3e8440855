/*
 * Sends the full list of password reset requests to the client. encode writes an int count and
 * then lets each PasswordResetRequest write itself, and decode reads the same count and calls
 * fromNetwork that many times. handle passes the rebuilt list to the client access holder on the
 * game thread, replacing whatever list the client held.
 */
package com.example.classmod.network;

import com.example.classmod.data.PasswordResetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncAllPasswordResetRequestsPacket {
	private final List<PasswordResetRequest> requests;

	public SyncAllPasswordResetRequestsPacket(List<PasswordResetRequest> requests) {
		// The list is kept as passed, so changes the caller makes to it before encode runs will be
		// sent.
		this.requests = requests;
	}

	public static void encode(SyncAllPasswordResetRequestsPacket msg, FriendlyByteBuf buf) {
		// This is a plain int count, not a VarInt. decode must read it with readInt or the stream
		// misaligns.
		buf.writeInt(msg.requests.size());
		for (PasswordResetRequest request : msg.requests) {
			request.toNetwork(buf);
		}
	}

	public static SyncAllPasswordResetRequestsPacket decode(FriendlyByteBuf buf) {
		int size = buf.readInt();
		List<PasswordResetRequest> requests = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			requests.add(PasswordResetRequest.fromNetwork(buf));
		}
		return new SyncAllPasswordResetRequestsPacket(requests);
	}

	public static void handle(SyncAllPasswordResetRequestsPacket msg, Supplier<NetworkEvent.Context> ctx) {
		// The setter runs inside enqueueWork so client state is touched only on the game thread.
		ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setAllPasswordResetAdminRequests(msg.requests));
		ctx.get().setPacketHandled(true);
	}
}
