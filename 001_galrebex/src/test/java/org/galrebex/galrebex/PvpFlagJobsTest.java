/*
 * Drives the PvP flag mod through the Game console the way a user would, with one fresh Game per
 * test in a temporary world. Lines like "Alice /pvp off" run as that player, lines starting with /
 * run as the server, and each run returns the chat and event lines it produced. stop restores the
 * mod switch and the 10 s delay before stopping, because several tests change them. The last test
 * stops and rebuilds the Game on the same folder to check that saved state is read back.
 */
package org.galrebex.galrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.obterio.gladiator.Game;

/** The jobs P1-P19, each run from the console as a user would. */
class PvpFlagJobsTest {
    /**
     * Captured once in load, before any Game of this class is built, and checked by
     * loadsWithItsCommandsAndLogsIt.
     */
    private static String loadLog;
    @TempDir
    Path world;
    private Game game;

    @BeforeAll
    static void load() throws Exception {
        loadLog = Game.load();
    }

    @BeforeEach
    void start() throws Exception {
        game = new Game(world);
    }

    @AfterEach
    void stop() throws Exception {
        // Puts back the defaults that adminSwitchesTheModAndItsProperties changes (mod on, 10 s
        // delay), which the queued-change expectations rely on.
        game.run("/pvpadmin mod on", "/pvpadmin property set anti_abuse_delay_seconds 10");
        game.stop();
    }

    @Test
    void loadsWithItsCommandsAndLogsIt() {
        assertTrue(loadLog.contains("PvP Flag loaded"), loadLog);
        assertEquals("[Server] PvP mod enabled: yes.\n", game.run("/pvpadmin mod status"));
    }

    @Test
    void statusIsSentAtLoginAndOnRequest() {
        assertEquals("[Alice] Your PvP is ON.\n", game.run("join Alice"));
        assertEquals("[Alice] Your PvP is ON.\n[Alice] Your PvP is ON.\n", game.run("Alice /pvp", "Alice /pvp status"));
    }

    @Test
    void changeIsQueuedNearOthersAndAppliedLater() {
        game.run("join Alice", "join Bob");
        // Bob joins at the same spawn, so he counts as nearby and the change waits 10 s, that is
        // 200 ticks at 20 ticks per second.
        assertEquals("[Alice] Players are nearby: your PvP change will apply in 10 s.\n", game.run("Alice /pvp off"));
        // 199 silent ticks, then the 200th tick applies the change and sends both the new status
        // and the applied notice.
        assertEquals("", game.run("tick 199"));
        assertEquals("[Alice] Your PvP is OFF.\n[Alice] Your pending PvP change was applied.\n", game.run("tick"));

        // With Bob 200 blocks away nobody is near, so the toggle applies at once with no queue
        // message.
        game.run("tp Bob minecraft:overworld 200 64 200");
        assertEquals("[Alice] Your PvP is ON.\n", game.run("Alice /pvp toggle"));

        // With the mod off, a player's toggle is refused with a message instead of being applied.
        assertEquals("[Server] PvP mod enabled set to no.\n[Alice] The PvP mod is disabled.\n", game.run("/pvpadmin mod off", "Alice /pvp toggle"));
    }

    @Test
    void logoutDropsAQueuedChange() {
        // The change queued before leaving is gone after rejoining: Alice is still ON with nothing
        // pending, and a full 200 ticks produce no output.
        game.run("join Alice", "join Bob", "Alice /pvp off", "leave Alice", "join Alice");
        assertTrue(game.run("/pvpadmin status Alice").contains("Alice: PvP ON, pending: none."));
        assertEquals("", game.run("tick 200"));
    }

    @Test
    void adminSeesSetsAndCancelsAPlayersFlag() {
        // 21 of the 200 delay ticks leave 179 ticks, 8.95 s, which the status shows as 9 s.
        game.run("join Alice", "join Bob", "Alice /pvp off", "tick 21");
        assertEquals("[Server] Alice: PvP ON, pending: 9 s until OFF.\n", game.run("/pvpadmin status Alice"));
        // The first cancel empties the queue, so the second reports nothing pending. The admin set
        // then applies at once even though Bob is nearby.
        assertEquals("[Server] Alice's pending PvP change was cancelled.\n", game.run("/pvpadmin cancelpending Alice"));
        assertEquals("[Server] ERROR: Alice has no pending PvP change.\n", game.run("/pvpadmin cancelpending Alice"));
        assertEquals("[Alice] Your PvP is OFF.\n[Server] Alice's PvP set to OFF.\n", game.run("/pvpadmin set Alice off"));
        assertEquals("[Server] ERROR: No player was found\n", game.run("/pvpadmin status Nobody"));
    }

