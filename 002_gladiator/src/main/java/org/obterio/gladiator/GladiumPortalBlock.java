/*
 * Moves server-side players through a portal between any dimension and the arena dimension, and
 * builds the arena's lobbies and scattered structures on demand. Entering the portal outside the
 * arena records the entry point in a static map and in the player's persistent data, builds the
 * main lobby and the player's own lobby if this server run has not built them yet, and teleports
 * the player there; entering it inside the arena sends the player back to the recorded point or to
 * the overworld spawn. Portal frames are found by walking from an opening cell out to gladium
 * blocks; trySpawnPortal fills them, and updateShape tears them down when the frame or fill
 * breaks. Scattered zone centers come from a fixed seed the first time a zone query or lobby build
 * needs them, and each such call then builds at most one zone and four landmarks, so the
 * structures appear gradually as calls repeat. All of this state is static, shared by every level
 * passed in, and cleared by resetServerState.
 */
package org.obterio.gladiator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;

public class GladiumPortalBlock extends NetherPortalBlock {
    /**
     * Key of a compound in the player's persistent data holding the return dimension as a resource
     * location string, the doubles x, y, z and the floats yRot and xRot.
     */
    private static final String RETURN_TAG = "gladiator_return_target";
    /**
     * Key of a compound holding the player's lobby center as ints x, y and z; once written it is
     * reused, so a player's lobby never moves.
     */
    private static final String PLAYER_LOBBY_TAG = "gladiator_player_lobby";

    /**
     * Width and height bounds of the opening inside a frame, not counting the frame blocks;
     * findPortalFrame rejects openings below the minimum and stops its walks at the maximum.
     */
    private static final int MIN_PORTAL_WIDTH = 2;
    private static final int MAX_PORTAL_WIDTH = 21;
    private static final int MIN_PORTAL_HEIGHT = 3;
    private static final int MAX_PORTAL_HEIGHT = 21;

    /**
     * The main lobby always sits at x 0, z 0; ensureLobby recognises it by exactly these
     * coordinates.
     */
    private static final int LOBBY_CENTER_X = 0;
    private static final int LOBBY_CENTER_Z = 0;
    /**
     * Added to the heightmap height for every lobby and zone floor, so floors sit three blocks
     * above the first free block of the column.
     */
    private static final int LOBBY_Y_OFFSET = 3;
    /**
     * The lobby spans -24..24 on both axes, 49 by 49 blocks; range checks treat it as a square,
     * not a circle.
     */
    private static final int LOBBY_RADIUS = 24;
    /**
     * Radii of the scattered structures; the shapes are built as discs, but every membership test
     * compares each axis separately, so it covers the whole square around the disc.
     */
    private static final int ARENA_RADIUS = 32;
    private static final int COMBAT_AREA_RADIUS = 12;
    private static final int REST_AREA_RADIUS = 10;
    private static final int SAFE_LOBBY_RADIUS = 12;
    private static final int DECOR_RADIUS = 5;
    /**
     * Total counts per kind, the guaranteed positions included: 6 of the 32 arenas, 6 of the 64
     * combat areas, 8 of the 72 rest areas and 8 of the 20 safe lobbies are fixed, and the rest
     * are random; all 260 landmarks are random.
     */
    private static final int SCATTERED_ARENA_COUNT = 32;
    private static final int SCATTERED_COMBAT_AREA_COUNT = 64;
    private static final int SCATTERED_REST_AREA_COUNT = 72;
    /**
     * The four zone kinds share this budget of one per call, so finishing 32 + 64 + 72 + 20 = 188
     * zones takes 188 calls, while landmarks build four per call and finish after 65.
     */
    private static final int SCATTERED_ZONE_BUILD_BATCH = 1;
    private static final int SCATTERED_DECOR_COUNT = 260;
    private static final int SCATTERED_DECOR_MIN_DISTANCE = 95;
    private static final int SCATTERED_DECOR_BUILD_BATCH = 4;
    private static final int SCATTERED_SAFE_LOBBY_COUNT = 20;
    /**
     * Random centers are drawn from -12000..12000 on each axis.
     */
    private static final int SCATTERED_ZONE_RANGE = 12000;
    /**
     * Least straight-line distance between a new random center and every earlier center; safe
     * lobbies use 40 more and landmarks use their own smaller distance.
     */
    private static final int SCATTERED_ZONE_MIN_DISTANCE = 180;
    /**
     * A random center is rejected only when both |x| and |z| are below 120, which keeps a
     * 239-block square around the origin free of random zones.
     */
    private static final int SCATTERED_ZONE_MIN_FROM_ORIGIN = 120;
    /**
     * Each axis of a player's lobby center is pushed at least this far from the main lobby center,
     * inside a base range of -6000..6000.
     */
    private static final int PLAYER_LOBBY_MIN_DIST_FROM_MAIN = 256;
    private static final int PLAYER_LOBBY_COORD_RANGE = 6000;
    /**
     * The main lobby's portal is offset south because its center holds the pool.
     */
    private static final int MAIN_LOBBY_PORTAL_OFFSET_Z = 8;

    /**
     * Cache of return points, mirrored in each player's persistent data under RETURN_TAG. Entries
     * are added or replaced, and removed only by resetServerState.
     */
    private static final Map<UUID, ReturnTarget> RETURN_TARGETS = new HashMap<>();
    /**
     * Packed positions, from BlockPos.asLong, of lobby centers already built during this server
     * run, the main lobby included; the Y is part of the key, and isNearGeneratedStructure also
     * reads it.
     */
    private static final Set<Long> GENERATED_LOBBIES = new HashSet<>();
    /**
     * Center of the main lobby, resolved once since the server started.
     */
    private static BlockPos cachedMainLobbyCenter = null;
    /**
     * Scattered-zone state is static, so it is shared by every level passed in and lasts until
     * resetServerState runs at the next server start.
     */
    private static boolean scatteredCentersInitialized = false;
    /**
     * Set once every build cursor has reached the end of its list, after which
     * ensureScatteredCombatZones returns at once.
     */
    private static boolean scatteredZonesGenerated = false;
    /**
     * Index of the next center to build in each list; initializeScatteredCenters zeroes them, and
     * it runs again after a reset because the initialized flag is cleared.
     */
    private static int nextArenaToBuild = 0;
    private static int nextCombatAreaToBuild = 0;
    private static int nextRestAreaToBuild = 0;
    private static int nextSafeLobbyToBuild = 0;
    private static int nextDecorToBuild = 0;
    /**
     * Centers are stored with Y 0; each builder takes the real floor Y from the heightmap when it
     * builds.
     */
    private static final List<BlockPos> SCATTERED_ARENA_CENTERS = new ArrayList<>();
    private static final List<BlockPos> SCATTERED_COMBAT_AREA_CENTERS = new ArrayList<>();
    private static final List<BlockPos> SCATTERED_REST_AREA_CENTERS = new ArrayList<>();
    private static final List<BlockPos> SCATTERED_SAFE_LOBBY_CENTERS = new ArrayList<>();
    private static final List<BlockPos> SCATTERED_DECOR_CENTERS = new ArrayList<>();

    /**
     * Called when a server starts, so a second world loaded in the same process, as in single
     * player, builds its own lobbies and zones and reads return points from its own player data.
     */
    static void resetServerState() {
        RETURN_TARGETS.clear();
        GENERATED_LOBBIES.clear();
        cachedMainLobbyCenter = null;
        // With this cleared, the next zone call rebuilds the lists from the same fixed seed, so
        // the centers come out identical and the structures are built again in the new level.
        scatteredCentersInitialized = false;
        scatteredZonesGenerated = false;
    }

