// Stand-in for Minecraft's CompoundTag: only the members familiarsmod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Named tags, each under a string key. */
public class CompoundTag implements Tag {
    /**
     * Entries keep insertion order here, so getAllKeys, the written bytes and the text follow put
     * order, while Minecraft's compound is backed by a HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    private Object value(String key) {
        Tag tag = tags.get(key);
        return tag instanceof ValueTag valueTag ? valueTag.value : null;
    }

    private Number number(String key) {
        return value(key) instanceof Number n ? n : null;
    }

    /** put: stores the tag under the key; returns the tag it replaced. */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, new ValueTag(INT, value));
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        tags.put(key, new ValueTag(LONG, value));
    }

    /** putBoolean (a byte 1 or 0) */
    public void m_128379_(String key, boolean value) {
        tags.put(key, new ValueTag(BYTE, (byte) (value ? 1 : 0)));
    }

    /** putUUID (four ints) */
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        tags.put(key, new ValueTag(INT_ARRAY, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return value(key) instanceof int[] ints && ints.length == 4;
    }

    /** getUUID */
    public UUID m_128342_(String key) {
        if (!(value(key) instanceof int[] ints) || ints.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array under " + key);
        }
        return new UUID((long) ints[0] << 32 | (ints[1] & 0xFFFFFFFFL), (long) ints[2] << 32 | (ints[3] & 0xFFFFFFFFL));
    }

    /** getInt, 0 if absent */
    public int m_128451_(String key) {
        Number n = number(key);
        return n == null ? 0 : n.intValue();
    }

    /** getLong, 0 if absent */
    public long m_128454_(String key) {
        Number n = number(key);
        return n == null ? 0L : n.longValue();
    }

    /** getBoolean, false if absent */
    public boolean m_128471_(String key) {
        Number n = number(key);
        return n != null && n.byteValue() != 0;
    }

    /** getString, "" if absent */
    public String m_128461_(String key) {
        Tag tag = tags.get(key);
        return tag instanceof StringTag ? tag.m_7916_() : "";
    }

    /** getCompound: the stored compound, or a new empty one if absent */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /** getList: the stored list of that element type, or a new empty one */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains with a type id (99: any number) */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.typeId() == type || (type == 99 && tag instanceof ValueTag v && v.value instanceof Number);
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** isEmpty */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** remove */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** copy: a deep copy */
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copyTag()));
        return copy;
    }

    @Override
    public Tag copyTag() {
        return m_6426_();
    }

    @Override
    public byte typeId() {
        return COMPOUND;
    }

    @Override
    public void writePayload(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().typeId());
            out.writeUTF(entry.getKey());
            entry.getValue().writePayload(out);
        }
        out.writeByte(END);
    }

    /**
     * Unlike Minecraft's reader, no byte budget limits what is read here; only the nesting depth
     * checked in Tag.readPayload stops deep input.
     */
    static CompoundTag readPayload(DataInput in, int depth) throws IOException {
        CompoundTag compound = new CompoundTag();
        byte type;
        while ((type = in.readByte()) != END) {
            String key = in.readUTF();
            compound.tags.put(key, Tag.readPayload(type, in, depth + 1));
        }
        return compound;
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        tags.forEach((key, tag) -> text.append(text.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return text.append('}').toString();
    }
}
