/*
 * Checks the arena dimension's rules through the Game console, with Alice and Bob joined for every
 * test. /lobby must be refused outside the arena, in combat zones and during combat. Building near
 * generated structures is blocked for non-ops. In combat zones only recorded placed blocks may be
 * broken, and those records survive a restart and load with defaults. Damage is blocked in rest
 * areas and safe lobbies. The public GladiumPortalBlock zone queries are probed at their edges.
 * Two tests stop the Game and start a new one on the same folder.
 */
package org.obterio.gladiator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;

/** The arena's rules: /lobby (A7), building (A9, A12), damage (A10) and the public zone queries (A14). */
class ArenaRulesTest {
    /**
     * The mod's chat lines are compared exactly as sent, in French.
     */
    private static final String NEAR_STRUCTURE = "[Bob] Construction interdite: reste a plus de 30 blocs des structures generees.\n";
    private static final String PROTECTED = "[Bob] Structure generee protegee: bloc indestructible.\n";
    @TempDir
    Path world;
    private Game game;

    @BeforeEach
    void start() throws Exception {
        game = new Game(world);
        game.run("join Alice", "join Bob");
    }

    @AfterEach
    void stop() throws Exception {
        game.stop();
    }

    private ServerLevel arena() {
        return game.server.getLevel(Gladiator.ARENA_DIMENSION);
    }

    @Test
    void lobbyCommandOnlyInTheArenaOutOfCombat() throws Exception {
        // Outside the arena /lobby is refused, and at 260 70 0 it is refused as a combat zone.
        assertEquals("[Alice] ERROR: Commande utilisable uniquement dans la dimension gladiator.\n", game.run("Alice /lobby"));
        game.run("tp Alice gladiator:arena 260 70 0");
        assertEquals("[Alice] ERROR: Commande indisponible en zone de combat.\n", game.run("Alice /lobby"));
        // At 1000 70 1000 /lobby would work, but a hit puts attacker and victim both in combat.
        // After 199 of the 200 ticks both are told 1s remains.
        game.run("tp Alice gladiator:arena 1000 70 1000", "tp Bob gladiator:arena 1001 70 1000", "hit Bob Alice", "tick 199");
        assertEquals("[Alice] ERROR: Tu es en combat. Reessaie dans 1s.\n", game.run("Alice /lobby middle"));
        assertEquals("[Bob] ERROR: Tu es en combat. Reessaie dans 1s.\n", game.run("Bob /lobby"));
        // One more tick ends the combat, and /lobby middle puts Alice at 0.5 68 6.5 beside the sea
        // lantern at 0 67 0.
        game.run("tick", "Alice /lobby middle");
        String middle = game.run("where Alice");
        assertTrue(middle.startsWith("Alice is in gladiator:arena at 0.50 68.00 6.50, day"), middle);
        assertEquals("block gladiator:arena 0 67 0: minecraft:sea_lantern\n", game.run("block gladiator:arena 0 67 0"));
        // A second call lands at the same place and builds no lobby above the first.
        assertEquals(middle, game.run("Alice /lobby middle", "where Alice"));
        // 0 73 0 is still air, so the second call built nothing above the first lobby.
        assertEquals("block gladiator:arena 0 73 0: minecraft:air\n", game.run("block gladiator:arena 0 73 0"));
        game.run("Alice /lobby home");
        CompoundTag lobby = game.player("Alice").getPersistentData().getCompound("gladiator_player_lobby");
        // /lobby home lands Alice at her saved lobby's z plus 6.5.
        assertEquals(lobby.getInt("z") + 6.5, game.player("Alice").getZ());
        // After a restart the lobby's center column, here put back as it was saved, doesn't lift it.
        game.stop();
        game = new Game(world);
        // The refilled sea lanterns stand where the saved lobby had them. After one tick Alice
        // must land on the first spot, not on top of that column.
        game.run("fill gladiator:arena 0 67 0 0 69 0 minecraft:sea_lantern", "join Alice", "Alice /lobby middle");
        assertEquals(middle, game.run("tick", "where Alice"));
    }