    /**
     * The default state faces along the X axis; trySpawnPortal and the lobby portals set the axis
     * explicitly.
     */
    public GladiumPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_AXIS, Direction.Axis.X));
    }

    /**
     * Runs for every entity overlapping a portal block; only a server player off cooldown is
     * moved, and the direction depends only on which dimension the portal stands in.
     */
    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // The later cast to ServerLevel holds because this check has already left the client side.
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) {
            return;
        }
        if (player.isOnPortalCooldown()) {
            return;
        }

        // Any portal inside the arena leads back out, and any portal elsewhere leads in, whatever
        // dimension it stands in.
        if (level.dimension() == Gladiator.ARENA_DIMENSION) {
            teleportBackFromArena(player);
        } else {
            // The return point is saved before teleporting, while the player's position and
            // dimension are still those of the entry portal.
            saveReturnTarget(player, (ServerLevel) level);
            teleportToArenaLobby(player);
        }

        // The cooldown is set even when the arena level was missing and no teleport happened; it
        // keeps the player from bouncing back at once if they land inside or next to a portal.
        player.setPortalCooldown();
    }

    /**
     * Called on every neighbour change; if the frame around this block no longer exists or holds
     * anything but portal and fire, every connected portal block on the same axis is removed, not
     * just this one.
     */
    @Override
    protected BlockState updateShape(
            BlockState state,
            Direction direction,
            BlockState neighborState,
            LevelAccessor level,
            BlockPos currentPos,
            BlockPos neighborPos
    ) {
        // The frame is searched along the axis stored in this block, so a neighbouring frame on
        // the other axis does not keep it alive.
        Direction.Axis axis = state.getValue(BlockStateProperties.HORIZONTAL_AXIS);
        if (isPortalStillValid(level, currentPos, axis)) {
            return state;
        }

        // The cluster is cleared before returning air, so one broken frame block removes the whole
        // fill in a single update.
        clearPortalCluster(level, currentPos, axis);
        return Blocks.AIR.defaultBlockState();
    }

    /**
     * Returns true when a frame was found and is now filled, false when the clicked cell is not
     * air, fire or portal or no frame fits on either axis.
     */
    public static boolean trySpawnPortal(Level level, BlockPos pos) {
        // On the client it reports success without changes, and the server does the work.
        if (level.isClientSide()) {
            return true;
        }

        BlockState initial = level.getBlockState(pos);
        if (!canFill(initial)) {
            return false;
        }

        // X is tried first, so a cell that lies in valid frames on both axes gets the X-axis
        // portal.
        for (Direction.Axis axis : new Direction.Axis[] { Direction.Axis.X, Direction.Axis.Z }) {
            if (trySpawnVariablePortal(level, pos, axis)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the main lobby and this player's lobby without teleporting; as a side effect a player
     * with no stored lobby gets a center chosen and written to persistent data.
     */
    public static void ensurePlayerLobbiesLoaded(ServerPlayer player) {
        ServerLevel arena = player.server.getLevel(Gladiator.ARENA_DIMENSION);
        if (arena == null) {
            return;
        }

        BlockPos mainLobbyCenter = resolveLobbyCenter(arena);
        ensureLobbyGenerated(arena, mainLobbyCenter);
        BlockPos playerLobbyCenter = resolveOrCreatePlayerLobbyCenter(player, arena, mainLobbyCenter);
        ensureLobbyGenerated(arena, playerLobbyCenter);
    }

    public static void teleportPlayerToLobby(ServerPlayer player) {
        teleportToArenaLobby(player);
    }

    /**
     * Teleports into the main lobby without saving a return point, so a later exit uses whatever
     * point was saved before, or the overworld spawn.
     */
    public static void teleportPlayerToMiddleLobby(ServerPlayer player) {
        ServerLevel arena = player.server.getLevel(Gladiator.ARENA_DIMENSION);
        if (arena == null) {
            return;
        }
        BlockPos mainLobbyCenter = resolveLobbyCenter(arena);
        ensureLobbyGenerated(arena, mainLobbyCenter);
        ensureMainLobbyWaystone(arena, mainLobbyCenter);
        // The center is the floor block, so +1 stands the player on the floor; +0.5 centers them
        // in the block and +6.5 puts them six blocks south, 1.5 blocks short of the main lobby
        // portal plane.
        player.teleportTo(
                arena,
                mainLobbyCenter.getX() + 0.5,
                mainLobbyCenter.getY() + 1.0,
                mainLobbyCenter.getZ() + 6.5,
                player.getYRot(),
                player.getXRot()
        );
    }

    /**
     * Checks the planned arena centers, built or not, with a square test on X and Z only; each
     * call also advances the lazy build by one batch.
     */
    public static boolean isInsideCombatArena(ServerLevel arena, BlockPos pos) {
        ensureScatteredCombatZones(arena);
        for (BlockPos center : SCATTERED_ARENA_CENTERS) {
            // Y is ignored, so a position far above or below an arena still counts as inside.
            if (Math.abs(pos.getX() - center.getX()) <= ARENA_RADIUS
                    && Math.abs(pos.getZ() - center.getZ()) <= ARENA_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same square test as the arena check, against the combat area centers and their smaller
     * radius.
     */
    public static boolean isInsideCombatArea(ServerLevel arena, BlockPos pos) {
        ensureScatteredCombatZones(arena);
        for (BlockPos center : SCATTERED_COMBAT_AREA_CENTERS) {
            if (Math.abs(pos.getX() - center.getX()) <= COMBAT_AREA_RADIUS
                    && Math.abs(pos.getZ() - center.getZ()) <= COMBAT_AREA_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /**
     * True inside either a big arena or a small combat area; each of the two checks advances the
     * lazy build, so one call here can build two batches.
     */
    public static boolean isInsideCombatZone(ServerLevel arena, BlockPos pos) {
        return isInsideCombatArena(arena, pos) || isInsideCombatArea(arena, pos);
    }

    /**
     * extraRange widens every radius, so with 8 a position up to 40 blocks from an arena center on
     * both axes counts as near; the lists checked include centers not yet built.
     */
    public static boolean isNearGeneratedStructure(ServerLevel arena, BlockPos pos, int extraRange) {
        ensureScatteredCombatZones(arena);
        if (isNearCenters(pos, SCATTERED_ARENA_CENTERS, ARENA_RADIUS + extraRange)) {
            return true;
        }
        if (isNearCenters(pos, SCATTERED_COMBAT_AREA_CENTERS, COMBAT_AREA_RADIUS + extraRange)) {
            return true;
        }
        if (isNearCenters(pos, SCATTERED_REST_AREA_CENTERS, REST_AREA_RADIUS + extraRange)) {
            return true;
        }
        if (isNearCenters(pos, SCATTERED_SAFE_LOBBY_CENTERS, SAFE_LOBBY_RADIUS + extraRange)) {
            return true;
        }
        if (isNearCenters(pos, SCATTERED_DECOR_CENTERS, DECOR_RADIUS + extraRange)) {
            return true;
        }
        // The main lobby counts even before it is built, because its center is resolved and cached
        // here if needed.
        BlockPos mainLobbyCenter = resolveLobbyCenter(arena);
        if (isWithinHorizontalRange(pos, mainLobbyCenter, LOBBY_RADIUS + extraRange)) {
            return true;
        }
        for (long packed : GENERATED_LOBBIES) {
            // Keys are BlockPos.asLong() values.
            int cx = BlockPos.getX(packed);
            int cz = BlockPos.getZ(packed);
            if (Math.abs(pos.getX() - cx) <= LOBBY_RADIUS + extraRange
                    && Math.abs(pos.getZ() - cz) <= LOBBY_RADIUS + extraRange) {
                return true;
            }
        }
        return false;
    }

    /**
     * Square test against the rest area centers; rest areas are not combat zones, so
     * isInsideCombatZone does not see them.
     */
    public static boolean isInsideRestArea(ServerLevel arena, BlockPos pos) {
        ensureScatteredCombatZones(arena);
        for (BlockPos center : SCATTERED_REST_AREA_CENTERS) {
            if (Math.abs(pos.getX() - center.getX()) <= REST_AREA_RADIUS
                    && Math.abs(pos.getZ() - center.getZ()) <= REST_AREA_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Square test against the scattered safe lobby centers, not the per-player lobbies.
     */
    public static boolean isInsideSafeLobby(ServerLevel arena, BlockPos pos) {
        ensureScatteredCombatZones(arena);
        for (BlockPos center : SCATTERED_SAFE_LOBBY_CENTERS) {
            if (Math.abs(pos.getX() - center.getX()) <= SAFE_LOBBY_RADIUS
                    && Math.abs(pos.getZ() - center.getZ()) <= SAFE_LOBBY_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Advances the lazy build by one batch; a caller that repeats this, for example each tick,
     * finishes all scattered zones after 188 calls.
     */
    public static void ensureCombatZonesLoaded(ServerLevel arena) {
        ensureScatteredCombatZones(arena);
    }

    /**
     * Reads only the stored lobby center and never creates one, so a player who has not yet
     * entered the arena gets false.
     */
    public static boolean isInsideOwnLobby(ServerPlayer player, BlockPos pos) {
        CompoundTag root = player.getPersistentData();
        if (!root.contains(PLAYER_LOBBY_TAG)) {
            return false;
        }
        CompoundTag data = root.getCompound(PLAYER_LOBBY_TAG);
        // Y is not needed for the square test, so only x and z must be present.
        if (!data.contains("x") || !data.contains("z")) {
            return false;
        }

        int centerX = data.getInt("x");
        int centerZ = data.getInt("z");
        return Math.abs(pos.getX() - centerX) <= LOBBY_RADIUS
                && Math.abs(pos.getZ() - centerZ) <= LOBBY_RADIUS;
    }

    /**
     * Returns true for any valid frame, filled or not; it fills only when some opening cell is not
     * already portal.
     */
    private static boolean trySpawnVariablePortal(Level level, BlockPos clickedInside, Direction.Axis axis) {
        PortalFrame frame = findPortalFrame(level, clickedInside, axis);
        if (frame == null) {
            return false;
        }

        // A frame that is already full counts as success, so lighting it twice does not rewrite
        // its blocks.
        if (isPortalFilled(level, frame)) {
            return true;
        }

        fillPortal(level, frame);
        return true;
    }

    /**
     * Fills every cell of the opening, including air and fire, with portal blocks on the frame's
     * axis.
     */
    private static void fillPortal(Level level, PortalFrame frame) {
        BlockState portalState = Gladiator.GLADIUM_PORTAL.get()
                .defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, frame.axis());

        for (int lateral = 0; lateral < frame.width(); lateral++) {
            for (int y = 0; y < frame.height(); y++) {
                BlockPos place = offset(frame.axis(), frame.base(), lateral, y);
                // The known-shape flag keeps the new blocks from sending shape updates; without
                // it, a portal cell placed early would run updateShape while later cells were
                // still air, find the fill incomplete and clear the cluster.
                level.setBlock(place, portalState, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }

    /**
     * Cells a frame opening may hold: air, an existing portal of this type, or fire.
     */
    private static boolean canFill(BlockState state) {
        return state.isAir() || state.is(Gladiator.GLADIUM_PORTAL.get()) || state.is(Blocks.FIRE);
    }

    /**
     * Stores the exact position inside the entry portal; findSafeNearby adjusts it only when the
     * player returns.
     */
    private static void saveReturnTarget(ServerPlayer player, ServerLevel from) {
        ReturnTarget target = new ReturnTarget(
                from.dimension(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot()
        );

        // The in-memory entry is replaced each time the player enters the arena, so only the
        // latest entry point is kept.
        RETURN_TARGETS.put(player.getUUID(), target);

        CompoundTag tag = player.getPersistentData();
        CompoundTag data = new CompoundTag();
        // The dimension is stored as its resource location text, so getReturnTarget can rebuild
        // the key after a restart.
        data.putString("dimension", target.dimension().location().toString());
        data.putDouble("x", target.x());
        data.putDouble("y", target.y());
        data.putDouble("z", target.z());
        data.putFloat("yRot", target.yRot());
        data.putFloat("xRot", target.xRot());
        tag.put(RETURN_TAG, data);
    }

    /**
     * Does nothing when the arena dimension is absent, though entityInside still sets the
     * cooldown.
     */
    private static void teleportToArenaLobby(ServerPlayer player) {
        ServerLevel arena = player.server.getLevel(Gladiator.ARENA_DIMENSION);
        if (arena == null) {
            return;
        }

        // The main center is resolved first because the player's lobby position is pushed away
        // from it.
        BlockPos mainLobbyCenter = resolveLobbyCenter(arena);
        ensureLobbyGenerated(arena, mainLobbyCenter);
        ensureMainLobbyWaystone(arena, mainLobbyCenter);
        // The main lobby and its waystone are placed before the player's own lobby, and only the
        // player's lobby is the destination.
        BlockPos playerLobbyCenter = resolveOrCreatePlayerLobbyCenter(player, arena, mainLobbyCenter);
        ensureLobbyGenerated(arena, playerLobbyCenter);
        // Same landing offsets as the middle-lobby teleport: on the floor, six blocks south of the
        // center, in front of the lobby portal.
        player.teleportTo(
                arena,
                playerLobbyCenter.getX() + 0.5,
                playerLobbyCenter.getY() + 1.0,
                playerLobbyCenter.getZ() + 6.5,
                player.getYRot(),
                player.getXRot()
        );
    }

    /**
     * The saved point is used only when it exists and its dimension is still loaded; otherwise the
     * player lands one block above the overworld's shared spawn.
     */
    private static void teleportBackFromArena(ServerPlayer player) {
        ReturnTarget target = getReturnTarget(player);
        ServerLevel destination = null;
        double x = 0.5;
        double y = 100.0;
        double z = 0.5;
        float yRot = player.getYRot();
        float xRot = player.getXRot();

        // A saved target whose dimension is no longer loaded leaves destination null and falls
        // through to the overworld branch.
        if (target != null) {
            destination = player.server.getLevel(target.dimension());
            if (destination != null) {
                // BlockPos.containing floors each coordinate, so x 10.7 and z -3.2 become block 10
                // and -4.
                BlockPos safe = findSafeNearby(destination, BlockPos.containing(target.x(), target.y(), target.z()));
                x = safe.getX() + 0.5;
                // No +1 here, because findSafeNearby already returns the feet cell above a solid
                // block.
                y = safe.getY();
                z = safe.getZ() + 0.5;
                yRot = target.yRot();
                xRot = target.xRot();
            }
        }

        // Catches both the missing target and the missing dimension, and keeps the player's
        // current view rather than the saved one.
        if (destination == null) {
            destination = player.server.overworld();
            BlockPos spawn = destination.getSharedSpawnPos();
            x = spawn.getX() + 0.5;
            y = spawn.getY() + 1.0;
            z = spawn.getZ() + 0.5;
            yRot = player.getYRot();
            xRot = player.getXRot();
        }

        player.teleportTo(destination, x, y, z, yRot, xRot);
    }

    /**
     * Rebuilds the whole lobby: floor, cleared air, walls, pillars, then either the main-lobby
     * decoration or four utility rooms, then one zone build batch and the portal.
     */
    private static void ensureLobby(ServerLevel arena, BlockPos center) {
        // Player lobby centers are pushed at least 256 from the origin on each axis, so only the
        // main lobby matches this.
        boolean isMainLobby = center.getX() == LOBBY_CENTER_X && center.getZ() == LOBBY_CENTER_Z;
        for (int dx = -LOBBY_RADIUS; dx <= LOBBY_RADIUS; dx++) {
            for (int dz = -LOBBY_RADIUS; dz <= LOBBY_RADIUS; dz++) {
                BlockPos floor = center.offset(dx, 0, dz);
                // Chebyshev distance, so edge 24 is the outer square ring of the floor.
                int edge = Math.max(Math.abs(dx), Math.abs(dz));

                BlockState floorState;
                // The edge test comes first, so grid points at ±24 get gladium rather than sea
                // lanterns.
                if (edge == LOBBY_RADIUS) {
                    floorState = Gladiator.GLADIUM_BLOCK.get().defaultBlockState();
                } else if ((dx % 8 == 0 && dz % 8 == 0) || (Math.abs(dx) == 6 && Math.abs(dz) == 6)) {
                    floorState = Blocks.SEA_LANTERN.defaultBlockState();
                } else if (dx == 0 || dz == 0) {
                    floorState = Blocks.SMOOTH_STONE.defaultBlockState();
                } else {
                    floorState = Gladiator.GLADIUM_BLOCK.get().defaultBlockState();
                }
                arena.setBlockAndUpdate(floor, floorState);
                // Ten blocks above each floor cell are removed, so terrain or earlier blocks there
                // do not fill the lobby.
                for (int dy = 1; dy <= 10; dy++) {
                    arena.removeBlock(floor.above(dy), false);
                }
            }
        }

        // Walls run along all four edges; skipping |i| ≤ 2 leaves a five-block gap in the middle
        // of each side.
        for (int i = -LOBBY_RADIUS; i <= LOBBY_RADIUS; i++) {
            // Each gap spans i = -2..2, five blocks wide and three high.
            if (Math.abs(i) <= 2) {
                continue;
            }
            for (int y = 1; y <= 3; y++) {
                arena.setBlockAndUpdate(center.offset(i, y, -LOBBY_RADIUS), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                arena.setBlockAndUpdate(center.offset(i, y, LOBBY_RADIUS), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                arena.setBlockAndUpdate(center.offset(-LOBBY_RADIUS, y, i), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                arena.setBlockAndUpdate(center.offset(LOBBY_RADIUS, y, i), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
            }
            // Lanterns sit on top of the wall at i = ±6, ±12, ±18 and ±24, the last two pairs on
            // the corners.
            if (i % 6 == 0) {
                arena.setBlockAndUpdate(center.offset(i, 4, -LOBBY_RADIUS), Blocks.SEA_LANTERN.defaultBlockState());
                arena.setBlockAndUpdate(center.offset(i, 4, LOBBY_RADIUS), Blocks.SEA_LANTERN.defaultBlockState());
                arena.setBlockAndUpdate(center.offset(-LOBBY_RADIUS, 4, i), Blocks.SEA_LANTERN.defaultBlockState());
                arena.setBlockAndUpdate(center.offset(LOBBY_RADIUS, 4, i), Blocks.SEA_LANTERN.defaultBlockState());
            }
        }

        // Pillars stand at (±18, ±18), six blocks inside the wall.
        int pillarOffset = LOBBY_RADIUS - 6;
        int[][] pillars = {
                {pillarOffset, pillarOffset},
                {pillarOffset, -pillarOffset},
                {-pillarOffset, pillarOffset},
                {-pillarOffset, -pillarOffset}
        };

        for (int[] p : pillars) {
            BlockPos base = center.offset(p[0], 1, p[1]);
            for (int y = 0; y <= 5; y++) {
                arena.setBlockAndUpdate(base.above(y), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
            }
            arena.setBlockAndUpdate(base.above(6), Blocks.GLOWSTONE.defaultBlockState());
            arena.setBlockAndUpdate(base.north(), Blocks.CHAIN.defaultBlockState());
            arena.setBlockAndUpdate(base.south(), Blocks.CHAIN.defaultBlockState());
            arena.setBlockAndUpdate(base.east(), Blocks.CHAIN.defaultBlockState());
            arena.setBlockAndUpdate(base.west(), Blocks.CHAIN.defaultBlockState());
        }

        // Player lobbies get the utility rooms instead of the pool and trees; the two layouts
        // never mix.
        if (isMainLobby) {
            decorateMainLobby(arena, center);
        } else {
            // Rooms sit 14 blocks from the center, so with a half-size of 5 their walls lie at 9
            // and 19, inside the 24-block lobby; craft faces east, smelt south, enchant west and
            // rest north.
            createUtilityRoom(arena, center, center.offset(LOBBY_RADIUS - 10, 1, 0), "craft");
            createUtilityRoom(arena, center, center.offset(0, 1, LOBBY_RADIUS - 10), "smelt");
            createUtilityRoom(arena, center, center.offset(-(LOBBY_RADIUS - 10), 1, 0), "enchant");
            createUtilityRoom(arena, center, center.offset(0, 1, -(LOBBY_RADIUS - 10)), "rest");
        }
        // Every lobby build also advances the scattered-zone build by one batch.
        ensureScatteredCombatZones(arena);

        // The main lobby's portal stands south of the pool; a player lobby's portal stands at the
        // center, with its frame spanning X -2..1 and Y +1..+5.
        BlockPos portalBase = isMainLobby ? center.offset(-1, 1, MAIN_LOBBY_PORTAL_OFFSET_Z) : center.offset(-1, 1, 0);
        placeDefaultLobbyPortal(arena, portalBase, Direction.Axis.X);
    }

    /**
     * Y comes from the heightmap in the column just east of the main lobby's wall, where none of
     * its blocks stand, on the first call; later calls reuse that center, so the lobby's own
     * blocks never move it, even after a restart.
     */
    private static BlockPos resolveLobbyCenter(ServerLevel arena) {
        if (cachedMainLobbyCenter == null) {
            // getHeight gives the first free Y above the top motion-blocking non-leaf block; a top
            // block at 64 gives 65 and a lobby floor at 68.
            int floorY = arena.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LOBBY_CENTER_X + LOBBY_RADIUS + 1, LOBBY_CENTER_Z);
            cachedMainLobbyCenter = new BlockPos(LOBBY_CENTER_X, floorY + LOBBY_Y_OFFSET, LOBBY_CENTER_Z);
        }
        return cachedMainLobbyCenter;
    }

    /**
     * Builds a lobby at most once per center per server run; after a restart the set is empty and
     * the next visit rebuilds the lobby over its old blocks.
     */
    private static void ensureLobbyGenerated(ServerLevel arena, BlockPos center) {
        long key = center.asLong();
        // Set.add returns false for a key already present, so this both tests and marks the lobby
        // in one step.
        if (GENERATED_LOBBIES.add(key)) {
            ensureLobby(arena, center);
        }
    }

    private static void decorateMainLobby(ServerLevel arena, BlockPos center) {
        // Central plaza: small pool with a border.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = center.offset(dx, 1, dz);
                // The ring at |dx| or |dz| = 2 is the border, and the inner 3 by 3 holds water one
                // block above the floor.
                boolean border = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                arena.setBlockAndUpdate(p, border ? Gladiator.GLADIUM_BLOCK.get().defaultBlockState() : Blocks.WATER.defaultBlockState());
            }
        }
        // The lantern sits directly over the middle water block.
        arena.setBlockAndUpdate(center.above(2), Blocks.SEA_LANTERN.defaultBlockState());

        // Small log and leaf trees stand at the four diagonal points (±10, ±10), each ringed by
        // slabs.
        int[][] deco = {{10, 10}, {10, -10}, {-10, 10}, {-10, -10}};
        for (int[] d : deco) {
            BlockPos base = center.offset(d[0], 1, d[1]);
            arena.setBlockAndUpdate(base, Blocks.OAK_LOG.defaultBlockState());
            arena.setBlockAndUpdate(base.above(), Blocks.OAK_LEAVES.defaultBlockState());
            arena.setBlockAndUpdate(base.above(2), Blocks.GLOWSTONE.defaultBlockState());
            arena.setBlockAndUpdate(base.north(), Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
            arena.setBlockAndUpdate(base.south(), Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
            arena.setBlockAndUpdate(base.east(), Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
            arena.setBlockAndUpdate(base.west(), Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        }
    }

    /**
     * Runs on every teleport into the arena, so the stone and the waystone are placed again each
     * time.
     */
    private static void ensureMainLobbyWaystone(ServerLevel arena, BlockPos center) {
        // Only when the waystones mod is loaded; otherwise the block lookup is skipped.
        if (!ModList.get().isLoaded("waystones")) {
            return;
        }

        ResourceLocation waystoneId = ResourceLocation.fromNamespaceAndPath("waystones", "waystone");
        // The block registry returns air for an unknown id, which the next check treats as
        // missing.
        Block waystone = BuiltInRegistries.BLOCK.get(waystoneId);
        if (waystone == Blocks.AIR) {
            return;
        }

        // The pedestal stands ten blocks north of the center, and its floor block is replaced with
        // smooth stone.
        BlockPos pedestal = center.offset(0, 1, -10);
        arena.setBlockAndUpdate(pedestal.below(), Blocks.SMOOTH_STONE.defaultBlockState());
        arena.setBlockAndUpdate(pedestal, waystone.defaultBlockState());
    }

    /**
     * Builds a fixed 4 by 5 frame with a 2 by 3 opening, the smallest that findPortalFrame
     * accepts, and fills it; lateral steps always run along X.
     */
    private static void placeDefaultLobbyPortal(ServerLevel arena, BlockPos base, Direction.Axis axis) {
        BlockState portalState = Gladiator.GLADIUM_PORTAL.get()
                .defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, axis);

        // Build a fixed-size frame and fill its inside with portal blocks.
        for (int lateral = -1; lateral <= 2; lateral++) {
            for (int y = 0; y <= 4; y++) {
                BlockPos p = base.offset(lateral, y, 0);
                // Columns -1 and 2 and rows 0 and 4 form the frame, leaving lateral 0..1 and rows
                // 1..3 as the opening.
                boolean frame = lateral == -1 || lateral == 2 || y == 0 || y == 4;
                if (frame) {
                    arena.setBlockAndUpdate(p, Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                } else {
                    arena.setBlockAndUpdate(p, portalState);
                }
            }
        }

        // If shape updates cleared opening cells while the frame was still incomplete, this
        // refills them; on a complete, filled frame it changes nothing.
        trySpawnVariablePortal(arena, base.offset(0, 1, 0), axis);
    }

    /**
     * Returns the stored center if one exists; otherwise derives one from the player's UUID,
     * pushes it away from the main lobby, stores it and returns it.
     */
    private static BlockPos resolveOrCreatePlayerLobbyCenter(ServerPlayer player, ServerLevel arena, BlockPos mainLobbyCenter) {
        CompoundTag root = player.getPersistentData();
        // All three coordinates must be present; a partial compound is replaced by a newly derived
        // center.
        if (root.contains(PLAYER_LOBBY_TAG)) {
            CompoundTag data = root.getCompound(PLAYER_LOBBY_TAG);
            if (data.contains("x") && data.contains("y") && data.contains("z")) {
                return new BlockPos(data.getInt("x"), data.getInt("y"), data.getInt("z"));
            }
        }

        UUID id = player.getUUID();
        // The seed comes only from the UUID, so the same player always gets the same candidate
        // position.
        RandomSource random = RandomSource.create(id.getMostSignificantBits() ^ id.getLeastSignificantBits());
        // nextInt(12001) gives 0..12000, so x and z lie in -6000..6000 before the push.
        int x = random.nextInt(PLAYER_LOBBY_COORD_RANGE * 2 + 1) - PLAYER_LOBBY_COORD_RANGE;
        int z = random.nextInt(PLAYER_LOBBY_COORD_RANGE * 2 + 1) - PLAYER_LOBBY_COORD_RANGE;

        // Keep each lobby clearly separated from the main hub.
        if (Math.abs(x - mainLobbyCenter.getX()) < PLAYER_LOBBY_MIN_DIST_FROM_MAIN) {
            // Pushes outward by 256 on that axis: x 100 becomes 356, x -30 becomes -286, and x 0
            // counts as positive and becomes 256.
            x += x >= 0 ? PLAYER_LOBBY_MIN_DIST_FROM_MAIN : -PLAYER_LOBBY_MIN_DIST_FROM_MAIN;
        }
        if (Math.abs(z - mainLobbyCenter.getZ()) < PLAYER_LOBBY_MIN_DIST_FROM_MAIN) {
            z += z >= 0 ? PLAYER_LOBBY_MIN_DIST_FROM_MAIN : -PLAYER_LOBBY_MIN_DIST_FROM_MAIN;
        }

        // Y is taken once from the column's heightmap and stored, so later terrain changes never
        // move the lobby.
        int y = arena.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + LOBBY_Y_OFFSET;
        BlockPos center = new BlockPos(x, y, z);

        // Stored before the lobby is built, so the lobby check and later lookups see the same
        // center.
        CompoundTag data = new CompoundTag();
        data.putInt("x", center.getX());
        data.putInt("y", center.getY());
        data.putInt("z", center.getZ());
        root.put(PLAYER_LOBBY_TAG, data);

        return center;
    }

    /**
     * Builds an 11 by 11 room with a ceiling six blocks up, opens a three-wide door toward the
     * lobby center, lights its corners and furnishes it by theme.
     */
    private static void createUtilityRoom(ServerLevel arena, BlockPos lobbyCenter, BlockPos roomCenter, String theme) {
        int half = 5;
        int height = 6;

        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                BlockPos floor = roomCenter.offset(dx, 0, dz);
                // Floor cells on the lines |dx| = 2 and |dz| = 2 get smooth stone, giving a square
                // outline around the middle of the room.
                boolean accent = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                arena.setBlockAndUpdate(floor, accent ? Blocks.SMOOTH_STONE.defaultBlockState() : Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                arena.setBlockAndUpdate(floor.above(height), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                // Wall cells become gladium and every inner cell is cleared, so the room's air is
                // reset on each rebuild.
                for (int y = 1; y < height; y++) {
                    BlockPos wall = floor.above(y);
                    boolean border = Math.abs(dx) == half || Math.abs(dz) == half;
                    if (border) {
                        arena.setBlockAndUpdate(wall, Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                    } else {
                        arena.removeBlock(wall, false);
                    }
                }
            }
        }

        // The door faces along whichever axis the lobby center lies farther on; a room 14 east of
        // the center gets dxToLobby -14 and so a west door.
        int dxToLobby = lobbyCenter.getX() - roomCenter.getX();
        int dzToLobby = lobbyCenter.getZ() - roomCenter.getZ();
        Direction doorDir;
        // On a tie the X axis wins, the same rule facingTowardCenter uses.
        if (Math.abs(dxToLobby) >= Math.abs(dzToLobby)) {
            doorDir = dxToLobby >= 0 ? Direction.EAST : Direction.WEST;
        } else {
            doorDir = dzToLobby >= 0 ? Direction.SOUTH : Direction.NORTH;
        }

        // The door cell is the wall block five steps toward the lobby, and the opening is cut
        // through it and one cell to each side, three blocks high.
        BlockPos doorBase = roomCenter.relative(doorDir, half);
        // For a north or south door the opening widens along X, otherwise along Z.
        Direction side = doorDir == Direction.NORTH || doorDir == Direction.SOUTH ? Direction.EAST : Direction.SOUTH;
        for (int h = 1; h <= 3; h++) {
            arena.removeBlock(doorBase.above(h), false);
            arena.removeBlock(doorBase.relative(side).above(h), false);
            arena.removeBlock(doorBase.relative(side.getOpposite()).above(h), false);
        }

        // Corner points are one block inside the walls at (±4, ±4), one above the floor.
        BlockPos c1 = roomCenter.offset(half - 1, 1, half - 1);
        BlockPos c2 = roomCenter.offset(-(half - 1), 1, half - 1);
        BlockPos c3 = roomCenter.offset(half - 1, 1, -(half - 1));
        BlockPos c4 = roomCenter.offset(-(half - 1), 1, -(half - 1));
        // These sit at Y +5, right under the ceiling at Y +6.
        arena.setBlockAndUpdate(c1.above(4), Blocks.SEA_LANTERN.defaultBlockState());
        arena.setBlockAndUpdate(c2.above(4), Blocks.SEA_LANTERN.defaultBlockState());
        arena.setBlockAndUpdate(c3.above(4), Blocks.SEA_LANTERN.defaultBlockState());
        arena.setBlockAndUpdate(c4.above(4), Blocks.SEA_LANTERN.defaultBlockState());
        // These replace the floor blocks at the corners.
        arena.setBlockAndUpdate(c1.below(), Blocks.SEA_LANTERN.defaultBlockState());
        arena.setBlockAndUpdate(c2.below(), Blocks.SEA_LANTERN.defaultBlockState());
        arena.setBlockAndUpdate(c3.below(), Blocks.SEA_LANTERN.defaultBlockState());
        arena.setBlockAndUpdate(c4.below(), Blocks.SEA_LANTERN.defaultBlockState());

        // inDir points from the door into the room; left and right are taken as seen walking in,
        // so a west door gives inDir east, left north and right south.
        if ("craft".equals(theme)) {
            Direction inDir = doorDir.getOpposite();
            Direction leftDir = inDir.getCounterClockWise();
            Direction rightDir = inDir.getClockWise();

            // The foot stands three cells in and two to the left, and the head one cell further
            // in, against the far wall.
            BlockPos bedFoot = roomCenter.relative(inDir, 3).relative(leftDir, 2).above();
            // A bed's FACING points from foot to head, so both halves use inDir.
            BlockPos bedHead = bedFoot.relative(inDir);
            BlockState bedFootState = Blocks.WHITE_BED.defaultBlockState()
                    .setValue(BedBlock.FACING, inDir)
                    .setValue(BedBlock.PART, BedPart.FOOT)
                    .setValue(BedBlock.OCCUPIED, false);
            BlockState bedHeadState = bedFootState.setValue(BedBlock.PART, BedPart.HEAD);
            arena.setBlockAndUpdate(bedFoot, bedFootState);
            arena.setBlockAndUpdate(bedHead, bedHeadState);

            // Two steps right of the bed foot puts the crafting table on the room's center line,
            // with the furnace one step further right.
            BlockPos craftPos = bedFoot.relative(rightDir, 2);
            BlockPos furnacePos = craftPos.relative(rightDir);
            arena.setBlockAndUpdate(craftPos, Blocks.CRAFTING_TABLE.defaultBlockState());
            // The furnace faces whichever way facingTowardCenter picks from its cell.
            arena.setBlockAndUpdate(furnacePos, Blocks.FURNACE.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facingTowardCenter(roomCenter, furnacePos)));

            // Two armor stands near the door, facing into the room.
            BlockPos standBaseA = roomCenter.relative(doorDir, 4).relative(leftDir, 3).above();
            BlockPos standBaseB = roomCenter.relative(doorDir, 4).relative(leftDir, 2).above();
            // Both stands face into the room; the presence check keeps a rebuild from adding extra
            // stands.
            spawnArmorStandIfMissing(arena, standBaseA, inDir.toYRot());
            spawnArmorStandIfMissing(arena, standBaseB, inDir.toYRot());

            // Two double chests are stacked at Y +1 and +2 in the far right corner, four in and
            // three and four to the right.
            for (int level = 0; level < 2; level++) {
                BlockPos first = roomCenter.relative(inDir, 4).relative(rightDir, 3).above(1 + level);
                BlockPos second = roomCenter.relative(inDir, 4).relative(rightDir, 4).above(1 + level);
                placeDoubleChest(arena, roomCenter, first, second);
            }
        } else if ("smelt".equals(theme)) {
            // Same frame of reference as the craft room, from the door inward.
            Direction inDir = doorDir.getOpposite();
            Direction leftDir = inDir.getCounterClockWise();
            Direction rightDir = inDir.getClockWise();

            // Five blast furnaces line the far wall, five furnaces the left wall and five smokers
            // the right wall, each turned toward the room center.
            for (int i = -2; i <= 2; i++) {
                BlockPos blastPos = roomCenter.relative(inDir, 4).relative(leftDir, i).above();
                BlockPos furnacePos = roomCenter.relative(leftDir, 4).relative(inDir, i).above();
                BlockPos smokerPos = roomCenter.relative(rightDir, 4).relative(inDir, i).above();
                arena.setBlockAndUpdate(blastPos, Blocks.BLAST_FURNACE.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facingTowardCenter(roomCenter, blastPos)));

                arena.setBlockAndUpdate(furnacePos, Blocks.FURNACE.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facingTowardCenter(roomCenter, furnacePos)));
                arena.setBlockAndUpdate(smokerPos, Blocks.SMOKER.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facingTowardCenter(roomCenter, smokerPos)));
            }
        } else if ("enchant".equals(theme)) {
            // The enchanting table stands on the room center, one above the floor.
            Direction inDir = doorDir.getOpposite();
            Direction leftDir = inDir.getCounterClockWise();
            arena.setBlockAndUpdate(roomCenter.above(), Blocks.ENCHANTING_TABLE.defaultBlockState());

            // Bookshelves form a 5 by 5 ring two high around the table, 13 per layer once the
            // entrance gap is left out.
            for (int y = 1; y <= 2; y++) {
                for (int forward = -2; forward <= 2; forward++) {
                    for (int sideOffset = -2; sideOffset <= 2; sideOffset++) {
                        // Only cells at distance 2 on either axis are kept, which makes the square
                        // ring.
                        boolean ring = Math.abs(forward) == 2 || Math.abs(sideOffset) == 2;
                        if (!ring) {
                            continue;
                        }
                        // Leave the entrance fully clear.
                        if (forward == -2 && sideOffset >= -1 && sideOffset <= 1) {
                            // forward -2 is the side toward the door, so the three shelves in line
                            // with the door are left out.
                            continue;
                        }
                        arena.setBlockAndUpdate(roomCenter.relative(inDir, forward).relative(leftDir, sideOffset).above(y), Blocks.BOOKSHELF.defaultBlockState());
                    }
                }
            }

        } else if ("rest".equals(theme)) {
        }
    }

    /**
     * Lazy builder: sets up the centers on first use, then builds at most one zone and four
     * landmarks per call until all lists are done.
     */
    private static void ensureScatteredCombatZones(ServerLevel arena) {
        // Once everything is built this returns before any other work.
        if (scatteredZonesGenerated) {
            return;
        }
        // The centers depend only on the fixed seed, not on the level passed in.
        if (!scatteredCentersInitialized) {
            initializeScatteredCenters();
        }

        // The kinds are drained in order, so all 32 arenas are built before the first combat area,
        // then rest areas, then safe lobbies.
        int budget = SCATTERED_ZONE_BUILD_BATCH;
        while (budget > 0 && nextArenaToBuild < SCATTERED_ARENA_CENTERS.size()) {
            createArenaZone(arena, SCATTERED_ARENA_CENTERS.get(nextArenaToBuild++));
            budget--;
        }
        while (budget > 0 && nextCombatAreaToBuild < SCATTERED_COMBAT_AREA_CENTERS.size()) {
            createCombatAreaZone(arena, SCATTERED_COMBAT_AREA_CENTERS.get(nextCombatAreaToBuild++));
            budget--;
        }
        while (budget > 0 && nextRestAreaToBuild < SCATTERED_REST_AREA_CENTERS.size()) {
            createRestAreaZone(arena, SCATTERED_REST_AREA_CENTERS.get(nextRestAreaToBuild++));
            budget--;
        }
        while (budget > 0 && nextSafeLobbyToBuild < SCATTERED_SAFE_LOBBY_CENTERS.size()) {
            createSafeLobbyZone(arena, SCATTERED_SAFE_LOBBY_CENTERS.get(nextSafeLobbyToBuild++));
            budget--;
        }

        // Landmarks have their own budget of four, built alongside the zone in the same call.
        int decorBudget = SCATTERED_DECOR_BUILD_BATCH;
        while (decorBudget > 0 && nextDecorToBuild < SCATTERED_DECOR_CENTERS.size()) {
            createDecorLandmark(arena, SCATTERED_DECOR_CENTERS.get(nextDecorToBuild++));
            decorBudget--;
        }

        // Recomputed on every call, so the flag turns true on the call that builds the last item.
        scatteredZonesGenerated = nextArenaToBuild >= SCATTERED_ARENA_CENTERS.size()
                && nextCombatAreaToBuild >= SCATTERED_COMBAT_AREA_CENTERS.size()
                && nextRestAreaToBuild >= SCATTERED_REST_AREA_CENTERS.size()
                && nextSafeLobbyToBuild >= SCATTERED_SAFE_LOBBY_CENTERS.size()
                && nextDecorToBuild >= SCATTERED_DECOR_CENTERS.size();
    }

    /**
     * Fills all five center lists from fixed guaranteed points and a fixed-seed random source, so
     * every world and every restart gets the same layout.
     */
    private static void initializeScatteredCenters() {
        // A constant seed, so the sequence of random centers is identical on every run.
        RandomSource random = RandomSource.create(1907167396L);
        List<BlockPos> allCenters = new ArrayList<>();
        int spacing = 260;
        // The guaranteed points lie on a 260-block grid around the origin, within three grid
        // steps, and are not checked against the minimum distances.
        int[][] guaranteedArenas = {
                {spacing, 0}, {-spacing, 0}, {0, spacing}, {0, -spacing}, {spacing, spacing}, {spacing, -spacing}
        };
        int[][] guaranteedCombatAreas = {
                {-spacing, spacing}, {-spacing, -spacing}, {spacing * 2, 0}, {-spacing * 2, 0}, {0, spacing * 2}, {0, -spacing * 2}
        };
        int[][] guaranteedRestAreas = {
                {spacing * 3, spacing}, {-spacing * 3, spacing}, {spacing * 3, -spacing}, {-spacing * 3, -spacing},
                {spacing, spacing * 3}, {-spacing, spacing * 3}, {spacing, -spacing * 3}, {-spacing, -spacing * 3}
        };
        int[][] guaranteedSafeLobbies = {
                {spacing, spacing * 2}, {-spacing, spacing * 2}, {spacing, -spacing * 2}, {-spacing, -spacing * 2},
                {spacing * 2, spacing}, {-spacing * 2, spacing}, {spacing * 2, -spacing}, {-spacing * 2, -spacing}
        };

        // Clearing the lists and zeroing the cursors makes a second call after a reset start from
        // nothing instead of appending.
        SCATTERED_ARENA_CENTERS.clear();
        SCATTERED_COMBAT_AREA_CENTERS.clear();
        SCATTERED_REST_AREA_CENTERS.clear();
        SCATTERED_SAFE_LOBBY_CENTERS.clear();
        SCATTERED_DECOR_CENTERS.clear();
        nextArenaToBuild = 0;
        nextCombatAreaToBuild = 0;
        nextRestAreaToBuild = 0;
        nextSafeLobbyToBuild = 0;
        nextDecorToBuild = 0;

        // Guaranteed points go into allCenters first, so every random center keeps its distance
        // from them too.
        for (int[] p : guaranteedArenas) {
            BlockPos center = new BlockPos(p[0], 0, p[1]);
            SCATTERED_ARENA_CENTERS.add(center);
            allCenters.add(center);
        }
        for (int[] p : guaranteedCombatAreas) {
            BlockPos center = new BlockPos(p[0], 0, p[1]);
            SCATTERED_COMBAT_AREA_CENTERS.add(center);
            allCenters.add(center);
        }
        for (int[] p : guaranteedRestAreas) {
            BlockPos center = new BlockPos(p[0], 0, p[1]);
            SCATTERED_REST_AREA_CENTERS.add(center);
            allCenters.add(center);
        }
        for (int[] p : guaranteedSafeLobbies) {
            BlockPos center = new BlockPos(p[0], 0, p[1]);
            SCATTERED_SAFE_LOBBY_CENTERS.add(center);
            allCenters.add(center);
        }

        // Random arenas are drawn first, then combat areas, rest areas, safe lobbies and
        // landmarks, each checked against all centers chosen so far.
        while (SCATTERED_ARENA_CENTERS.size() < SCATTERED_ARENA_COUNT) {
            BlockPos center = pickScatterCenter(random, allCenters);
            SCATTERED_ARENA_CENTERS.add(center);
            allCenters.add(center);
        }
        while (SCATTERED_COMBAT_AREA_CENTERS.size() < SCATTERED_COMBAT_AREA_COUNT) {
            BlockPos center = pickScatterCenter(random, allCenters);
            SCATTERED_COMBAT_AREA_CENTERS.add(center);
            allCenters.add(center);
        }
        while (SCATTERED_REST_AREA_CENTERS.size() < SCATTERED_REST_AREA_COUNT) {
            BlockPos center = pickScatterCenter(random, allCenters);
            SCATTERED_REST_AREA_CENTERS.add(center);
            allCenters.add(center);
        }
        while (SCATTERED_SAFE_LOBBY_CENTERS.size() < SCATTERED_SAFE_LOBBY_COUNT) {
            // Safe lobbies keep at least 220 blocks from every earlier center.
            BlockPos center = pickScatterCenter(random, allCenters, SCATTERED_ZONE_MIN_DISTANCE + 40);
            SCATTERED_SAFE_LOBBY_CENTERS.add(center);
            allCenters.add(center);
        }
        while (SCATTERED_DECOR_CENTERS.size() < SCATTERED_DECOR_COUNT) {
            // Landmarks need only 95 blocks, but since they are drawn last they also keep that
            // distance from every zone.
            BlockPos center = pickScatterCenter(random, allCenters, SCATTERED_DECOR_MIN_DISTANCE);
            SCATTERED_DECOR_CENTERS.add(center);
            allCenters.add(center);
        }

        // Set only after every list is full.
        scatteredCentersInitialized = true;
    }

    private static BlockPos pickScatterCenter(RandomSource random, List<BlockPos> existingCenters) {
        return pickScatterCenter(random, existingCenters, SCATTERED_ZONE_MIN_DISTANCE);
    }

    /**
     * Draws up to 5000 random points and returns the first outside the origin square and at least
     * minDistance from every existing center; if all fail, returns a point on the +Z axis.
     */
    private static BlockPos pickScatterCenter(RandomSource random, List<BlockPos> existingCenters, int minDistance) {
        int attempts = 0;
        // Distances are compared squared to avoid a square root; coordinates differ by at most
        // 24000, so the sum of squares stays under 1,152,000,000 and fits in an int.
        int minDistance2 = minDistance * minDistance;
        // Each call draws a new point per attempt, so the random sequence and every later center
        // depend on how many attempts this one used.
        while (attempts++ < 5000) {
            int x = random.nextInt(SCATTERED_ZONE_RANGE * 2 + 1) - SCATTERED_ZONE_RANGE;
            int z = random.nextInt(SCATTERED_ZONE_RANGE * 2 + 1) - SCATTERED_ZONE_RANGE;

            // Both axes must be small to reject, so (50, 5000) is allowed while (50, 100) is not.
            if (Math.abs(x) < SCATTERED_ZONE_MIN_FROM_ORIGIN && Math.abs(z) < SCATTERED_ZONE_MIN_FROM_ORIGIN) {
                continue;
            }

            boolean tooClose = false;
            for (BlockPos existing : existingCenters) {
                int dx = existing.getX() - x;
                int dz = existing.getZ() - z;
                // With minDistance 180 the bound is 32400; a center 100 and 150 away gives 10000 +
                // 22500 = 32500, which is accepted.
                if (dx * dx + dz * dz < minDistance2) {
                    tooClose = true;
                    break;
                }
            }
            if (!tooClose) {
                return new BlockPos(x, 0, z);
            }
        }
        // The fallback depends only on the list size; with 300 existing centers it gives z = 120 +
        // 300 × 180 = 54120, and distances are not checked here.
        return new BlockPos(0, 0, SCATTERED_ZONE_MIN_FROM_ORIGIN + existingCenters.size() * SCATTERED_ZONE_MIN_DISTANCE);
    }

    /**
     * Builds a round arena: a cleared disc with a flat center, a bowl rim rising toward a
     * nine-high ring wall, magma lines, web traps, light columns and four gated lanes.
     */
    private static void createArenaZone(ServerLevel arena, BlockPos arenaSeed) {
        // The floor Y is taken from the seed column's heightmap, three blocks above the surface
        // there.
        int floorY = arena.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, arenaSeed.getX(), arenaSeed.getZ()) + LOBBY_Y_OFFSET;
        BlockPos arenaCenter = new BlockPos(arenaSeed.getX(), floorY, arenaSeed.getZ());

        int r2 = ARENA_RADIUS * ARENA_RADIUS; // 1024
        int wallInner2 = (ARENA_RADIUS - 1) * (ARENA_RADIUS - 1); // 961

        // Floor + arena bowl (dig, then raise edges)
        for (int dx = -ARENA_RADIUS; dx <= ARENA_RADIUS; dx++) {
            for (int dz = -ARENA_RADIUS; dz <= ARENA_RADIUS; dz++) {
                // Cells with d2 up to 1027 are included, a little past the radius of 32, so the
                // disc edge is not ragged.
                int d2 = dx * dx + dz * dz;
                if (d2 > r2 + 3) {
                    continue;
                }
                BlockPos floor = arenaCenter.offset(dx, 0, dz);
                for (int y = 1; y <= 16; y++) {
                    arena.removeBlock(floor.above(y), false);
                }
                // d2 up to 324 is the smooth stone center of radius 18, and up to 529 a gladium
                // ring out to 23.
                if (d2 <= 18 * 18) {
                    arena.setBlockAndUpdate(floor, Blocks.SMOOTH_STONE.defaultBlockState());
                } else if (d2 <= 23 * 23) {
                    arena.setBlockAndUpdate(floor, Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                } else {
                    // Raised bowl edge rising towards the wall.
                    arena.setBlockAndUpdate(floor, Blocks.SMOOTH_STONE.defaultBlockState());
                    // ring is how many whole blocks the cell lies inside radius 32; d2 = 900 gives
                    // sqrt 30 and ring 2.
                    int ring = ARENA_RADIUS - (int) Math.sqrt(d2);
                    // tier = 6 - ring, clamped to 0..6, so the rim rises only over the last six
                    // blocks: ring 2 gives tier 4, and ring 0 at the edge gives the full 6.
                    int tier = Math.max(0, Math.min(6, 6 - ring));
                    for (int y = 1; y <= tier; y++) {
                        arena.setBlockAndUpdate(floor.above(y), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                    }
                }

                // Outer walls.
                if (d2 >= wallInner2 && d2 <= r2 + 1) {
                    // Leave 4 gate openings (N/S/E/W).
                    boolean gateNorth = dz <= -(ARENA_RADIUS - 1) && Math.abs(dx) <= 3;
                    boolean gateSouth = dz >= (ARENA_RADIUS - 1) && Math.abs(dx) <= 3;
                    boolean gateWest  = dx <= -(ARENA_RADIUS - 1) && Math.abs(dz) <= 3;
                    boolean gateEast  = dx >= (ARENA_RADIUS - 1) && Math.abs(dz) <= 3;

                    // The continue skips only the wall, since it is the last step for this cell;
                    // the floor and bowl were already placed.
                    if (gateNorth || gateSouth || gateWest || gateEast) {
                        continue;
                    }

                    // Full-height ring walls.
                    for (int y = 1; y <= 9; y++) {
                        // The wall covers d2 from 961 to 1025, so cells at d2 1026 and 1027 get
                        // floor but no wall.
                        arena.setBlockAndUpdate(floor.above(y), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                    }
                }
            }
        }

        // Floor patterns and tactical terrain.
        for (int i = -12; i <= 12; i++) {
            // Magma is placed on even offsets along both axes from -12 to 12, 13 blocks on each
            // line and the center shared.
            if (i % 2 == 0) {
                arena.setBlockAndUpdate(arenaCenter.offset(i, 0, 0), Blocks.MAGMA_BLOCK.defaultBlockState());
                arena.setBlockAndUpdate(arenaCenter.offset(0, 0, i), Blocks.MAGMA_BLOCK.defaultBlockState());
            }
        }

        // Each trap replaces a floor cell with a cobweb over a magma block; the four on the axes
        // land on magma line cells and replace them.
        int[][] traps = {{8, 8}, {8, -8}, {-8, 8}, {-8, -8}, {12, 0}, {-12, 0}, {0, 12}, {0, -12}};
        for (int[] t : traps) {
            BlockPos pit = arenaCenter.offset(t[0], 0, t[1]);
            arena.setBlockAndUpdate(pit, Blocks.COBWEB.defaultBlockState());
            arena.setBlockAndUpdate(pit.below(), Blocks.MAGMA_BLOCK.defaultBlockState());
        }

        // Lighting columns at the gates and on the diagonals.
        int[][] lights = {
                {0, -ARENA_RADIUS}, {0, ARENA_RADIUS}, {-ARENA_RADIUS, 0}, {ARENA_RADIUS, 0},
                {16, 16}, {16, -16}, {-16, 16}, {-16, -16}
        };
        for (int[] l : lights) {
            // The lantern sits at Y +11, on top of a ten-block column; the gate columns stand in
            // the gate gaps, and the later openings and lanes cut their lower part.
            BlockPos top = arenaCenter.offset(l[0], 11, l[1]);
            for (int y = 1; y <= 10; y++) {
                arena.setBlockAndUpdate(arenaCenter.offset(l[0], y, l[1]), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
            }
            arena.setBlockAndUpdate(top, Blocks.SEA_LANTERN.defaultBlockState());
        }

        // Gate lintels and low openings on all 4 sides.
        for (int i = -4; i <= 4; i++) {
            // Lintels at Y +8 span nine blocks across each gate.
            arena.setBlockAndUpdate(arenaCenter.offset(i, 8, -ARENA_RADIUS), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
            arena.setBlockAndUpdate(arenaCenter.offset(i, 8, ARENA_RADIUS), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
            arena.setBlockAndUpdate(arenaCenter.offset(-ARENA_RADIUS, 8, i), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
            arena.setBlockAndUpdate(arenaCenter.offset(ARENA_RADIUS, 8, i), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());

            // Opens the lower two blocks of the middle seven cells on each side, under the
            // lintels.
            if (Math.abs(i) <= 3) {
                arena.removeBlock(arenaCenter.offset(i, 1, -ARENA_RADIUS), false);
                arena.removeBlock(arenaCenter.offset(i, 2, -ARENA_RADIUS), false);
                arena.removeBlock(arenaCenter.offset(i, 1, ARENA_RADIUS), false);
                arena.removeBlock(arenaCenter.offset(i, 2, ARENA_RADIUS), false);
                arena.removeBlock(arenaCenter.offset(-ARENA_RADIUS, 1, i), false);
                arena.removeBlock(arenaCenter.offset(-ARENA_RADIUS, 2, i), false);
                arena.removeBlock(arenaCenter.offset(ARENA_RADIUS, 1, i), false);
                arena.removeBlock(arenaCenter.offset(ARENA_RADIUS, 2, i), false);
            }
        }

        // Stone lanes leading out through all four gates.
        carveArenaGate(arena, arenaCenter, Direction.NORTH);
        // The lanes run after the lights and openings, so they clear the lower seven blocks of the
        // gate columns and flatten the bowl tiers inside each lane.
        carveArenaGate(arena, arenaCenter, Direction.SOUTH);
        carveArenaGate(arena, arenaCenter, Direction.WEST);
        carveArenaGate(arena, arenaCenter, Direction.EAST);
    }

    /**
     * Lays a seven-wide smooth stone lane from 24 to 38 blocks out along dir, clears seven blocks
     * above it, then places an arch over the wall line.
     */
    private static void carveArenaGate(ServerLevel arena, BlockPos center, Direction dir) {
        // For north and south lanes the width runs along X, otherwise along Z.
        Direction side = dir == Direction.NORTH || dir == Direction.SOUTH ? Direction.EAST : Direction.SOUTH;
        // The lane starts at the raised bowl and stays under the lintel at y 8, so the floor
        // patterns, the traps and the lintels stand.
        for (int forward = 24; forward <= ARENA_RADIUS + 6; forward++) {
            for (int width = -3; width <= 3; width++) {
                BlockPos p = center.relative(dir, forward).relative(side, width);
                arena.setBlockAndUpdate(p, Blocks.SMOOTH_STONE.defaultBlockState());
                for (int y = 1; y <= 7; y++) {
                    arena.removeBlock(p.above(y), false);
                }
            }
        }
        // Arch at connector start.
        for (int width = -2; width <= 2; width++) {
            // Clears a five-wide, six-high column on the wall line; the lane has already cleared
            // these cells.
            BlockPos gateColumn = center.relative(dir, ARENA_RADIUS).relative(side, width);
            for (int y = 1; y <= 6; y++) {
                arena.removeBlock(gateColumn.above(y), false);
            }
        }
        // Puts a nine-wide beam at Y +7, under the lintel at Y +8, with full-height posts at ±4,
        // just outside the seven-wide lane.
        for (int width = -4; width <= 4; width++) {
            BlockPos base = center.relative(dir, ARENA_RADIUS).relative(side, width);
            arena.setBlockAndUpdate(base.above(7), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
            // Only the two outer cells become posts, so the arch frames the lane without narrowing
            // it.
            if (Math.abs(width) == 4) {
                for (int y = 1; y <= 7; y++) {
                    arena.setBlockAndUpdate(base.above(y), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                }
            }
        }
    }

    /**
     * Builds a disc of radius 12 with a low rail, cross lanes and one of four decorations chosen
     * from the seed position.
     */
    private static void createCombatAreaZone(ServerLevel arena, BlockPos areaSeed) {
        // The floor Y comes from the center column only, so terrain elsewhere in the disc may be
        // buried or left hanging below it.
        int floorY = arena.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, areaSeed.getX(), areaSeed.getZ()) + LOBBY_Y_OFFSET;
        BlockPos center = new BlockPos(areaSeed.getX(), floorY, areaSeed.getZ());
        int r2 = COMBAT_AREA_RADIUS * COMBAT_AREA_RADIUS;

        // Compact open combat field.
        for (int dx = -COMBAT_AREA_RADIUS; dx <= COMBAT_AREA_RADIUS; dx++) {
            for (int dz = -COMBAT_AREA_RADIUS; dz <= COMBAT_AREA_RADIUS; dz++) {
                int d2 = dx * dx + dz * dz;
                // Cells with d2 up to 146 are included.
                if (d2 > r2 + 2) {
                    continue;
                }
                BlockPos floor = center.offset(dx, 0, dz);
                for (int y = 1; y <= 5; y++) {
                    arena.removeBlock(floor.above(y), false);
                }
                // Cells with d2 from 121 up form the rim, with a floor block and a two-high rail
                // above it.
                if (d2 >= 11 * 11) {
                    arena.setBlockAndUpdate(floor, Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                    // Low perimeter rail for warning / boundary.
                    for (int y = 1; y <= 2; y++) {
                        arena.setBlockAndUpdate(floor.above(y), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                    }
                } else if ((dx + dz) % 4 == 0) {
                    arena.setBlockAndUpdate(floor, Blocks.SMOOTH_STONE.defaultBlockState());
                } else {
                    arena.setBlockAndUpdate(floor, Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                }
            }
        }

        // Cardinal gates.
        for (int step = -2; step <= 2; step++) {
            // Gate gaps five wide and two high are cut at the four axis points of the rail.
            for (int y = 1; y <= 2; y++) {
                arena.removeBlock(center.offset(step, y, -COMBAT_AREA_RADIUS), false);
                arena.removeBlock(center.offset(step, y, COMBAT_AREA_RADIUS), false);
                arena.removeBlock(center.offset(-COMBAT_AREA_RADIUS, y, step), false);
                arena.removeBlock(center.offset(COMBAT_AREA_RADIUS, y, step), false);
            }
        }

        // Outward combat paths (3-block wide stone lanes).
        for (int d = COMBAT_AREA_RADIUS; d <= COMBAT_AREA_RADIUS + 3; d++) {
            // Three-wide lanes from 12 to 15 blocks out with three blocks cleared above; the later
            // gate carves cover them.
            for (int w = -1; w <= 1; w++) {
                arena.setBlockAndUpdate(center.offset(w, 0, d), Blocks.SMOOTH_STONE.defaultBlockState());
                arena.setBlockAndUpdate(center.offset(w, 0, -d), Blocks.SMOOTH_STONE.defaultBlockState());
                arena.setBlockAndUpdate(center.offset(d, 0, w), Blocks.SMOOTH_STONE.defaultBlockState());
                arena.setBlockAndUpdate(center.offset(-d, 0, w), Blocks.SMOOTH_STONE.defaultBlockState());
                for (int y = 1; y <= 3; y++) {
                    arena.removeBlock(center.offset(w, y, d), false);
                    arena.removeBlock(center.offset(w, y, -d), false);
                    arena.removeBlock(center.offset(d, y, w), false);
                    arena.removeBlock(center.offset(-d, y, w), false);
                }
            }
        }

        // One of four layouts, chosen from the seed position.
        int style = combatAreaStyleIndex(areaSeed);
        // Styles 0..3 map to simple, towers, traps and ruins; the same seed always gives the same
        // style.
        if (style == 0) {
            decorateCombatAreaSimple(arena, center);
        } else if (style == 1) {
            decorateCombatAreaTowers(arena, center);
        } else if (style == 2) {
            decorateCombatAreaTraps(arena, center);
        } else {
            decorateCombatAreaRuins(arena, center);
        }

        // These run after the style decoration, so they set smooth stone and clear Y +1..+5 on
        // every cell within two blocks of either axis out to 15, whatever the style placed there.
        carveCombatAreaGate(arena, center, Direction.NORTH);
        carveCombatAreaGate(arena, center, Direction.SOUTH);
        carveCombatAreaGate(arena, center, Direction.WEST);
        carveCombatAreaGate(arena, center, Direction.EAST);
    }

    /**
     * Mixes the X and Z of the center into one long and reduces it to a style in 0..3.
     */
    private static int combatAreaStyleIndex(BlockPos seed) {
        // Both products are long, since the int coordinate is widened by the long constant, and *
        // binds tighter than ^.
        long h = seed.getX() * 341873128712L ^ seed.getZ() * 132897987541L ^ 0x9e3779b97f4a7c15L;
        // floorMod keeps the result in 0..3 even when the hash is negative.
        return (int) Math.floorMod(h, 4L);
    }

    /**
     * A lantern in the floor with a gladium block and another lantern above it, all at the center.
     */
    private static void decorateCombatAreaSimple(ServerLevel arena, BlockPos center) {
        arena.setBlockAndUpdate(center, Blocks.SEA_LANTERN.defaultBlockState());
        arena.setBlockAndUpdate(center.above(), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
        arena.setBlockAndUpdate(center.above(2), Blocks.SEA_LANTERN.defaultBlockState());
    }

    /**
     * Four 3 by 3 towers at (±5, ±5), five blocks high on smooth stone with a lantern on top,
     * around a raised 5 by 5 platform with stairs on each side.
     */
    private static void decorateCombatAreaTowers(ServerLevel arena, BlockPos center) {
        int[][] towerOffsets = {{-5, -5}, {-5, 5}, {5, -5}, {5, 5}};
        for (int[] offset : towerOffsets) {
            BlockPos base = center.offset(offset[0], 0, offset[1]);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = base.offset(dx, 0, dz);
                    arena.setBlockAndUpdate(p, Blocks.SMOOTH_STONE.defaultBlockState());
                    for (int y = 1; y <= 5; y++) {
                        arena.setBlockAndUpdate(p.above(y), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                    }
                }
            }
            arena.setBlockAndUpdate(base.above(6), Blocks.SEA_LANTERN.defaultBlockState());
        }

        // Raises the central 5 by 5 one block as smooth stone and clears the block above each
        // cell.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = center.offset(dx, 1, dz);
                arena.setBlockAndUpdate(p, Blocks.SMOOTH_STONE.defaultBlockState());
                arena.removeBlock(p.above(), false);
            }
        }
        // Each stair sits three blocks out at floor level, facing back toward the center.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            arena.setBlockAndUpdate(center.relative(dir, 3), Blocks.STONE_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, dir.getOpposite()));
        }
        arena.setBlockAndUpdate(center.above(2), Blocks.SEA_LANTERN.defaultBlockState());
    }

    /**
     * Magma lines along both axes out to four blocks, web traps over magma, and pressure plates
     * two blocks from the center.
     */
    private static void decorateCombatAreaTraps(ServerLevel arena, BlockPos center) {
        arena.setBlockAndUpdate(center, Blocks.SEA_LANTERN.defaultBlockState());
        arena.setBlockAndUpdate(center.above(), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());

        // Skipping 0 keeps the lantern in the center floor.
        for (int i = -4; i <= 4; i++) {
            if (i == 0) {
                continue;
            }
            arena.setBlockAndUpdate(center.offset(i, 0, 0), Blocks.MAGMA_BLOCK.defaultBlockState());
            arena.setBlockAndUpdate(center.offset(0, 0, i), Blocks.MAGMA_BLOCK.defaultBlockState());
        }

        // Traps sit on the diagonals at 3 and on the axes at 5, one beyond the magma lines.
        int[][] traps = {{3, 3}, {3, -3}, {-3, 3}, {-3, -3}, {0, 5}, {5, 0}, {0, -5}, {-5, 0}};
        for (int[] t : traps) {
            BlockPos pit = center.offset(t[0], 0, t[1]);
            arena.setBlockAndUpdate(pit, Blocks.COBWEB.defaultBlockState());
            arena.setBlockAndUpdate(pit.below(), Blocks.MAGMA_BLOCK.defaultBlockState());
        }

        // The plates rest one above the floor, next to the center column.
        int[][] plates = {{2, 0}, {-2, 0}, {0, 2}, {0, -2}};
        for (int[] p : plates) {
            arena.setBlockAndUpdate(center.offset(p[0], 1, p[1]), Blocks.STONE_PRESSURE_PLATE.defaultBlockState());
        }
    }

    /**
     * A mossy center post and up to 14 random columns within radius 10, outside the central 5 by
     * 5.
     */
    private static void decorateCombatAreaRuins(ServerLevel arena, BlockPos center) {
        arena.setBlockAndUpdate(center, Blocks.SEA_LANTERN.defaultBlockState());
        arena.setBlockAndUpdate(center.above(), Blocks.MOSSY_COBBLESTONE.defaultBlockState());

        // Seeded from the center, so rebuilding the same area gives the same ruins.
        RandomSource random = RandomSource.create(center.getX() * 42317861L ^ center.getZ() * 972663749L ^ 0x45f1a3b9L);
        for (int i = 0; i < 14; i++) {
            int x = random.nextInt(21) - 10;
            int z = random.nextInt(21) - 10;
            // Picks in the central 5 by 5 are dropped, so fewer than 14 columns may be placed.
            if (Math.abs(x) <= 2 && Math.abs(z) <= 2) {
                continue;
            }
            BlockPos p = center.offset(x, 0, z);
            // Picks beyond radius 10 are dropped too; e.g. (8, 7) gives 113 and is skipped.
            if (x * x + z * z > 100) {
                continue;
            }

            // height is 1..4, and the loop places height + 1 blocks from the floor cell up, so a
            // column is 2 to 5 blocks tall.
            int height = 1 + random.nextInt(4);
            BlockState block = random.nextBoolean() ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Gladiator.GLADIUM_BLOCK.get().defaultBlockState();
            for (int y = 0; y <= height; y++) {
                arena.setBlockAndUpdate(p.above(y), block);
            }
        }
    }

    /**
     * Lays a five-wide smooth stone lane from the center out to 15 blocks along dir, clearing five
     * blocks above it.
     */
    private static void carveCombatAreaGate(ServerLevel arena, BlockPos center, Direction dir) {
        Direction side = dir == Direction.NORTH || dir == Direction.SOUTH ? Direction.EAST : Direction.SOUTH;
        // Starting at 0 means the lane runs through the center as well as the gate.
        for (int forward = 0; forward <= COMBAT_AREA_RADIUS + 3; forward++) {
            for (int width = -2; width <= 2; width++) {
                BlockPos p = center.relative(dir, forward).relative(side, width);
                arena.setBlockAndUpdate(p, Blocks.SMOOTH_STONE.defaultBlockState());
                for (int y = 1; y <= 5; y++) {
                    arena.removeBlock(p.above(y), false);
                }
            }
        }
    }

    /**
     * Builds a disc of radius 10 with a three-high wall, four gates, a moss center, benches, a
     * crafting table, furnace, chest, anvil and enchanting table, corner light poles and lanes.
     */
    private static void createRestAreaZone(ServerLevel arena, BlockPos areaSeed) {
        int floorY = arena.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, areaSeed.getX(), areaSeed.getZ()) + LOBBY_Y_OFFSET;
        BlockPos center = new BlockPos(areaSeed.getX(), floorY, areaSeed.getZ());
        int r2 = REST_AREA_RADIUS * REST_AREA_RADIUS;

        for (int dx = -REST_AREA_RADIUS; dx <= REST_AREA_RADIUS; dx++) {
            for (int dz = -REST_AREA_RADIUS; dz <= REST_AREA_RADIUS; dz++) {
                int d2 = dx * dx + dz * dz;
                // Cells with d2 up to 102 are included, and d2 from 81 up is the rim.
                if (d2 > r2 + 2) {
                    continue;
                }
                BlockPos floor = center.offset(dx, 0, dz);
                for (int y = 1; y <= 6; y++) {
                    arena.removeBlock(floor.above(y), false);
                }

                // A rim cell always gets a gladium floor; gate cells within two blocks of an axis
                // skip only the wall.
                if (d2 >= (REST_AREA_RADIUS - 1) * (REST_AREA_RADIUS - 1)) {
                    arena.setBlockAndUpdate(floor, Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                    boolean gateNorth = dz <= -(REST_AREA_RADIUS - 1) && Math.abs(dx) <= 2;
                    boolean gateSouth = dz >= (REST_AREA_RADIUS - 1) && Math.abs(dx) <= 2;
                    boolean gateWest = dx <= -(REST_AREA_RADIUS - 1) && Math.abs(dz) <= 2;
                    boolean gateEast = dx >= (REST_AREA_RADIUS - 1) && Math.abs(dz) <= 2;
                    if (gateNorth || gateSouth || gateWest || gateEast) {
                        continue;
                    }
                    for (int y = 1; y <= 3; y++) {
                        arena.setBlockAndUpdate(floor.above(y), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                    }
                } else if (d2 <= 3 * 3) {
                    arena.setBlockAndUpdate(floor, Blocks.MOSS_BLOCK.defaultBlockState());
                } else if ((dx + dz) % 3 == 0) {
                    arena.setBlockAndUpdate(floor, Blocks.SMOOTH_STONE.defaultBlockState());
                } else {
                    arena.setBlockAndUpdate(floor, Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                }
            }
        }

        // A lantern is set into the center floor, with a lantern block on top of it.
        arena.setBlockAndUpdate(center, Blocks.SEA_LANTERN.defaultBlockState());
        arena.setBlockAndUpdate(center.above(), Blocks.LANTERN.defaultBlockState());

        // Bench ring for quick rests.
        BlockPos[] benches = {
                center.offset(0, 1, -4),
                center.offset(0, 1, 4),
                center.offset(-4, 1, 0),
                center.offset(4, 1, 0)
        };
        for (BlockPos bench : benches) {
            // Each bench is a stair four blocks out on an axis, facing away from the center.
            arena.setBlockAndUpdate(bench, Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facingTowardCenter(center, bench).getOpposite()));
        }

        // Utility station pod.
        arena.setBlockAndUpdate(center.offset(3, 1, 3), Blocks.CRAFTING_TABLE.defaultBlockState());
        // The furnace, chest, anvil and crafting table sit on the diagonals at (±3, ±3), and the
        // enchanting table two blocks north of the center.
        arena.setBlockAndUpdate(center.offset(-3, 1, 3), Blocks.FURNACE.defaultBlockState());
        arena.setBlockAndUpdate(center.offset(3, 1, -3), Blocks.CHEST.defaultBlockState());
        arena.setBlockAndUpdate(center.offset(-3, 1, -3), Blocks.ANVIL.defaultBlockState());
        arena.setBlockAndUpdate(center.offset(0, 1, -2), Blocks.ENCHANTING_TABLE.defaultBlockState());

        // Flat-top corner lanterns.
        int[][] poles = {{5, 5}, {5, -5}, {-5, 5}, {-5, -5}};
        // Poles stand at (±5, ±5): four gladium blocks and a lantern, with leaves replacing the
        // floor under each pole.
        for (int[] p : poles) {
            BlockPos base = center.offset(p[0], 1, p[1]);
            for (int y = 0; y <= 3; y++) {
                arena.setBlockAndUpdate(base.above(y), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
            }
            arena.setBlockAndUpdate(base.above(4), Blocks.SEA_LANTERN.defaultBlockState());
            arena.setBlockAndUpdate(base.below(), Blocks.OAK_LEAVES.defaultBlockState());
        }

        // These run after the furniture, so they clear Y +1..+5 and set smooth stone on every cell
        // within two blocks of either axis out to 13, removing anything placed there.
        carveRestAreaGate(arena, center, Direction.NORTH);
        carveRestAreaGate(arena, center, Direction.SOUTH);
        carveRestAreaGate(arena, center, Direction.WEST);
        carveRestAreaGate(arena, center, Direction.EAST);
    }

    /**
     * Same as the combat area lanes but reaching 13 blocks, three past the rest area radius.
     */
    private static void carveRestAreaGate(ServerLevel arena, BlockPos center, Direction dir) {
        Direction side = dir == Direction.NORTH || dir == Direction.SOUTH ? Direction.EAST : Direction.SOUTH;
        for (int forward = 0; forward <= REST_AREA_RADIUS + 3; forward++) {
            for (int width = -2; width <= 2; width++) {
                BlockPos p = center.relative(dir, forward).relative(side, width);
                arena.setBlockAndUpdate(p, Blocks.SMOOTH_STONE.defaultBlockState());
                for (int y = 1; y <= 5; y++) {
                    arena.removeBlock(p.above(y), false);
                }
            }
        }
    }

    /**
     * Builds a disc of radius 12 with a four-high wall, four gates, a stripe floor, service
     * blocks, a bed, a roof trim and lanterns, then carves lanes through it.
     */
    private static void createSafeLobbyZone(ServerLevel arena, BlockPos lobbySeed) {
        int floorY = arena.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, lobbySeed.getX(), lobbySeed.getZ()) + LOBBY_Y_OFFSET;
        BlockPos center = new BlockPos(lobbySeed.getX(), floorY, lobbySeed.getZ());
        int r2 = SAFE_LOBBY_RADIUS * SAFE_LOBBY_RADIUS;

        // Bigger safe hub: walls, roof, utility row and junctions.
        for (int dx = -SAFE_LOBBY_RADIUS; dx <= SAFE_LOBBY_RADIUS; dx++) {
            for (int dz = -SAFE_LOBBY_RADIUS; dz <= SAFE_LOBBY_RADIUS; dz++) {
                int d2 = dx * dx + dz * dz;
                if (d2 > r2 + 2) {
                    continue;
                }

                BlockPos floor = center.offset(dx, 0, dz);
                for (int y = 1; y <= 7; y++) {
                    arena.removeBlock(floor.above(y), false);
                }

                // The rim starts at d2 121; gate cells within two blocks of an axis get a floor
                // but no wall.
                if (d2 >= (SAFE_LOBBY_RADIUS - 1) * (SAFE_LOBBY_RADIUS - 1)) {
                    arena.setBlockAndUpdate(floor, Gladiator.GLADIUM_BLOCK.get().defaultBlockState());

                    boolean gateNorth = dz <= -(SAFE_LOBBY_RADIUS - 1) && Math.abs(dx) <= 2;
                    boolean gateSouth = dz >= (SAFE_LOBBY_RADIUS - 1) && Math.abs(dx) <= 2;
                    boolean gateWest = dx <= -(SAFE_LOBBY_RADIUS - 1) && Math.abs(dz) <= 2;
                    boolean gateEast = dx >= (SAFE_LOBBY_RADIUS - 1) && Math.abs(dz) <= 2;
                    if (gateNorth || gateSouth || gateWest || gateEast) {
                        continue;
                    }

                    for (int y = 1; y <= 4; y++) {
                        arena.setBlockAndUpdate(floor.above(y), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                    }
                } else if ((dx + dz) % 3 == 0) {
                    arena.setBlockAndUpdate(floor, Blocks.SMOOTH_STONE.defaultBlockState());
                } else {
                    arena.setBlockAndUpdate(floor, Blocks.MOSS_BLOCK.defaultBlockState());
                }
            }
        }

        // Central service row.
        arena.setBlockAndUpdate(center, Blocks.SEA_LANTERN.defaultBlockState());
        // The crafting table rests on the center lantern, and the chest, furnace and both stairs
        // replace the floor cells next to the center.
        arena.setBlockAndUpdate(center.above(), Blocks.CRAFTING_TABLE.defaultBlockState());
        arena.setBlockAndUpdate(center.east(), Blocks.CHEST.defaultBlockState());
        arena.setBlockAndUpdate(center.west(), Blocks.FURNACE.defaultBlockState());
        arena.setBlockAndUpdate(center.north(), Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        arena.setBlockAndUpdate(center.south(), Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));

        // Side stations.
        arena.setBlockAndUpdate(center.offset(2, 1, 2), Blocks.ANVIL.defaultBlockState());
        // Anvil, ender chest, blast furnace and smithing table stand on the diagonals at (±2, ±2),
        // one above the floor.
        arena.setBlockAndUpdate(center.offset(-2, 1, 2), Blocks.ENDER_CHEST.defaultBlockState());
        arena.setBlockAndUpdate(center.offset(2, 1, -2), Blocks.BLAST_FURNACE.defaultBlockState());
        arena.setBlockAndUpdate(center.offset(-2, 1, -2), Blocks.SMITHING_TABLE.defaultBlockState());

        // Rest node.
        BlockPos bedFoot = center.offset(0, 1, 3);
        // The foot stands three blocks south and the head four; both use FACING south, which
        // points from foot to head.
        BlockPos bedHead = bedFoot.south();
        arena.setBlockAndUpdate(bedFoot, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.FOOT));
        arena.setBlockAndUpdate(bedHead, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.HEAD));

        // Hanging roof trim + lighting.
        for (int x = -2; x <= 2; x++) {
            // A 5 by 5 layer at Y +5: leaves in the inner 3 by 3 and gladium on the ring.
            for (int z = -2; z <= 2; z++) {
                if (Math.abs(x) != 2 && Math.abs(z) != 2) {
                    arena.setBlockAndUpdate(center.offset(x, 5, z), Blocks.OAK_LEAVES.defaultBlockState());
                } else {
                    arena.setBlockAndUpdate(center.offset(x, 5, z), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                }
            }
        }
        // Lanterns at Y +6 over the center and at two blocks east and west.
        arena.setBlockAndUpdate(center.offset(0, 6, 0), Blocks.SEA_LANTERN.defaultBlockState());
        arena.setBlockAndUpdate(center.offset(2, 6, 0), Blocks.SEA_LANTERN.defaultBlockState());
        arena.setBlockAndUpdate(center.offset(-2, 6, 0), Blocks.SEA_LANTERN.defaultBlockState());

        // These run last and cover every cell within two blocks of either axis out to 16, clearing
        // Y +1..+5, so of the center furnishings only the lanterns at Y +6 lie outside them.
        carveSafeLobbyGate(arena, center, Direction.NORTH);
        carveSafeLobbyGate(arena, center, Direction.SOUTH);
        carveSafeLobbyGate(arena, center, Direction.WEST);
        carveSafeLobbyGate(arena, center, Direction.EAST);
    }

    /**
     * Lays five-wide lanes reaching 16 blocks, four past the safe lobby radius.
     */
    private static void carveSafeLobbyGate(ServerLevel arena, BlockPos center, Direction dir) {
        Direction side = dir == Direction.NORTH || dir == Direction.SOUTH ? Direction.EAST : Direction.SOUTH;
        for (int forward = 0; forward <= SAFE_LOBBY_RADIUS + 4; forward++) {
            for (int width = -2; width <= 2; width++) {
                BlockPos p = center.relative(dir, forward).relative(side, width);
                arena.setBlockAndUpdate(p, Blocks.SMOOTH_STONE.defaultBlockState());
                for (int y = 1; y <= 5; y++) {
                    arena.removeBlock(p.above(y), false);
                }
            }
        }
    }

    /**
     * Builds a small round pad of radius 5 and one of four landmarks on it; landmarks get no
     * lanes, so nothing overwrites them.
     */
    private static void createDecorLandmark(ServerLevel arena, BlockPos decorSeed) {
        int floorY = arena.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, decorSeed.getX(), decorSeed.getZ()) + LOBBY_Y_OFFSET;
        BlockPos center = new BlockPos(decorSeed.getX(), floorY, decorSeed.getZ());
        // The X is widened to long by the constant, XORed with Z and reduced to 0..3 with
        // floorMod, so negative values still give a valid style.
        int style = (int) Math.floorMod(decorSeed.getX() * 1315423911L ^ decorSeed.getZ(), 4L);

        for (int dx = -DECOR_RADIUS; dx <= DECOR_RADIUS; dx++) {
            for (int dz = -DECOR_RADIUS; dz <= DECOR_RADIUS; dz++) {
                int d2 = dx * dx + dz * dz;
                // d2 up to 27 keeps the pad a disc a little inside the 11 by 11 square.
                if (d2 > 27) {
                    continue;
                }

                BlockPos floor = center.offset(dx, 0, dz);
                for (int y = 1; y <= 6; y++) {
                    arena.removeBlock(floor.above(y), false);
                }

                // d2 from 16 up is the gladium rim; inside it the floor alternates smooth stone
                // and moss in a checker.
                if (d2 >= (DECOR_RADIUS - 1) * (DECOR_RADIUS - 1)) {
                    arena.setBlockAndUpdate(floor, Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
                } else if ((dx + dz) % 2 == 0) {
                    arena.setBlockAndUpdate(floor, Blocks.SMOOTH_STONE.defaultBlockState());
                } else {
                    arena.setBlockAndUpdate(floor, Blocks.MOSS_BLOCK.defaultBlockState());
                }
            }
        }

        if (style == 0) {
            for (int y = 1; y <= 5; y++) {
                arena.setBlockAndUpdate(center.above(y), Gladiator.GLADIUM_BLOCK.get().defaultBlockState());
            }
            arena.setBlockAndUpdate(center.above(6), Blocks.SEA_LANTERN.defaultBlockState());
        } else if (style == 1) {
            // Style 1 sets water into the center floor, ringed by leaves at floor level, with
            // glowstone floating two blocks up.
            arena.setBlockAndUpdate(center, Blocks.WATER.defaultBlockState());
            arena.setBlockAndUpdate(center.north(), Blocks.OAK_LEAVES.defaultBlockState());
            arena.setBlockAndUpdate(center.south(), Blocks.OAK_LEAVES.defaultBlockState());
            arena.setBlockAndUpdate(center.east(), Blocks.OAK_LEAVES.defaultBlockState());
            arena.setBlockAndUpdate(center.west(), Blocks.OAK_LEAVES.defaultBlockState());
            arena.setBlockAndUpdate(center.above(2), Blocks.GLOWSTONE.defaultBlockState());
        } else if (style == 2) {
            int[][] ruins = {{-2, -1}, {-1, -1}, {1, 2}, {2, 2}, {-2, 2}, {2, -2}};
            for (int[] r : ruins) {
                BlockPos p = center.offset(r[0], 0, r[1]);
                arena.setBlockAndUpdate(p, Blocks.MOSSY_COBBLESTONE.defaultBlockState());
                arena.setBlockAndUpdate(p.above(), Blocks.MOSSY_COBBLESTONE.defaultBlockState());
                // Offsets with an even sum get a third block; (2, 2) is 3 high and (1, 2) is 2
                // high, and -3 % 2 is -1 in Java, so (-2, -1) stays 2 high.
                if ((r[0] + r[1]) % 2 == 0) {
                    arena.setBlockAndUpdate(p.above(2), Blocks.MOSSY_COBBLESTONE.defaultBlockState());
                }
            }
            arena.setBlockAndUpdate(center.above(), Blocks.SEA_LANTERN.defaultBlockState());
        } else {
            // A campfire sits in the center floor with four stairs two blocks out on the axes,
            // each facing the center, and a lantern three blocks up.
            arena.setBlockAndUpdate(center, Blocks.CAMPFIRE.defaultBlockState());
            arena.setBlockAndUpdate(center.offset(2, 0, 0), Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
            arena.setBlockAndUpdate(center.offset(-2, 0, 0), Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
            arena.setBlockAndUpdate(center.offset(0, 0, 2), Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
            arena.setBlockAndUpdate(center.offset(0, 0, -2), Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
            arena.setBlockAndUpdate(center.above(3), Blocks.LANTERN.defaultBlockState());
        }
    }

    /**
     * True if the position lies within the square of the given radius around any center in the
     * list.
     */
    private static boolean isNearCenters(BlockPos pos, List<BlockPos> centers, int radius) {
        for (BlockPos center : centers) {
            if (isWithinHorizontalRange(pos, center, radius)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Square test on X and Z only: (10, y, -7) is within radius 10 of the origin while (11, y, 0)
     * is not.
     */
    private static boolean isWithinHorizontalRange(BlockPos pos, BlockPos center, int radius) {
        return Math.abs(pos.getX() - center.getX()) <= radius
                && Math.abs(pos.getZ() - center.getZ()) <= radius;
    }

    /**
     * Adds an armor stand at the block center unless one already overlaps a thin column there, so
     * rebuilding a lobby does not stack stands.
     */
    private static void spawnArmorStandIfMissing(ServerLevel arena, BlockPos pos, float yRot) {
        // The box is 0.3 by 0.3 around the block center and 1.9 high, so only a stand standing in
        // this block counts.
        AABB checkBox = new AABB(pos.getX() + 0.35, pos.getY(), pos.getZ() + 0.35, pos.getX() + 0.65, pos.getY() + 1.9, pos.getZ() + 0.65);
        if (!arena.getEntitiesOfClass(ArmorStand.class, checkBox).isEmpty()) {
            return;
        }

        ArmorStand stand = new ArmorStand(arena, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        stand.setYRot(yRot);
        stand.setYBodyRot(yRot);
        stand.setYHeadRot(yRot);
        arena.addFreshEntity(stand);
    }

    /**
     * Places two chests facing the room center and sets their halves so they join as one double
     * chest.
     */
    private static void placeDoubleChest(ServerLevel arena, BlockPos roomCenter, BlockPos first, BlockPos second) {
        Direction facing = facingTowardCenter(roomCenter, first);
        Direction rightOfFacing = facing.getClockWise();

        BlockState firstState = Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        BlockState secondState = Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);

        // A LEFT half has its partner clockwise of its facing; a chest facing west joins a partner
        // to its north as LEFT, so a partner to its south makes it RIGHT and the other LEFT.
        if (second.equals(first.relative(rightOfFacing))) {
            firstState = firstState.setValue(BlockStateProperties.CHEST_TYPE, ChestType.LEFT);
            secondState = secondState.setValue(BlockStateProperties.CHEST_TYPE, ChestType.RIGHT);
        } else {
            firstState = firstState.setValue(BlockStateProperties.CHEST_TYPE, ChestType.RIGHT);
            secondState = secondState.setValue(BlockStateProperties.CHEST_TYPE, ChestType.LEFT);
        }

        arena.setBlockAndUpdate(first, firstState);
        arena.setBlockAndUpdate(second, secondState);
    }

    /**
     * Picks the horizontal direction from pos toward center along the larger axis; from (3, -5)
     * toward the origin that is south, and a tie such as (4, 4) gives west.
     */
    private static Direction facingTowardCenter(BlockPos center, BlockPos pos) {
        int dx = center.getX() - pos.getX();
        int dz = center.getZ() - pos.getZ();
        // Ties go to the X axis, and a zero difference counts as positive, giving east or south.
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Valid only if a complete frame is found from this block, the block lies in its opening, and
     * every opening cell is portal or fire with at least one portal.
     */
    private static boolean isPortalStillValid(LevelAccessor level, BlockPos portalPos, Direction.Axis axis) {
        PortalFrame frame = findPortalFrame(level, portalPos, axis);
        if (frame == null) {
            return false;
        }
        // The frame search can settle on a different opening than the one holding this block, and
        // this test catches that.
        if (!isInsideFrame(frame, portalPos)) {
            return false;
        }
        // A frame holding only fire or any other block is not lit, so its portal cells are
        // removed.
        return isPortalLit(level, frame);
    }

    /**
     * Collects the whole connected cluster first, then removes it, checking each cell again before
     * it turns it into air.
     */
    private static void clearPortalCluster(LevelAccessor level, BlockPos start, Direction.Axis axis) {
        // Collecting first means removing one cell cannot cut the search short.
        ArrayDeque<BlockPos> queue = new ArrayDeque<>(collectPortalCluster(level, start, axis));
        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            BlockState state = level.getBlockState(pos);
            // A cell that has already changed, or holds a portal on the other axis, is left alone.
            if (!state.is(Gladiator.GLADIUM_PORTAL.get()) || state.getValue(BlockStateProperties.HORIZONTAL_AXIS) != axis) {
                continue;
            }
            // The known-shape flag keeps each removal from sending shape updates to neighbours, so
            // clearing does not set off a chain of updateShape calls.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    /**
     * Breadth-first search over all six neighbours, gathering portal blocks on the given axis that
     * connect to the start.
     */
    private static List<BlockPos> collectPortalCluster(LevelAccessor level, BlockPos start, Direction.Axis axis) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();

        queue.add(start);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            BlockPos immutablePos = pos.immutable();
            // Every visited cell, portal or not, goes into the set, so no position is read twice
            // and the search ends once the connected cells run out.
            if (!visited.add(immutablePos)) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            // Non-matching cells are recorded as visited but not expanded, which bounds the search
            // by the cluster's surface.
            if (!state.is(Gladiator.GLADIUM_PORTAL.get()) || state.getValue(BlockStateProperties.HORIZONTAL_AXIS) != axis) {
                continue;
            }

            result.add(immutablePos);
            // Expanding in all six directions lets the search follow the fill vertically and
            // sideways, and into any touching frame of the same axis.
            for (Direction dir : Direction.values()) {
                queue.add(pos.relative(dir));
            }
        }
        return result;
    }

    /**
     * Walks from a fillable cell to the left edge and then the bottom, measures width and height,
     * and checks gladium along all four sides; returns the bottom-left opening cell with the size,
     * or null.
     */
    private static PortalFrame findPortalFrame(LevelAccessor level, BlockPos inside, Direction.Axis axis) {
        BlockState insideState = level.getBlockState(inside);
        // The clicked or checked cell itself must be fillable, or no frame is searched.
        if (!canFill(insideState)) {
            return null;
        }

        BlockPos leftMost = inside;
        // Each walk stops at the first cell canFill rejects, or after the largest opening, so an
        // open side fails the checks below instead of walking on through the air.
        for (int i = 0; i < MAX_PORTAL_WIDTH && canFill(level.getBlockState(offset(axis, leftMost, -1, 0))); i++) {
            leftMost = offset(axis, leftMost, -1, 0);
        }
        // The walk must end against a gladium block, not at the step limit or another block.
        if (!level.getBlockState(offset(axis, leftMost, -1, 0)).is(Gladiator.GLADIUM_BLOCK.get())) {
            return null;
        }

        // The downward walk starts from the left-most cell; the bottom row is checked against
        // gladium further on.
        BlockPos bottomLeft = leftMost;
        for (int i = 0; i < MAX_PORTAL_HEIGHT && canFill(level.getBlockState(bottomLeft.below())); i++) {
            bottomLeft = bottomLeft.below();
        }

        // Width is counted along the bottom row from the left edge until a non-fillable cell or
        // 21.
        int width = 0;
        while (width < MAX_PORTAL_WIDTH && canFill(level.getBlockState(offset(axis, bottomLeft, width, 0)))) {
            width++;
        }
        if (width < MIN_PORTAL_WIDTH) {
            return null;
        }
        // The cell right after the bottom row must be gladium, not just any blocking cell.
        if (!level.getBlockState(offset(axis, bottomLeft, width, 0)).is(Gladiator.GLADIUM_BLOCK.get())) {
            return null;
        }

        // Height counts rows whose whole width is fillable; an opening taller than 21 stops there,
        // and the top check then fails because that row is not gladium.
        int height = 0;
        while (height < MAX_PORTAL_HEIGHT && rowFillable(level, bottomLeft.above(height), axis, width)) {
            height++;
        }
        if (height < MIN_PORTAL_HEIGHT) {
            return null;
        }

        // The rows just below and just above the opening must be gladium across the whole width;
        // the four corner cells are never checked.
        for (int lateral = 0; lateral < width; lateral++) {
            if (!level.getBlockState(offset(axis, bottomLeft, lateral, -1)).is(Gladiator.GLADIUM_BLOCK.get())) {
                return null;
            }
            if (!level.getBlockState(offset(axis, bottomLeft, lateral, height)).is(Gladiator.GLADIUM_BLOCK.get())) {
                return null;
            }
        }

        // Both side columns must be gladium for every row, so a frame with a gap in either side is
        // rejected.
        for (int y = 0; y < height; y++) {
            if (!level.getBlockState(offset(axis, bottomLeft, -1, y)).is(Gladiator.GLADIUM_BLOCK.get())) {
                return null;
            }
            if (!level.getBlockState(offset(axis, bottomLeft, width, y)).is(Gladiator.GLADIUM_BLOCK.get())) {
                return null;
            }
        }

        // A 2 by 3 opening clicked at its top right walks one cell left and two down, then
        // measures width 2 and height 3, and the frame checks pass.
        return new PortalFrame(bottomLeft, axis, width, height);
    }

    /**
     * True when every cell of the row, across the given width, is air, fire or portal.
     */
    private static boolean rowFillable(LevelAccessor level, BlockPos rowStart, Direction.Axis axis, int width) {
        for (int lateral = 0; lateral < width; lateral++) {
            if (!canFill(level.getBlockState(offset(axis, rowStart, lateral, 0)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every opening cell already holds this portal block.
     */
    private static boolean isPortalFilled(LevelAccessor level, PortalFrame frame) {
        for (int lateral = 0; lateral < frame.width(); lateral++) {
            for (int y = 0; y < frame.height(); y++) {
                if (!level.getBlockState(offset(frame.axis(), frame.base(), lateral, y)).is(Gladiator.GLADIUM_PORTAL.get())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fire is allowed next to portal cells, but air or any other block makes the frame unlit, and
     * fire alone does not count.
     */
    private static boolean isPortalLit(LevelAccessor level, PortalFrame frame) {
        boolean hasPortal = false;
        for (int lateral = 0; lateral < frame.width(); lateral++) {
            for (int y = 0; y < frame.height(); y++) {
                BlockState state = level.getBlockState(offset(frame.axis(), frame.base(), lateral, y));
                if (state.is(Gladiator.GLADIUM_PORTAL.get())) {
                    hasPortal = true;
                } else if (!state.is(Blocks.FIRE)) {
                    return false;
                }
            }
        }
        // A frame holding only fire returns false here.
        return hasPortal;
    }

    /**
     * Checks only height and the lateral axis; the other horizontal coordinate is not compared,
     * since the frame was found from this position's plane.
     */
    private static boolean isInsideFrame(PortalFrame frame, BlockPos pos) {
        int dy = pos.getY() - frame.base().getY();
        if (dy < 0 || dy >= frame.height()) {
            return false;
        }

        // For an X-axis frame lateral is the X offset from the base, otherwise the Z offset.
        int lateral = frame.axis() == Direction.Axis.X
                ? pos.getX() - frame.base().getX()
                : pos.getZ() - frame.base().getZ();

        return lateral >= 0 && lateral < frame.width();
    }

    /**
     * Returns the cached target, or rebuilds it from persistent data and caches it; returns null
     * when no usable dimension is stored.
     */
    private static ReturnTarget getReturnTarget(ServerPlayer player) {
        ReturnTarget cached = RETURN_TARGETS.get(player.getUUID());
        if (cached != null) {
            return cached;
        }

        // After a restart the map is empty, so the persistent data is the only source.
        CompoundTag root = player.getPersistentData();
        if (!root.contains(RETURN_TAG)) {
            return null;
        }

        CompoundTag data = root.getCompound(RETURN_TAG);
        if (!data.contains("dimension")) {
            return null;
        }

        // tryParse returns null for text that is not a valid resource location instead of
        // throwing.
        ResourceLocation dimId = ResourceLocation.tryParse(data.getString("dimension"));
        if (dimId == null) {
            return null;
        }

        // Absent numeric keys read back as 0 from a CompoundTag, so only the dimension is
        // required.
        ReturnTarget target = new ReturnTarget(
                ResourceKey.create(Registries.DIMENSION, dimId),
                data.getDouble("x"),
                data.getDouble("y"),
                data.getDouble("z"),
                data.getFloat("yRot"),
                data.getFloat("xRot")
        );
        // Caching here makes later lookups skip the tag reads.
        RETURN_TARGETS.put(player.getUUID(), target);
        return target;
    }

    /**
     * Searches a 5 by 5 area from two blocks above to four below the origin for feet and head
     * cells that are air over a solid block, and returns the first one found, else the origin.
     */
    private static BlockPos findSafeNearby(ServerLevel level, BlockPos origin) {
        // Rows are scanned from the top down, so the highest fitting spot wins, and within a row
        // the lowest X and then the lowest Z.
        for (int dy = 2; dy >= -4; dy--) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos feet = origin.offset(dx, dy, dz);
                    BlockPos head = feet.above();
                    BlockPos below = feet.below();
                    // Portal blocks are not air, so a cell inside the portal the player used is
                    // never chosen.
                    if (level.getBlockState(feet).isAir()
                            && level.getBlockState(head).isAir()
                            && level.getBlockState(below).isSolidRender(level, below)) {
                        return feet;
                    }
                }
            }
        }
        // With no fitting cell among the 175 tried, the original position is returned unchanged.
        return origin;
    }

    /**
     * Maps a lateral and vertical step onto world coordinates: lateral moves along X for X-axis
     * frames and along Z otherwise.
     */
    private static BlockPos offset(Direction.Axis axis, BlockPos origin, int lateral, int y) {
        if (axis == Direction.Axis.X) {
            return origin.offset(lateral, y, 0);
        }
        return origin.offset(0, y, lateral);
    }

    /**
     * Dimension, position and view rotation of the player at the moment they entered the arena.
     */
    private record ReturnTarget(
            ResourceKey<Level> dimension,
            double x,
            double y,
            double z,
            float yRot,
            float xRot
    ) {
    }

    /**
     * base is the lowest, most negative-lateral opening cell; width and height count opening cells
     * only, not frame blocks.
     */
    private record PortalFrame(
            BlockPos base,
            Direction.Axis axis,
            int width,
            int height
    ) {
    }
}
