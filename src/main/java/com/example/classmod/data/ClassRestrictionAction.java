/*
 * Lists the kinds of player actions a restriction rule can target, and parses loose text names
 * into them, returning null for null or unrecognized input.
 */
package com.example.classmod.data;

public enum ClassRestrictionAction {
    CRAFT_RESULT,
    USE_ITEM,
    INTERACT_BLOCK,
    INTERACT_ENTITY;

    public static ClassRestrictionAction fromString(String raw) {
        if (raw == null) {
            return null;
        }

        // Input is trimmed and lowercased first, so " Craft " maps to CRAFT_RESULT.
        return switch (raw.trim().toLowerCase()) {
            case "craft", "craft_result", "craftresult" -> CRAFT_RESULT;
            case "use_item", "useitem", "use" -> USE_ITEM;
            case "interact_block", "interactblock", "block_interact", "block" -> INTERACT_BLOCK;
            case "interact_entity", "interactentity", "entity_interact", "entity" -> INTERACT_ENTITY;
            default -> null;
        };
    }
}
