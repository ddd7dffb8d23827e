// Stand-in for Minecraft 1.21.1: a named map of tags, with the game's defaults (0, "", empty) for
// missing or mistyped keys, and a binary form for files.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean contains(String key, int type) {
        // Type 99 matches nothing here, where the game's contains(key, 99) accepts any numeric
        // tag.
        return values.containsKey(key) && Tag.idOf(values.get(key)) == type;
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** The list under key when its elements have this type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        if (values.get(key) instanceof ListTag list && (list.size() == 0 || list.elementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    /**
     * Writes only the root compound's payload, where the game's NBT files begin with the root's
     * type byte and name, so the two layouts differ from the first byte.
     */
    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            writeValue(out, tag);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            return (CompoundTag) readValue(in, TAG_COMPOUND);
        }
    }

    private static void writeValue(DataOutput out, Object value) throws IOException {
        if (value instanceof CompoundTag compound) {
            for (Map.Entry<String, Object> entry : compound.values.entrySet()) {
                out.writeByte(Tag.idOf(entry.getValue()));
                out.writeUTF(entry.getKey());
                writeValue(out, entry.getValue());
            }
            out.writeByte(0);
        } else if (value instanceof ListTag list) {
            out.writeByte(list.elementType());
            out.writeInt(list.size());
            for (Tag element : list.values) {
                writeValue(out, element);
            }
        } else if (value instanceof Byte b) {
            out.writeByte(b);
        } else if (value instanceof Integer i) {
            out.writeInt(i);
        } else if (value instanceof Long l) {
            out.writeLong(l);
        } else if (value instanceof Float f) {
            out.writeFloat(f);
        } else if (value instanceof Double d) {
            out.writeDouble(d);
        } else {
            out.writeUTF((String) value);
        }
    }

    private static Object readValue(DataInput in, byte type) throws IOException {
        switch (type) {
            case TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte id = in.readByte(); id != 0; id = in.readByte()) {
                    String key = in.readUTF();
                    compound.values.put(key, readValue(in, id));
                }
                return compound;
            }
            case TAG_LIST -> {
                ListTag list = new ListTag();
                byte elementType = in.readByte();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add((Tag) readValue(in, elementType));
                }
                return list;
            }
            case TAG_BYTE -> {
                return in.readByte();
            }
            case TAG_INT -> {
                return in.readInt();
            }
            case TAG_LONG -> {
                return in.readLong();
            }
            case TAG_FLOAT -> {
                return in.readFloat();
            }
            case TAG_DOUBLE -> {
                return in.readDouble();
            }
            case TAG_STRING -> {
                return in.readUTF();
            }
            // Shorts and the byte, int and long arrays, which the game reads, fail here as unknown
            // types.
            default -> throw new IOException("Unknown tag type " + type);
        }
    }
}
