// Stand-in for Minecraft 1.21.1: the stream codecs of plain values.
package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    /**
     * The game's BOOL takes any netty ByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public void encode(RegistryFriendlyByteBuf buffer, Boolean value) {
            buffer.writeBoolean(value);
        }

        @Override
        public Boolean decode(RegistryFriendlyByteBuf buffer) {
            return buffer.readBoolean();
        }
    };

    private ByteBufCodecs() {
    }
}