    @Test
    void adminSwitchesTheModAndItsProperties() {
        assertEquals("[Server] PvP mod enabled set to no.\n[Server] PvP mod enabled: no.\n", game.run("/pvpadmin mod off", "/pvpadmin mod status"));
        assertEquals("[Server] anti_abuse_delay_seconds set to 2.\n[Server] anti_abuse_delay_seconds = 2\n",
                game.run("/pvpadmin property set anti_abuse_delay_seconds 2", "/pvpadmin property get anti_abuse_delay_seconds"));
        assertEquals("[Server] anti_abuse_radius = 24\n", game.run("/pvpadmin property get anti_abuse_radius"));
    }

    @Test
    void zonesAreManagedByCommand() {
        // Name clashes ignore case, so SPAWN is refused after Spawn. The zone keeps its creation
        // casing, and later lookups such as spawn or BOX find it in any case.
        assertEquals("[Server] Zone Spawn created.\n[Server] ERROR: A zone named SPAWN already exists.\n",
                game.run("/pvpzone create Spawn -10 60 -10 10 80 10", "/pvpzone create SPAWN 0 0 0 1 1 1"));
        // The count of 2 includes gladiator_lobby_safe, which exists without being created by
        // command and is listed before Spawn.
        assertTrue(game.run("/pvpzone list").contains("[Server] 2 zone(s):\n[Server] - gladiator_lobby_safe: forced off, priority 10000\n[Server] - Spawn: default, priority 0\n"));
        game.run("/pvpzone setpriority spawn 5", "/pvpzone setrule spawn force_on", "/pvpzone settoggle spawn false",
                "/pvpzone setenabled spawn false", "/pvpzone setmessages spawn false");
        assertEquals("""
                [Server] Zone Spawn
                [Server] Dimension: minecraft:overworld
                [Server] From -10 60 -10 to 10 80 10
                [Server] Rule forced on, priority 5, enabled no, toggle no, messages no
                """, game.run("/pvpzone info spawn"));
        assertEquals("[Server] Zone spawn removed.\n[Server] ERROR: No zone named nope.\n", game.run("/pvpzone remove spawn", "/pvpzone info nope"));
        game.run("join Alice");
        // A player without permission gets the generic unknown-command error for pvpzone.
        assertEquals("[Alice] ERROR: Unknown or incomplete command: pvpzone list\n", game.run("Alice /pvpzone list"));
    }

    @Test
    void damageBetweenPlayersFollowsFlagsAndZones() {
        game.run("join Alice", "join Bob");
        // Both players stand at spawn with PvP ON, so the hit goes through. With Bob set OFF the
        // same hit is cancelled.
        assertEquals("hit Alice -> Bob: allowed\n", game.run("hit Alice Bob"));
        game.run("/pvpadmin set Bob off");
        assertEquals("hit Alice -> Bob: cancelled\n", game.run("hit Alice Bob"));
        // The arena zone covers spawn, and force_on lets the hit through despite Bob being OFF.
        game.run("/pvpzone create arena -5 60 -5 5 70 5", "/pvpzone setrule arena force_on");
        assertEquals("hit Alice -> Bob: allowed\n", game.run("hit Alice Bob"));
        // force_off cancels the hit even when both flags are ON.
        game.run("/pvpzone setrule arena force_off", "/pvpadmin set Bob on");
        assertEquals("hit Alice -> Bob: cancelled\n", game.run("hit Alice Bob"));
        // In the gladiator dimension at 260 70 0 the hit is allowed even though Alice's own flag
        // is OFF.
        game.run("/pvpadmin set Alice off", "tp Alice gladiator:arena 260 70 0", "tp Bob gladiator:arena 261 70 0");
        assertEquals("hit Alice -> Bob: allowed\n", game.run("hit Alice Bob"));
    }

