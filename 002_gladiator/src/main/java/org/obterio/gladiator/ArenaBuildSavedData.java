/*
 * Records which player placed each tracked block and at what game tick, for one server level, and
 * clears those blocks once they are old enough. Callers get the shared instance through get, then
 * use markPlaced, getOwner and remove, and call cleanupExpired periodically. Every change marks
 * the data dirty, so the level's data storage writes it out through save. load rebuilds the map
 * from that same list of compounds.
 */
package org.obterio.gladiator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;

public class ArenaBuildSavedData extends SavedData {
    private static final String DATA_NAME = "gladiator_arena_builds";

    /**
     * Keyed by BlockPos.asLong, so each position has at most one entry; marking the same position
     * again replaces its owner and tick.
     */
    private final Map<Long, PlacedBlockEntry> placedBlocks = new HashMap<>();

    public static ArenaBuildSavedData get(ServerLevel level) {
        // Returns the instance cached for this level, created empty or loaded from disk on first
        // use, so every caller shares one map.
        return level.getDataStorage().computeIfAbsent(factory(), DATA_NAME);
    }

    private static Factory<ArenaBuildSavedData> factory() {
        return new Factory<>(ArenaBuildSavedData::new, ArenaBuildSavedData::load);
    }

    private static ArenaBuildSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ArenaBuildSavedData data = new ArenaBuildSavedData();
        ListTag entries = tag.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            long posLong = entry.getLong("pos");
            // Entries without an owner are dropped, and an owner string that UUID.fromString
            // rejects throws IllegalArgumentException, which skips that entry as well.
            if (!entry.contains("owner")) continue;
            try {
                UUID owner = UUID.fromString(entry.getString("owner"));
                // Entries saved without a placement time never expire
                long placedAt = entry.contains("placedAt") ? entry.getLong("placedAt") : Long.MAX_VALUE;
                data.placedBlocks.put(posLong, new PlacedBlockEntry(owner, placedAt));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        for (Map.Entry<Long, PlacedBlockEntry> entry : placedBlocks.entrySet()) {
            CompoundTag compound = new CompoundTag();
            compound.putLong("pos", entry.getKey());
            compound.putString("owner", entry.getValue().owner().toString());
            compound.putLong("placedAt", entry.getValue().placedAtTick());
            entries.add(compound);
        }
        tag.put("entries", entries);
        return tag;
    }

    public void markPlaced(BlockPos pos, UUID owner, long placedAtTick) {
        placedBlocks.put(pos.asLong(), new PlacedBlockEntry(owner, placedAtTick));
        setDirty();
    }

    public UUID getOwner(BlockPos pos) {
        PlacedBlockEntry entry = placedBlocks.get(pos.asLong());
        return entry == null ? null : entry.owner();
    }

    public void remove(BlockPos pos) {
        if (placedBlocks.remove(pos.asLong()) != null) {
            setDirty();
        }
    }

    public void cleanupExpired(ServerLevel level, long currentTick, long maxAgeTicks) {
        boolean changed = false;
        Iterator<Map.Entry<Long, PlacedBlockEntry>> iterator = placedBlocks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, PlacedBlockEntry> mapEntry = iterator.next();
            PlacedBlockEntry entry = mapEntry.getValue();
            // Entries with the Long.MAX_VALUE tick are never removed by cleanup, not even when
            // their block has become air.
            if (entry.placedAtTick() == Long.MAX_VALUE) {
                continue;
            }
            BlockPos pos = BlockPos.of(mapEntry.getKey());
            // A tracked block that is already air is forgotten, whatever its age.
            if (level.getBlockState(pos).isAir()) {
                iterator.remove();
                changed = true;
                continue;
            }
            // For example, with placedAt 1000 and maxAgeTicks 600, the block is cleared at tick
            // 1600 or later, but only while its position is inside the combat zone; elsewhere it
            // stays tracked.
            if (currentTick - entry.placedAtTick() >= maxAgeTicks && GladiumPortalBlock.isInsideCombatZone(level, pos)) {
                if (!level.getBlockState(pos).isAir()) {
                    level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                }
                iterator.remove();
                changed = true;
            }
        }
        // Marks dirty only when an entry was removed, so an unchanged map is not saved again.
        if (changed) {
            setDirty();
        }
    }

    private record PlacedBlockEntry(UUID owner, long placedAtTick) {
    }
}
