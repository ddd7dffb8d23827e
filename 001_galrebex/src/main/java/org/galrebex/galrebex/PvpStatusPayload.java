/*
 * Network payload carrying one PvP flag under the galrebex:pvp_status type id. Its codec reads and
 * writes only that boolean, building the record from it on decode.
 */
package org.galrebex.galrebex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PvpStatusPayload(boolean enabled) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PvpStatusPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath(Galrebex.MODID, "pvp_status"));

    /**
     * The wire form is that one boolean. TYPE's id "galrebex:pvp_status" must be registered the
     * same on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PvpStatusPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            PvpStatusPayload::enabled,
            PvpStatusPayload::new);

    /**
     * Returns the shared constant so the network layer can match an instance to its registered
     * codec.
     */
    @Override
    public CustomPacketPayload.Type<PvpStatusPayload> type() {
        return TYPE;
    }
}
