/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.entity;

/**
 * The equipment slots: the two hands and the four armor slots. {@link #getIndex()} is the slot's
 * place within its kind (hand 0-1, armor 0 feet to 3 head).
 */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0),
    OFFHAND(Type.HAND, 1),
    FEET(Type.ARMOR, 0),
    LEGS(Type.ARMOR, 1),
    CHEST(Type.ARMOR, 2),
    HEAD(Type.ARMOR, 3);

    private final Type type;
    private final int index;

    EquipmentSlot(Type type, int index) {
        this.type = type;
        this.index = index;
    }

    /** Whether this is a hand or an armor slot. */
    public Type m_20743_() {
        return type;
    }

    /** Host-internal: the slot's place within its kind. */
    public int getIndex() {
        return index;
    }

    /** Hand or armor. */
    public enum Type {
        HAND, ARMOR
    }
}
