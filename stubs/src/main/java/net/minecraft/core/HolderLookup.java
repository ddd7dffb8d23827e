// Stand-in for Minecraft 1.21.1: the registry access handed to saved data; nothing reads it here.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
