// Stand-in for Minecraft 1.21.1: the style of a text component; only its font is kept.
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

public record Style(ResourceLocation font) {
    public static final Style EMPTY = new Style(null);

    public Style withFont(ResourceLocation font) {
        return new Style(font);
    }
}
