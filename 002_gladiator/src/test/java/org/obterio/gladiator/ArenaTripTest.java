/*
 * Runs portal trips between the overworld and the arena on a single Game shared by every test.
 * start builds and lights one gladium portal at spawn and sends Alice through it, which also
 * creates the shared middle lobby. Each test uses its own player, so the tests can share the
 * server's state without getting in each other's way. The helpers read a player's saved lobby
 * centre from persistent data and trim console lines down to a block state or a position.
 */
package org.obterio.gladiator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;

/** Portal trips to and from the arena and its lobbies (A4, A5, A11, A15), on one server. */
class ArenaTripTest {
    @TempDir
    static Path world;
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game(world);
        // Fills a 4-by-5 gladium frame at x 10..13, y 64..68, hollows 11..12 by 65..67 and lights
        // it. Alice is then walked into the opening for one tick.
        game.run("fill minecraft:overworld 10 64 0 13 68 0 gladiator:gladium_block", "fill minecraft:overworld 11 65 0 12 67 0 minecraft:air",
                "join Alice", "use Alice gladiator:gladium_flint_and_steel 11 64 0 up", "tp Alice minecraft:overworld 11.5 65 0.5", "tick");
    }

    @AfterAll
    static void stop() throws Exception {
        game.stop();
    }

    /** The player's own lobby center, as stored when the lobby was made. */
    private static CompoundTag lobby(String name) {
        return game.player(name).getPersistentData().getCompound("gladiator_player_lobby");
    }

    private static String block(int x, int y, int z) {
        // Keeps only what follows the last ": ", which is the block state.
        return game.run("block gladiator:arena " + x + " " + y + " " + z).replaceAll(".*: ", "").trim();
    }

    private static String where(String name) {
        // Drops the trailing day time so only dimension and position are compared.
        return game.run("where " + name).replaceAll(", day time.*", "").trim();
    }

    @Test
    void portalTakesThePlayerToTheirOwnLobby() {
        game.run("join Bob", "tp Bob minecraft:overworld 11.5 65 0.5", "tick");
        CompoundTag lobby = lobby("Bob");
        // Arrival is the lobby centre plus 0.5 on x, 1 on y and 6.5 on z. The appended 0 matches
        // the console's two decimals: x 100 gives "100.5" + "0" = "100.50".
        assertEquals("Bob is in gladiator:arena at " + (lobby.getInt("x") + 0.5) + "0 " + (lobby.getInt("y") + 1) + ".00 "
                + (lobby.getInt("z") + 6.5) + "0", where("Bob"));
        assertEquals("gladiator:gladium_block", block(lobby.getInt("x") + 1, lobby.getInt("y"), lobby.getInt("z") + 1));
        assertEquals("gladiator:gladium_portal[axis=x]", block(lobby.getInt("x"), lobby.getInt("y") + 2, lobby.getInt("z")));
        // The shared middle lobby exists too, with its sea lantern at 0 67 0 and its portal at 0
        // 69 8.
        assertEquals("minecraft:sea_lantern", block(0, 67, 0));
        assertEquals("gladiator:gladium_portal[axis=x]", block(0, 69, 8));
    }

    @Test
    void lobbyPortalLeadsBackBesideTheSavedPoint() {
        // Carol enters her lobby's portal and must come out at 9.50 64.00 -1.50, beside the
        // overworld portal at 11.5 65 0.5 she left from.
        game.run("join Carol", "tp Carol minecraft:overworld 11.5 65 0.5", "tick 11");
        CompoundTag lobby = lobby("Carol");
        game.run("tp Carol gladiator:arena " + (lobby.getInt("x") + 0.5) + " " + (lobby.getInt("y") + 2) + " " + (lobby.getInt("z") + 0.5), "tick");
        assertEquals("Carol is in minecraft:overworld at 9.50 64.00 -1.50", where("Carol"));
    }

    @Test
    void arenaPortalWithoutSavedPointLeadsToSpawn() {
        // Dave reached the arena without a portal, so he has no saved point, and the middle portal
        // sends him to 0.50 65.00 0.50.
        game.run("join Dave", "tp Dave gladiator:arena 0.5 69 8.5", "tick");
        assertEquals("Dave is in minecraft:overworld at 0.50 65.00 0.50", where("Dave"));
    }

    @Test
    void savedReturnPointIsReadFromPersistentDataAndMadeSafe() {
        game.run("join Erin");
        CompoundTag target = new CompoundTag();
        target.putString("dimension", "minecraft:overworld");
        target.putDouble("x", 300.5);
        target.putDouble("y", 64);
        target.putDouble("z", 300.5);
        // The target written by hand at 300.5 64 300.5 is used, but Erin lands 2 blocks off on x
        // and z, at 298.5.
        game.player("Erin").getPersistentData().put("gladiator_return_target", target);
        game.run("tp Erin gladiator:arena 0.5 69 8.5", "tick");
        assertEquals("Erin is in minecraft:overworld at 298.50 64.00 298.50", where("Erin"));
    }

    @Test
    void loggingInInTheArenaMakesTheLobbiesAndKeepsThePlace() {
        // Teleporting into the arena makes no lobby. Rejoining there does, and Finn keeps his
        // place.
        game.run("join Finn", "tp Finn gladiator:arena 1000.5 70 1000.5");
        assertFalse(game.player("Finn").getPersistentData().contains("gladiator_player_lobby"));
        game.run("leave Finn", "join Finn");
        assertEquals("Finn is in gladiator:arena at 1000.50 70.00 1000.50", where("Finn"));
        CompoundTag lobby = lobby("Finn");
        assertTrue(lobby.contains("x"));
        assertEquals("gladiator:gladium_portal[axis=x]", block(lobby.getInt("x"), lobby.getInt("y") + 2, lobby.getInt("z")));
    }
}
