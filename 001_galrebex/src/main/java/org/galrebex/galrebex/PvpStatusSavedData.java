/*
 * Persists each player's PvP choice by UUID in the overworld's saved-data storage, so one map
 * covers all dimensions. get loads or creates the instance, and load and save convert between the
 * map and an NBT list of uuid/enabled compounds. Players never recorded read as enabled.
 * setPvpEnabled marks the data dirty only when a value actually changes.
 */
package org.galrebex.galrebex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class PvpStatusSavedData extends SavedData {
    private static final String DATA_NAME = "galrebex_player_pvp_status";
    private final Map<UUID, Boolean> playerPvpStatus = new HashMap<>();

    public static PvpStatusSavedData get(MinecraftServer server) {
        // Always stored on the overworld; computeIfAbsent hands back the cached instance after the
        // first load, so every caller shares one map.
        return server.overworld().getDataStorage().computeIfAbsent(factory(), DATA_NAME);
    }

    private static Factory<PvpStatusSavedData> factory() {
        return new SavedData.Factory<>(
                PvpStatusSavedData::new,
                PvpStatusSavedData::load);
    }

    private static PvpStatusSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        PvpStatusSavedData data = new PvpStatusSavedData();
        // A missing list or a list of another type loads as empty.
        ListTag players = tag.getList("players", Tag.TAG_COMPOUND);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag entry = players.getCompound(i);
            // A malformed uuid string throws IllegalArgumentException here.
            if (!entry.contains("uuid", Tag.TAG_STRING)) {
                // Entries without a string uuid are skipped instead of failing the whole load.
                continue;
            }
            UUID uuid = UUID.fromString(entry.getString("uuid"));
            // A missing flag means PvP is enabled
            boolean enabled = !entry.contains("enabled", Tag.TAG_BYTE) || entry.getBoolean("enabled");
            data.playerPvpStatus.put(uuid, enabled);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag players = new ListTag();
        // HashMap iteration has no fixed order, and load does not depend on list order.
        for (Map.Entry<UUID, Boolean> entry : playerPvpStatus.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putString("uuid", entry.getKey().toString());
            playerTag.putBoolean("enabled", entry.getValue());
            players.add(playerTag);
        }
        tag.put("players", players);
        return tag;
    }

    public boolean isPvpEnabled(UUID playerId) {
        // Unknown players default to true, matching load's default for a missing flag.
        return playerPvpStatus.getOrDefault(playerId, true);
    }

    public void setPvpEnabled(UUID playerId, boolean enabled) {
        Boolean oldValue = playerPvpStatus.put(playerId, enabled);
        // Example: a first set for a player returns null, so the data is marked dirty; setting
        // true over a stored true finds equal values and skips setDirty.
        if (oldValue == null || oldValue != enabled) {
            setDirty();
        }
    }
}
