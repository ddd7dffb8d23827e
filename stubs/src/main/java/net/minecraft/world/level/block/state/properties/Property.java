// Stand-in for Minecraft 1.21.1: a named block state property and its possible values, the first
// one being the default.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    public Property(String name, Class<T> valueClass, List<T> values) {
        this.name = name;
        this.valueClass = valueClass;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public List<T> getPossibleValues() {
        return values;
    }
}
