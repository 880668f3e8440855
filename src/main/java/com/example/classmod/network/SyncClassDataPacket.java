/*
 * Sends one player's class, character sheet and Epic Fight progression to the client.
 * fromCapability snapshots a PlayerClassData into the packet, and encode writes the fields in a
 * fixed order. decode reads them back in that order and rebuilds the packet through the same
 * constructor, so its null and range rules run on both sides. handle passes every field to
 * setCurrentClassData on the game thread.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncClassDataPacket {
	private final String classId;
	private final boolean hasSelectedClass;
	private final String quenta;
	private final String fullName;
	private final String character;
	private final int age;
	private final String appearanceDescription;
	private final String shortBiography;
	private final String raceId;
	private final String sideId;
	private final int epicFightSkillPoints;
	private final double epicFightSkillXp;
	private final int epicFightPointsEarnedTotal;
	private final int epicFightTrainingBoostCharges;
	private final List<String> unlockedEpicFightSkills;

	/**
	 * Any reordering of these parameters must match encode, decode and handle, because all of them
	 * rely on the same field sequence.
	 */
	public SyncClassDataPacket(String classId, boolean hasSelectedClass, String quenta, String fullName, String character, int age, String appearanceDescription, String shortBiography, String raceId, String sideId, int epicFightSkillPoints, double epicFightSkillXp, int epicFightPointsEarnedTotal, int epicFightTrainingBoostCharges, List<String> unlockedEpicFightSkills) {
		this.classId = classId;
		this.hasSelectedClass = hasSelectedClass;
		// Null text fields become empty strings so encode never receives a null for them.
		this.quenta = quenta == null ? "" : quenta;
		this.fullName = fullName == null ? "" : fullName;
		this.character = character == null ? "" : character;
		// Counts are clamped at zero. An age of -3 is stored as 0, and the same applies to skill
		// points, XP, total points earned and boost charges.
		this.age = Math.max(0, age);
		this.appearanceDescription = appearanceDescription == null ? "" : appearanceDescription;
		this.shortBiography = shortBiography == null ? "" : shortBiography;
		this.raceId = raceId == null ? "" : raceId;
		this.sideId = sideId == null ? "" : sideId;
		this.epicFightSkillPoints = Math.max(0, epicFightSkillPoints);
		this.epicFightSkillXp = Math.max(0.0D, epicFightSkillXp);
		this.epicFightPointsEarnedTotal = Math.max(0, epicFightPointsEarnedTotal);
		this.epicFightTrainingBoostCharges = Math.max(0, epicFightTrainingBoostCharges);
		// The skill list is copied into a new ArrayList, so later changes to the caller's list do
		// not reach the packet. A null list becomes an empty immutable list.
		this.unlockedEpicFightSkills = unlockedEpicFightSkills == null ? List.of() : new ArrayList<>(unlockedEpicFightSkills);
	}

	/**
	 * The unlocked skills are copied here once, and the constructor copies them again.
	 */
	public static SyncClassDataPacket fromCapability(PlayerClassData data) {
		return new SyncClassDataPacket(
				data.getClassId(),
				data.hasSelectedClass(),
				data.getQuenta(),
				data.getFullName(),
				data.getCharacter(),
				data.getAge(),
				data.getAppearanceDescription(),
				data.getShortBiography(),
				data.getRaceId(),
				data.getSideId(),
				data.getEpicFightSkillPoints(),
				data.getEpicFightSkillXp(),
				data.getEpicFightPointsEarnedTotal(),
				data.getEpicFightTrainingBoostCharges(),
				new ArrayList<>(data.getUnlockedEpicFightSkills())
		);
	}

	/**
	 * The write order is classId, the selected flag, six text fields with age placed after the
	 * third, then race, side, the four progression values, and last the skill count with its ids.
	 */
	public static void encode(SyncClassDataPacket msg, FriendlyByteBuf buf) {
		buf.m_130070_(msg.classId);
		buf.writeBoolean(msg.hasSelectedClass);
		buf.m_130070_(msg.quenta);
		buf.m_130070_(msg.fullName);
		buf.m_130070_(msg.character);
		buf.m_130130_(msg.age);
		buf.m_130070_(msg.appearanceDescription);
		buf.m_130070_(msg.shortBiography);
		buf.m_130070_(msg.raceId);
		buf.m_130070_(msg.sideId);
		buf.m_130130_(msg.epicFightSkillPoints);
		// XP is the only double in the layout, and decode must read it at this exact position.
		buf.writeDouble(msg.epicFightSkillXp);
		buf.m_130130_(msg.epicFightPointsEarnedTotal);
		buf.m_130130_(msg.epicFightTrainingBoostCharges);
		// The skill count precedes the ids. readSkills rejects any count above 256.
		buf.m_130130_(msg.unlockedEpicFightSkills.size());
		for (String skillId : msg.unlockedEpicFightSkills) {
			buf.m_130070_(skillId);
		}
	}

	/**
	 * Every read here must stay in step with encode, because a single skipped or swapped field
	 * shifts all later reads.
	 */
	public static SyncClassDataPacket decode(FriendlyByteBuf buf) {
		String classId = buf.m_130277_();
		boolean hasSelectedClass = buf.readBoolean();
		String quenta = buf.m_130277_();
		String fullName = buf.m_130277_();
		String character = buf.m_130277_();
		int age = buf.m_130242_();
		String appearanceDescription = buf.m_130277_();
		String shortBiography = buf.m_130277_();
		String raceId = buf.m_130277_();
		String sideId = buf.m_130277_();
		int epicFightSkillPoints = buf.m_130242_();
		double epicFightSkillXp = buf.readDouble();
		int epicFightPointsEarnedTotal = buf.m_130242_();
		int epicFightTrainingBoostCharges = buf.m_130242_();
		List<String> unlockedSkills = readSkills(buf);
		return new SyncClassDataPacket(classId, hasSelectedClass, quenta, fullName, character, age, appearanceDescription, shortBiography, raceId, sideId, epicFightSkillPoints, epicFightSkillXp, epicFightPointsEarnedTotal, epicFightTrainingBoostCharges, unlockedSkills);
	}

	/**
	 * NetworkDecodeUtil.readBoundedVarInt caps the count at 256 and passes the label "unlocked
	 * skills". After that check, one string is read for each counted skill.
	 */
	private static List<String> readSkills(FriendlyByteBuf buf) {
		int size = NetworkDecodeUtil.readBoundedVarInt(buf, 256, "unlocked skills");
		List<String> unlockedSkills = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			unlockedSkills.add(buf.m_130277_());
		}
		return unlockedSkills;
	}

	public static void handle(SyncClassDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
		// All fields are forwarded in constructor order. The values have already been clamped by
		// the decode-side constructor.
		ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().setCurrentClassData(msg.classId, msg.hasSelectedClass, msg.quenta, msg.fullName, msg.character, msg.age, msg.appearanceDescription, msg.shortBiography, msg.raceId, msg.sideId, msg.epicFightSkillPoints, msg.epicFightSkillXp, msg.epicFightPointsEarnedTotal, msg.epicFightTrainingBoostCharges, msg.unlockedEpicFightSkills));
		ctx.get().setPacketHandled(true);
	}
}
