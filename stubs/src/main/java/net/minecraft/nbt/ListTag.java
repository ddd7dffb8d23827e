// Stand-in for Minecraft 1.21.1: a list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    final List<Tag> values = new ArrayList<>();

    public int size() {
        return values.size();
    }

    public boolean add(Tag tag) {
        if (!values.isEmpty() && tag.getId() != elementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + elementType());
        }
        return values.add(tag);
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** 0 for an empty list, like the game's "end" type. */
    public byte elementType() {
        return values.isEmpty() ? 0 : values.get(0).getId();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }
}
