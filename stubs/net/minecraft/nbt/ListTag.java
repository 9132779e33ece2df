// Stand-in for Minecraft's ListTag: only the members familiarsmod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have the same type. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte elementType = END;

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, Tag tag) {
        accept(tag);
        items.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        accept(tag);
        return items.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag removed = items.remove(index);
        if (items.isEmpty()) {
            elementType = END;
        }
        return removed;
    }

    private void accept(Tag tag) {
        if (!items.isEmpty() && tag.typeId() != elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.typeId() + " to list of " + elementType);
        }
        elementType = tag.typeId();
    }

    byte elementType() {
        return elementType;
    }

    /** The string at the index, or "" if there is none. */
    public String m_128778_(int index) {
        if (index < 0 || index >= items.size()) {
            return "";
        }
        Tag tag = items.get(index);
        return tag instanceof StringTag ? tag.m_7916_() : tag.toString();
    }

    @Override
    public byte typeId() {
        return LIST;
    }

    @Override
    public void writePayload(DataOutput out) throws IOException {
        out.writeByte(items.isEmpty() ? END : elementType);
        out.writeInt(items.size());
        for (Tag tag : items) {
            tag.writePayload(out);
        }
    }

    /**
     * No byte budget limits the read here, unlike Minecraft; only the nesting depth is checked.
     */
    static ListTag readPayload(DataInput in, int depth) throws IOException {
        byte type = in.readByte();
        int length = in.readInt();
        if (type == END && length > 0) {
            throw new IOException("Missing type on ListTag");
        }
        ListTag list = new ListTag();
        for (int i = 0; i < length; i++) {
            list.add(Tag.readPayload(type, in, depth + 1));
        }
        return list;
    }

    @Override
    public Tag copyTag() {
        ListTag copy = new ListTag();
        for (Tag tag : items) {
            copy.add(tag.copyTag());
        }
        return copy;
    }

    /**
     * The text comes from AbstractList.toString, with a comma and a space between items, while
     * Minecraft separates list items with a bare comma.
     */
    @Override
    public String m_7916_() {
        return toString();
    }
}
