// Stand-in for Minecraft's number and int-array tags (ByteTag, IntTag, ..., IntArrayTag): one class for all of them.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

final class ValueTag implements Tag {
    final byte type;
    final Object value;

    ValueTag(byte type, Object value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public byte typeId() {
        return type;
    }

    @Override
    public void writePayload(DataOutput out) throws IOException {
        switch (type) {
            case BYTE -> out.writeByte((Byte) value);
            case SHORT -> out.writeShort((Short) value);
            case INT -> out.writeInt((Integer) value);
            case LONG -> out.writeLong((Long) value);
            case FLOAT -> out.writeFloat((Float) value);
            case DOUBLE -> out.writeDouble((Double) value);
            case INT_ARRAY -> {
                int[] values = (int[]) value;
                out.writeInt(values.length);
                for (int v : values) {
                    out.writeInt(v);
                }
            }
            default -> throw new IOException("Unknown tag type " + type);
        }
    }

    @Override
    public Tag copyTag() {
        return value instanceof int[] values ? new ValueTag(type, values.clone()) : this;
    }

    @Override
    public String m_7916_() {
        // This gives the bare value or the Arrays.toString form, such as 1 or [1, 2]. Minecraft's
        // tags instead give SNBT with type marks, such as 1b or [I;1,2].
        return value instanceof int[] values ? Arrays.toString(values) : String.valueOf(value);
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
