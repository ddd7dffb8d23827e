// Stand-in for Minecraft 1.21.1: the players logged in, their login and logout, and their files
// (position, level and persistent data), kept in the world's playerdata folder.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private Path file(ServerPlayer player) {
        return server.getWorldPath().resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    /** A returning player comes back where they left; a new one at the overworld spawn. */
    public ServerPlayer placeNewPlayer(String name) throws IOException {
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld, name);
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        if (Files.exists(file(player))) {
            CompoundTag tag = CompoundTag.read(file(player));
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension"))));
            player.teleportTo(level != null ? level : overworld, tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"),
                    tag.getFloat("YRot"), tag.getFloat("XRot"));
            player.setPersistentData(tag.getCompound("NeoForgeData"));
        }
        players.add(player);
        // The first player to log in also becomes the client's player, a link Minecraft's server
        // does not make.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            minecraft.setPlayer(player);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void remove(ServerPlayer player) throws IOException {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
        player.serverLevel().players().remove(player);
        Minecraft.getInstance().disconnect(player);
    }

    /**
     * Only dimension, position, rotation and persistent data are written here; Minecraft's player
     * file holds much more, such as the inventory.
     */
    public void save(ServerPlayer player) throws IOException {
        CompoundTag tag = new CompoundTag();
        tag.putString("Dimension", player.level().dimension().location().toString());
        tag.putDouble("X", player.getX());
        tag.putDouble("Y", player.getY());
        tag.putDouble("Z", player.getZ());
        tag.putFloat("YRot", player.getYRot());
        tag.putFloat("XRot", player.getXRot());
        tag.put("NeoForgeData", player.getPersistentData());
        CompoundTag.write(tag, file(player));
    }
}
