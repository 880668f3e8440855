/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of tags that all have the same type; SNBT form: {@code [a,b,c]}.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte elementType = 0;

    /** Creates an empty list. */
    public ListTag() {
    }

    /** The string at {@code index}, or "" when there is none or it is not a string. */
    public String m_128778_(int index) {
        if (index >= 0 && index < items.size() && items.get(index) instanceof StringTag tag) {
            return tag.getAsString();
        }
        return "";
    }

    /** Host-internal: the type id of the elements, 0 while the list is empty. */
    public byte getElementType() {
        return elementType;
    }

    private void checkType(Tag tag) {
        if (tag == null) {
            throw new NullPointerException("Null tag in list");
        }
        if (elementType != 0 && tag.getId() != elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + elementType);
        }
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Adds the tag; it must have the type of the elements already in the list. */
    @Override
    public void add(int index, Tag tag) {
        checkType(tag);
        items.add(index, tag);
        elementType = tag.getId();
    }

    @Override
    public Tag set(int index, Tag tag) {
        if (items.size() > 1) {
            checkType(tag);
        }
        Tag old = items.set(index, tag);
        elementType = tag.getId();
        return old;
    }

    @Override
    public Tag remove(int index) {
        Tag old = items.remove(index);
        if (items.isEmpty()) {
            elementType = 0;
        }
        return old;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : items) {
            copy.add(tag.copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag list && items.equals(list.items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                out.append(',');
            }
            out.append(items.get(i));
        }
        return out.append(']').toString();
    }
}
