// Stand-in for Minecraft 1.21.1: a dimension's blocks over its flat ground, its entities and its
// day time. Blocks set on it are kept in memory only.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;
    private final ResourceKey<Level> dimension;
    /** The ground's block at each height from MIN_Y up; air above it. */
    private final List<BlockState> ground;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, List<BlockState> ground) {
        this.dimension = dimension;
        this.ground = ground;
    }

    public abstract MinecraftServer getServer();

    public boolean isClientSide() {
        return false;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    private BlockState groundAt(int y) {
        int index = y - MIN_Y;
        return index >= 0 && index < ground.size() ? ground.get(index) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : groundAt(pos.getY());
    }

    /**
     * Sets the block and, unless flags has Block.UPDATE_KNOWN_SHAPE, lets each neighbour update its
     * shape for the change. False when the position is out of the world or already holds this state.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < MIN_Y || pos.getY() > MAX_Y || getBlockState(pos).equals(state)) {
            return false;
        }
        if (state.equals(groundAt(pos.getY()))) {
            blocks.remove(pos.asLong());
        } else {
            blocks.put(pos.asLong(), state);
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, pos);
                if (!updated.equals(neighbor)) {
                    setBlock(neighborPos, updated, flags & ~1);
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** The height just above the highest block of the column that is neither air nor leaves. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y; y >= MIN_Y; y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            if (!state.isAir() && !state.is(Blocks.OAK_LEAVES)) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    public long getGameTime() {
        return getServer().getGameTime();
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    protected Stream<? extends Entity> allEntities() {
        return entities.stream();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return allEntities().filter(type::isInstance).map(type::cast)
                .filter(e -> box.contains(e.getX(), e.getY(), e.getZ())).toList();
    }
}
