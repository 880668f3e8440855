/*
 * Sends every class change request to the client as one list. The layout is an int count followed
 * by each ClassChangeRequest's own toNetwork bytes. decode mirrors it with readInt and
 * fromNetwork. handle then hands the whole list to setAllAdminRequests on the game thread.
 */
package com.example.classmod.network;

import com.example.classmod.data.ClassChangeRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncAllRequestsPacket {
	private final List<ClassChangeRequest> requests;

	public SyncAllRequestsPacket(List<ClassChangeRequest> requests) {
		this.requests = requests;
	}

	public static void encode(SyncAllRequestsPacket msg, FriendlyByteBuf buf) {
		// The count is a fixed four-byte int. A list of 3 requests is written as 3 and then three
		// request bodies in list order.
		buf.writeInt(msg.requests.size());
		for (ClassChangeRequest request : msg.requests) {
			request.toNetwork(buf);
		}
	}

	public static SyncAllRequestsPacket decode(FriendlyByteBuf buf) {
		int size = buf.readInt();
		List<ClassChangeRequest> requests = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			requests.add(ClassChangeRequest.fromNetwork(buf));
		}
		return new SyncAllRequestsPacket(requests);
	}

	public static void handle(SyncAllRequestsPacket msg, Supplier<NetworkEvent.Context> ctx) {
		// The list replaces the client's admin request list wholesale, and it is applied only on
		// the game thread.
		ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setAllAdminRequests(msg.requests));
		ctx.get().setPacketHandled(true);
	}
}