    @Test
    void noBuildingNearStructuresOutsideCombatZones() {
        // At x 31 Bob, a non-op, may neither place nor break because of a nearby generated
        // structure.
        game.run("tp Bob gladiator:arena 30 68 0");
        assertEquals(NEAR_STRUCTURE + "place 31 68 0: cancelled\n" + NEAR_STRUCTURE + "break 31 67 0: cancelled\n",
                game.run("place Bob 31 68 0 minecraft:stone", "break Bob 31 67 0"));
        game.run("tp Bob gladiator:arena 0 68 60");
        // At 0 68 60, away from the structures, the same actions are allowed.
        assertEquals("place 0 68 60: allowed\nbreak 0 68 60: allowed\n", game.run("place Bob 0 68 60 minecraft:stone", "break Bob 0 68 60"));
        game.run("op Bob", "tp Bob gladiator:arena 30 68 0");
        // Once Bob is op, the structure rule no longer stops him at x 31.
        assertEquals("place 31 68 0: allowed\nbreak 31 67 0: allowed\n", game.run("place Bob 31 68 0 minecraft:stone", "break Bob 31 67 0"));
    }

    @Test
    void inCombatZonesOnlyPlacedBlocksBreakAndRecordsOutliveARestart() throws Exception {
        // In the combat zone at 262 70 2, generated blocks such as 262 63 2 cannot be broken.
        game.run("tp Bob gladiator:arena 262 70 2");
        assertEquals(PROTECTED + "break 262 63 2: cancelled\n", game.run("break Bob 262 63 2"));
        game.run("place Bob 262 80 2 minecraft:stone", "place Bob 263 80 2 minecraft:stone", "place Bob 264 80 2 minecraft:stone");
        // Bob's own placed block breaks, but stone put back by fill at the same spot has no
        // placement record and stays protected.
        assertEquals("break 262 80 2: allowed\n" + PROTECTED + "break 262 80 2: cancelled\n",
                game.run("break Bob 262 80 2", "fill gladiator:arena 262 80 2 262 80 2 minecraft:stone", "break Bob 262 80 2"));
        // Alice, as op, breaks Bob's block at 264 80 2. After the restart Bob may still break 263,
        // while 264 is refused.
        game.run("op Alice", "tp Alice gladiator:arena 262 70 2", "break Alice 264 80 2");

        game.stop();
        game = new Game(world);
        game.run("join Bob", "tp Bob gladiator:arena 262 70 2");
        assertEquals("break 263 80 2: allowed\n" + PROTECTED + "break 264 80 2: cancelled\n", game.run("break Bob 263 80 2", "break Bob 264 80 2"));
    }

