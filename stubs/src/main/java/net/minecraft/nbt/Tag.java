// Stand-in for Minecraft 1.21.1: NBT type ids; a compound holds numbers and strings as plain values.
package net.minecraft.nbt;

public interface Tag {
    /**
     * Lacks the game's short (2) and array (7, 11, 12) ids.
     */
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    static byte idOf(Object value) {
        if (value instanceof Tag tag) {
            return tag.getId();
        }
        if (value instanceof Byte) {
            return TAG_BYTE;
        }
        if (value instanceof Integer) {
            return TAG_INT;
        }
        if (value instanceof Long) {
            return TAG_LONG;
        }
        if (value instanceof Float) {
            return TAG_FLOAT;
        }
        return value instanceof Double ? TAG_DOUBLE : TAG_STRING;
    }
}
