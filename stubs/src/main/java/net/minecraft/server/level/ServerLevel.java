// Stand-in for Minecraft 1.21.1: a level of the server, with its players, saved data and spawn.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    final List<ServerPlayer> players = new ArrayList<>();
    private final BlockPos sharedSpawnPos;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, List<BlockState> ground, Path dataFolder) {
        super(dimension, ground);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        // Set when the world is made: the column at 0, 0 just above the ground.
        this.sharedSpawnPos = new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /**
     * Fixed when the level is made: there is no setDefaultSpawnPos as in Minecraft, and each level
     * works out its own spawn instead of sharing the overworld's.
     */
    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    @Override
    protected Stream<? extends Entity> allEntities() {
        return Stream.concat(entities.stream(), players.stream());
    }
}
