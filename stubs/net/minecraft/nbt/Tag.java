// Stand-in for Minecraft's Tag: only the members familiarsmod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** One value of the binary tag format: a type id, a payload, and its text. */
public interface Tag {
    byte END = 0;
    byte BYTE = 1;
    byte SHORT = 2;
    byte INT = 3;
    byte LONG = 4;
    byte FLOAT = 5;
    byte DOUBLE = 6;
    byte STRING = 8;
    byte LIST = 9;
    byte COMPOUND = 10;
    byte INT_ARRAY = 11;

    byte typeId();

    void writePayload(DataOutput out) throws IOException;

    Tag copyTag();

    /** The value as text. */
    String m_7916_();

    /** Reads the payload of a tag of the given type. */
    static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("Tag nested too deeply");
        }
        switch (type) {
            case STRING:
                return StringTag.m_129297_(in.readUTF());
            case LIST:
                return ListTag.readPayload(in, depth);
            case COMPOUND:
                return CompoundTag.readPayload(in, depth);
            case BYTE:
                return new ValueTag(type, in.readByte());
            case SHORT:
                return new ValueTag(type, in.readShort());
            case INT:
                return new ValueTag(type, in.readInt());
            case LONG:
                return new ValueTag(type, in.readLong());
            case FLOAT:
                return new ValueTag(type, in.readFloat());
            case DOUBLE:
                return new ValueTag(type, in.readDouble());
            case INT_ARRAY: {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
                return new ValueTag(type, values);
            }
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }
}
