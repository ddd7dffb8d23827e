/*
 * Stores named box-shaped PvP zones per dimension in the overworld's saved data and answers which
 * zone applies at a player's position. Names are matched case-insensitively through normalizeName,
 * while each Zone keeps the spelling it was given. The setters look a zone up by name, return
 * false when it is absent, and otherwise change it and call setDirty so storage writes it out.
 * findZoneAt keeps enabled zones in the player's dimension that contain the position and returns
 * the one with the highest priority.
 */
package org.galrebex.galrebex;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class PvpZoneSavedData extends SavedData {
    private static final String DATA_NAME = "galrebex_zones";
    /**
     * Keys are lowercased names; a LinkedHashMap keeps creation order, which is both the save
     * order and the tie-break in findZoneAt.
     */
    private final Map<String, Zone> zones = new LinkedHashMap<>();

    public static PvpZoneSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(factory(), DATA_NAME);
    }

    private static Factory<PvpZoneSavedData> factory() {
        return new SavedData.Factory<>(
                PvpZoneSavedData::new,
                PvpZoneSavedData::load);
    }

    private static PvpZoneSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        PvpZoneSavedData data = new PvpZoneSavedData();
        ListTag list = tag.getList("zones", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Zone zone = Zone.fromTag(list.getCompound(i));
            // Rekeyed from the stored name; if two saved zones normalize to the same key, the
            // later one in the list replaces the earlier.
            data.zones.put(normalizeName(zone.name), zone);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Zone zone : this.zones.values()) {
            list.add(zone.toTag());
        }
        tag.put("zones", list);
        return tag;
    }

    public Collection<Zone> getZones() {
        // A live view backed by the map, not a copy, so it reflects later creates and removes.
        return this.zones.values();
    }

    public Zone getZone(String name) {
        return this.zones.get(normalizeName(name));
    }

    public boolean createZone(String name, String dimension, BlockPos pos1, BlockPos pos2) {
        // Creates a zone with no owner; isOwner is false for every player on it.
        return createZone(name, dimension, pos1, pos2, null);
    }

    public boolean createZone(String name, String dimension, BlockPos pos1, BlockPos pos2, UUID owner) {
        String key = normalizeName(name);
        // The duplicate check ignores case: with "Arena" present, creating "ARENA" returns false
        // and leaves the old zone untouched.
        if (this.zones.containsKey(key)) {
            return false;
        }
        this.zones.put(key, Zone.of(name, dimension, pos1, pos2, owner));
        setDirty();
        return true;
    }

    /**
     * Always replaces the entry and marks dirty; an existing zone takes the new name spelling and
     * the new owner, even a null one.
     */
    public void upsertZone(String name, String dimension, BlockPos pos1, BlockPos pos2, UUID owner) {
        String key = normalizeName(name);
        Zone existing = this.zones.get(key);
        Zone updated = Zone.of(name, dimension, pos1, pos2, owner);
        // Keep the settings of an existing zone, only its bounds and owner change
        if (existing != null) {
            updated.priority = existing.priority;
            updated.pvpRule = existing.pvpRule;
            updated.allowToggle = existing.allowToggle;
            updated.enabled = existing.enabled;
            updated.showMessages = existing.showMessages;
        }
        // Putting to an existing key keeps its original position in the LinkedHashMap, so an
        // upserted zone keeps its tie-break rank.
        this.zones.put(key, updated);
        setDirty();
    }

    public boolean removeZone(String name) {
        boolean removed = this.zones.remove(normalizeName(name)) != null;
        if (removed) {
            setDirty();
        }
        return removed;
    }

    public boolean setPriority(String name, int priority) {
        Zone zone = getZone(name);
        if (zone == null) {
            return false;
        }
        // Any int is accepted, negatives included, and higher wins in findZoneAt; the data is
        // marked dirty even when the value is unchanged.
        zone.priority = priority;
        setDirty();
        return true;
    }

    public boolean setRule(String name, PvpRule rule) {
        Zone zone = getZone(name);
        if (zone == null) {
            return false;
        }
        // The rule must be non-null, since toTag calls name() on it.
        zone.pvpRule = rule;
        setDirty();
        return true;
    }

    public boolean setToggleAllowed(String name, boolean allowed) {
        Zone zone = getZone(name);
        if (zone == null) {
            return false;
        }
        zone.allowToggle = allowed;
        setDirty();
        return true;
    }

    public boolean setEnabled(String name, boolean enabled) {
        Zone zone = getZone(name);
        if (zone == null) {
            return false;
        }
        // A disabled zone is still kept and saved but is skipped by findZoneAt.
        zone.enabled = enabled;
        setDirty();
        return true;
    }

    public boolean setShowMessages(String name, boolean showMessages) {
        Zone zone = getZone(name);
        if (zone == null) {
            return false;
        }
        zone.showMessages = showMessages;
        setDirty();
        return true;
    }

    public Zone findZoneAt(ServerPlayer player) {
        return findZoneAt(player, player.blockPosition());
    }

    public Zone findZoneAt(ServerPlayer player, BlockPos pos) {
        // The ResourceLocation string has the namespace:path form, and a zone's stored dimension
        // must equal it exactly to match.
        String dimension = player.level().dimension().location().toString();
        // Highest-priority enabled zone containing the position
        return this.zones.values().stream()
                .filter(zone -> zone.enabled)
                .filter(zone -> zone.dimension.equals(dimension))
                .filter(zone -> zone.contains(pos))
                .max(Comparator.comparingInt(Zone::getPriority))
                .orElse(null);
    }

    public static String normalizeName(String name) {
        // Locale.ROOT keeps lowercasing the same whatever the default locale, so keys stay stable
        // between runs.
        return name.toLowerCase(Locale.ROOT);
    }

    public enum PvpRule {
        DEFAULT,
        FORCE_ON,
        FORCE_OFF;

        /**
         * Case-insensitive; any unrecognised text, including what a missing rule tag reads as,
         * falls back to DEFAULT.
         */
        public static PvpRule fromString(String value) {
            return switch (value.toLowerCase(Locale.ROOT)) {
                case "force_on" -> FORCE_ON;
                case "force_off" -> FORCE_OFF;
                default -> DEFAULT;
            };
        }
    }

    /**
     * A box whose bounds are inclusive on both corners. Bounds, name, dimension and owner are
     * fixed after creation; the settings fields change only through the outer class's setters.
     */
    public static class Zone {
        private final String name;
        private final String dimension;
        private final int minX;
        private final int minY;
        private final int minZ;
        private final int maxX;
        private final int maxY;
        private final int maxZ;
        private final UUID owner;
        private int priority;
        private PvpRule pvpRule;
        private boolean allowToggle;
        private boolean enabled;
        private boolean showMessages;

        private Zone(String name, String dimension, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, UUID owner,
                int priority, PvpRule pvpRule, boolean allowToggle, boolean enabled, boolean showMessages) {
            this.name = name;
            this.dimension = dimension;
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
            this.owner = owner;
            this.priority = priority;
            this.pvpRule = pvpRule;
            this.allowToggle = allowToggle;
            this.enabled = enabled;
            this.showMessages = showMessages;
        }

        /**
         * Sorts each axis so either corner order works: pos1 (10,64,-5) and pos2 (0,70,5) give min
         * (0,64,-5) and max (10,70,5). New zones get priority 0, the DEFAULT rule, and toggle,
         * enabled and messages all on.
         */
        public static Zone of(String name, String dimension, BlockPos pos1, BlockPos pos2, UUID owner) {
            return new Zone(
                    name,
                    dimension,
                    Math.min(pos1.getX(), pos2.getX()),
                    Math.min(pos1.getY(), pos2.getY()),
                    Math.min(pos1.getZ(), pos2.getZ()),
                    Math.max(pos1.getX(), pos2.getX()),
                    Math.max(pos1.getY(), pos2.getY()),
                    Math.max(pos1.getZ(), pos2.getZ()),
                    owner,
                    0,
                    PvpRule.DEFAULT,
                    true,
                    true,
                    true);
        }

        public static Zone fromTag(CompoundTag tag) {
            UUID owner = null;
            // The owner is optional; an unparsable owner string becomes no owner instead of
            // aborting the load.
            if (tag.contains("owner")) {
                try {
                    owner = UUID.fromString(tag.getString("owner"));
                } catch (IllegalArgumentException ignored) {
                    owner = null;
                }
            }
            // Missing int fields read as 0, and missing flags default to true, matching the
            // defaults of Zone.of.
            return new Zone(
                    tag.getString("name"),
                    tag.getString("dimension"),
                    tag.getInt("minX"),
                    tag.getInt("minY"),
                    tag.getInt("minZ"),
                    tag.getInt("maxX"),
                    tag.getInt("maxY"),
                    tag.getInt("maxZ"),
                    owner,
                    tag.getInt("priority"),
                    PvpRule.fromString(tag.getString("rule")),
                    !tag.contains("allowToggle", Tag.TAG_BYTE) || tag.getBoolean("allowToggle"),
                    !tag.contains("enabled", Tag.TAG_BYTE) || tag.getBoolean("enabled"),
                    !tag.contains("showMessages", Tag.TAG_BYTE) || tag.getBoolean("showMessages"));
        }

        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.putString("name", this.name);
            tag.putString("dimension", this.dimension);
            tag.putInt("minX", this.minX);
            tag.putInt("minY", this.minY);
            tag.putInt("minZ", this.minZ);
            tag.putInt("maxX", this.maxX);
            tag.putInt("maxY", this.maxY);
            tag.putInt("maxZ", this.maxZ);
            // Written only when present; fromTag reads its absence back as null.
            if (this.owner != null) {
                tag.putString("owner", this.owner.toString());
            }
            tag.putInt("priority", this.priority);
            // The lowercase enum name matches the cases in fromString, so every rule survives a
            // save and load.
            tag.putString("rule", this.pvpRule.name().toLowerCase(Locale.ROOT));
            tag.putBoolean("allowToggle", this.allowToggle);
            tag.putBoolean("enabled", this.enabled);
            tag.putBoolean("showMessages", this.showMessages);
            return tag;
        }

        /**
         * Inclusive on both ends: minX 0 and maxX 10 cover 11 blocks, and a one-block zone has min
         * equal to max.
         */
        public boolean contains(BlockPos pos) {
            return pos.getX() >= this.minX && pos.getX() <= this.maxX
                    && pos.getY() >= this.minY && pos.getY() <= this.maxY
                    && pos.getZ() >= this.minZ && pos.getZ() <= this.maxZ;
        }

        public String getName() {
            return this.name;
        }

        public String getDimension() {
            return this.dimension;
        }

        public int getMinX() {
            return this.minX;
        }

        public int getMinY() {
            return this.minY;
        }

        public int getMinZ() {
            return this.minZ;
        }

        public int getMaxX() {
            return this.maxX;
        }

        public int getMaxY() {
            return this.maxY;
        }

        public int getMaxZ() {
            return this.maxZ;
        }

        public int getPriority() {
            return this.priority;
        }

        public UUID getOwner() {
            return this.owner;
        }

        public boolean isOwner(ServerPlayer player) {
            // Always false for an owner-less zone.
            return this.owner != null && this.owner.equals(player.getUUID());
        }

        public PvpRule getPvpRule() {
            return this.pvpRule;
        }

        public boolean isAllowToggle() {
            return this.allowToggle;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public boolean isShowMessages() {
            return this.showMessages;
        }
    }
}