    @Test
    void forceOffZoneStopsOthersBuilding() {
        game.run("join Bob", "/pvpzone create safe -5 60 -5 5 70 5", "/pvpzone setrule safe force_off");
        // Bob at spawn is inside the force_off zone, so both break and place are refused. The
        // block queries show the grass still there and the spot above still air.
        assertEquals("[Bob] You cannot build in this safe zone.\nbreak 2 63 2: cancelled\n", game.run("break Bob 2 63 2"));
        assertEquals("[Bob] You cannot build in this safe zone.\nplace 2 64 2: cancelled\n", game.run("place Bob 2 64 2 minecraft:stone"));
        assertEquals("block minecraft:overworld 2 63 2: minecraft:grass_block\nblock minecraft:overworld 2 64 2: minecraft:air\n",
                game.run("block minecraft:overworld 2 63 2", "block minecraft:overworld 2 64 2"));
        // Bob now stands outside the zone at x 7.5, yet blocks at x 5 (inside -5..5) are still
        // refused while x 6 is allowed: the target block's position decides, not where the player
        // stands.
        game.run("tp Bob minecraft:overworld 7.5 64 2.5");
        assertEquals("[Bob] You cannot build in this safe zone.\nbreak 5 63 2: cancelled\n"
                + "[Bob] You cannot build in this safe zone.\nplace 5 64 2: cancelled\nbreak 6 63 2: allowed\n",
                game.run("break Bob 5 63 2", "place Bob 5 64 2 minecraft:stone", "break Bob 6 63 2"));
    }

    @Test
    void enteringAndLeavingAZoneIsAnnounced() {
        game.run("join Alice", "/pvpzone create Market 100 60 100 110 70 110", "/pvpzone create quiet 200 60 200 210 70 210",
                "/pvpzone setmessages quiet false");
        // Each move is followed by a tick, and that tick carries the announcement. Zone quiet has
        // messages off, so entering it prints nothing.
        assertEquals("[Alice] Entering zone Market.\n", game.run("tp Alice minecraft:overworld 105 64 105", "tick"));
        assertEquals("[Alice] Leaving the zone.\n", game.run("tp Alice minecraft:overworld 150 64 150", "tick"));
        assertEquals("", game.run("tp Alice minecraft:overworld 205 64 205", "tick"));
    }

    @Test
    void tabListShowsTheFlagIcon() {
        game.run("join Alice", "join Bob", "/pvpadmin set Bob off");
        assertEquals("tab: \uE000 Alice\ntab: \uE001 Bob\n", game.run("tab"));
        game.run("/pvpadmin mod off");
        assertEquals("tab: Alice\ntab: Bob\n", game.run("tab"));
    }

    @Test
    void gladiatorLobbyIsASafeZoneFromStart() {
        // This zone is present in a fresh world without any command, in the arena dimension, with
        // priority 10000.
        assertEquals("""
                [Server] Zone gladiator_lobby_safe
                [Server] Dimension: gladiator:arena
                [Server] From -24 0 -24 to 24 319 24
                [Server] Rule forced off, priority 10000, enabled yes, toggle no, messages no
                """, game.run("/pvpzone info gladiator_lobby_safe"));
    }

    @Test
    void arenaForcesPvpOnAndClaimsTheOwnLobby() {
        game.run("join Alice", "/pvpadmin set Alice off", "tp Alice gladiator:arena 1000 70 1000");
        // In the arena Alice's OFF flag is switched ON at the next tick, and her own attempt to
        // switch it off is refused there.
        assertEquals("[Alice] Your PvP is ON.\n", game.run("tick"));
        assertEquals("[Alice] PvP force ON dans cette zone de la dimension gladiator.\n", game.run("Alice /pvp off"));

        // Builds a gladium frame, lights it and walks Alice into the portal. After 40 ticks the
        // listing holds a claim zone for her at priority 9500.
        game.run("tp Alice minecraft:overworld 0 64 0", "fill minecraft:overworld 10 64 0 13 68 0 gladiator:gladium_block", "fill minecraft:overworld 11 65 0 12 67 0 minecraft:air",
                "use Alice gladiator:gladium_flint_and_steel 11 64 0 up", "tp Alice minecraft:overworld 11.5 65 0.5", "tick 40");
        // The claim name is gladiator_claim_ followed by the first 12 hex digits of her UUID with
        // the dashes removed.
        String claim = "gladiator_claim_" + game.player("Alice").getUUID().toString().replace("-", "").substring(0, 12);
        assertTrue(game.run("/pvpzone list").contains("- " + claim + ": forced off, priority 9500"));
    }

    @Test
    void flagsAndZonesAreKeptAcrossARestart() throws Exception {
        // The new Game on the same folder must read back both Alice's OFF flag and zone Keep with
        // the priority set through the lowercase name keep.
        game.run("join Alice", "Alice /pvp off", "/pvpzone create Keep 1 2 3 4 5 6", "/pvpzone setpriority keep 7");
        game.stop();
        game = new Game(world);
        assertEquals("[Alice] Your PvP is OFF.\n", game.run("join Alice"));
        assertTrue(game.run("/pvpzone list").contains("- Keep: default, priority 7"));
    }
}