    @Test
    void savedBuildRecordsLoadWithTheirDefaults() throws Exception {
        game.stop();
        // Four records at x 270 to 273, y 80. 270 has a UUID owner and no placedAt, 271 no owner,
        // 272 an owner that is not a UUID, and 273 placedAt 0.
        ListTag entries = new ListTag();
        for (int x = 270; x <= 273; x++) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", new BlockPos(x, 80, 0).asLong());
            if (x != 271) {
                entry.putString("owner", x == 272 ? "nobody" : "00000000-0000-0000-0000-000000000001");
            }
            if (x == 273) {
                entry.putLong("placedAt", 0);
            }
            entries.add(entry);
        }
        CompoundTag data = new CompoundTag();
        data.put("entries", entries);
        // Written into the arena dimension's data folder while no server is running.
        CompoundTag.write(data, world.resolve("dimensions/gladiator/arena/data/gladiator_arena_builds.dat"));
        game = new Game(world);
        // The restarted server builds its zones again first, then the blocks stand as they were saved.
        game.run("join Bob", "tp Bob gladiator:arena 262 70 2", "tick 199", "fill gladiator:arena 270 80 0 273 80 0 minecraft:stone", "tick 36000");
        assertEquals("block gladiator:arena 270 80 0: minecraft:stone\nblock gladiator:arena 273 80 0: minecraft:air\n",
                game.run("block gladiator:arena 270 80 0", "block gladiator:arena 273 80 0"));
        // Bob may break 270, whose owner parses as a UUID that is not his, but not 271 or 272.
        assertEquals("break 270 80 0: allowed\n" + PROTECTED + "break 271 80 0: cancelled\n" + PROTECTED + "break 272 80 0: cancelled\n",
                game.run("break Bob 270 80 0", "break Bob 271 80 0", "break Bob 272 80 0"));
    }

    @Test
    void noDamageInRestAreasAndSafeLobbies() {
        // 780 70 260 lies in a rest area and 260 70 520 in a safe lobby, so both hits are
        // cancelled. 260 70 0 is a combat zone, where the hit is allowed.
        game.run("tp Alice gladiator:arena 780 70 260", "tp Bob gladiator:arena 781 70 260");
        assertEquals("hit Alice -> Bob: cancelled\n", game.run("hit Alice Bob"));
        game.run("tp Alice gladiator:arena 260 70 520", "tp Bob gladiator:arena 261 70 520");
        assertEquals("hit Alice -> Bob: cancelled\n", game.run("hit Alice Bob"));
        game.run("tp Alice gladiator:arena 260 70 0", "tp Bob gladiator:arena 261 70 0");
        assertEquals("hit Alice -> Bob: allowed\n", game.run("hit Alice Bob"));
    }

    @Test
    void zoneQueriesAnswerForCallers() {
        // Each pair pins an edge. The combat zone includes 292 70 -32 but not 293 70 0, the rest
        // area 790 250 but not 791 260, and the safe lobby 272 532 but not 273 520.
        assertTrue(GladiumPortalBlock.isInsideCombatZone(arena(), new BlockPos(292, 70, -32)));
        assertFalse(GladiumPortalBlock.isInsideCombatZone(arena(), new BlockPos(293, 70, 0)));
        assertTrue(GladiumPortalBlock.isInsideCombatZone(arena(), new BlockPos(-248, 70, 272)));
        assertTrue(GladiumPortalBlock.isInsideRestArea(arena(), new BlockPos(790, 70, 250)));
        assertFalse(GladiumPortalBlock.isInsideRestArea(arena(), new BlockPos(791, 70, 260)));
        assertTrue(GladiumPortalBlock.isInsideSafeLobby(arena(), new BlockPos(272, 70, 532)));
        assertFalse(GladiumPortalBlock.isInsideSafeLobby(arena(), new BlockPos(273, 70, 520)));
        // With a 30-block reach, z 54 counts as near a structure from x 0 and z 55 does not.
        assertTrue(GladiumPortalBlock.isNearGeneratedStructure(arena(), new BlockPos(0, 70, 54), 30));
        assertFalse(GladiumPortalBlock.isNearGeneratedStructure(arena(), new BlockPos(0, 70, 55), 30));

        // With no saved lobby the answer is false. With a lobby centre at 100 100, 124 76 at y 0
        // is inside (24 off on both axes), while 125 100 is outside.
        assertFalse(GladiumPortalBlock.isInsideOwnLobby(game.player("Alice"), new BlockPos(100, 70, 100)));
        CompoundTag lobby = new CompoundTag();
        lobby.putInt("x", 100);
        lobby.putInt("z", 100);
        game.player("Alice").getPersistentData().put("gladiator_player_lobby", lobby);
        assertTrue(GladiumPortalBlock.isInsideOwnLobby(game.player("Alice"), new BlockPos(124, 0, 76)));
        assertFalse(GladiumPortalBlock.isInsideOwnLobby(game.player("Alice"), new BlockPos(125, 0, 100)));
    }
}
