/*
 * Checks the rules beneath the PvP jobs through the Game console: how zones and flags combine for
 * a hit, zone priority, enabling and name lookup, defaults for saved data missing keys,
 * queued-change timing, property bounds and command errors. A fresh Game per test runs in a
 * temporary world. One test stops the server, writes a player file under the world folder and
 * starts a new Game to read it. stop resets the delay and radius some tests change before stopping
 * the Game.
 */
package org.galrebex.galrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.obterio.gladiator.Game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** The rules the PvP jobs rest on: zone resolution, saved defaults, queued-change timing, bounds and errors. */
class PvpRulesTest {
    @TempDir
    Path world;
    private Game game;

    @BeforeEach
    void start() throws Exception {
        game = new Game(world);
    }

    @AfterEach
    void stop() throws Exception {
        // Puts back the 10 s delay and 24-block radius that
        // queuedChangeWaitsItsDelayUnlessNobodyIsNear lowers and raises.
        game.run("/pvpadmin property set anti_abuse_delay_seconds 10", "/pvpadmin property set anti_abuse_radius 24");
        game.stop();
    }

    @Test
    void forceOffOnEitherSideBeatsForceOnAndOneForceOnSideIsEnough() {
        // Both flags are OFF. Alice stands in force_on zone fight, and Bob in force_off zone calm.
        game.run("join Alice", "join Bob", "/pvpadmin set Alice off", "/pvpadmin set Bob off",
                "/pvpzone create fight 0 60 0 10 70 10", "/pvpzone setrule fight force_on",
                "/pvpzone create calm 20 60 0 30 70 10", "/pvpzone setrule calm force_off",
                "tp Alice minecraft:overworld 5 64 5", "tp Bob minecraft:overworld 25 64 5");
        // A force_off side cancels hits in both directions, even though the other side is
        // force_on.
        assertEquals("hit Alice -> Bob: cancelled\nhit Bob -> Alice: cancelled\n", game.run("hit Alice Bob", "hit Bob Alice"));
        game.run("tp Bob minecraft:overworld 50 64 5");
        // Once Bob leaves calm, Alice's force_on side alone is enough for hits in both directions.
        assertEquals("hit Alice -> Bob: allowed\nhit Bob -> Alice: allowed\n", game.run("hit Alice Bob", "hit Bob Alice"));
    }

    @Test
    void highestPriorityEnabledZoneCountsAndNamesAreCaseInsensitive() {
        // Inner lies inside Outer at Alice's spot (15 64 15). Outer wins with priority 3 over
        // Inner's 2, and the mixed-case names find both zones.
        game.run("join Alice", "/pvpzone create Outer 0 60 0 50 70 50", "/pvpzone create Inner 10 60 10 20 70 20",
                "/pvpzone setpriority OUTER 3", "/pvpzone setpriority inner 2", "tp Alice minecraft:overworld 15 64 15");
        assertEquals("[Alice] Entering zone Outer.\n", game.run("tick"));
        // Disabling Outer through the name oUtEr makes Inner the zone that counts, so the next
        // tick gives a leave message and then an enter message. The admin's echo is cut out so
        // only those two lines are compared.
        assertEquals("[Alice] Leaving the zone.\n[Alice] Entering zone Inner.\n", game.run("/pvpzone setenabled oUtEr false", "tick")
                .replace("[Server] Zone oUtEr enabled: no.\n", ""));
    }

    @Test
    void zoneCornersAreSorted() {
        // Corners may come in any order and are stored as the minimum and maximum on each axis: 10
        // 70 5 and 0 64 -5 become 0 64 -5 to 10 70 5.
        game.run("/pvpzone create box 10 70 5 0 64 -5");
        assertTrue(game.run("/pvpzone info BOX").contains("[Server] From 0 64 -5 to 10 70 5\n"));
    }

    @Test
    void savedZoneAndFlagDefaultsForMissingKeys() throws Exception {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", "Old");
        tag.putString("owner", "not-a-uuid");
        // The tag has only a name and an owner that does not parse as a UUID. Every other field
        // takes its default: DEFAULT rule, enabled, toggle and messages on, priority 0 and no
        // owner.
        PvpZoneSavedData.Zone zone = PvpZoneSavedData.Zone.fromTag(tag);
        assertEquals(PvpZoneSavedData.PvpRule.DEFAULT, zone.getPvpRule());
        assertTrue(zone.isEnabled() && zone.isAllowToggle() && zone.isShowMessages());
        assertEquals(0, zone.getPriority());
        assertNull(zone.getOwner());

        // The server is stopped before the player file is written, so the next Game starts from
        // this file.
        game.stop();
        ListTag players = new ListTag();
        CompoundTag alice = new CompoundTag();
        alice.putString("uuid", uuid("Alice"));
        players.add(alice);
        CompoundTag bob = new CompoundTag();
        bob.putString("uuid", uuid("Bob"));
        bob.putBoolean("enabled", false);
        players.add(bob);
        // The third entry has no uuid, and it must not stop Alice and Bob loading. Alice's entry
        // has no enabled key and comes back ON.
        players.add(new CompoundTag());
        CompoundTag data = new CompoundTag();
        data.put("players", players);
        CompoundTag.write(data, world.resolve("data/galrebex_player_pvp_status.dat"));
        game = new Game(world);
        assertEquals("[Alice] Your PvP is ON.\n[Bob] Your PvP is OFF.\n", game.run("join Alice", "join Bob"));
    }

    private static String uuid(String name) {
        // Builds the same UUID that Minecraft gives an offline player of that name, so the written
        // entries match the players who join.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }

    @Test
    void queuedChangeWaitsItsDelayUnlessNobodyIsNear() {
        game.run("join Alice", "join Bob", "/pvpadmin property set anti_abuse_delay_seconds 2");
        // 2 s is 40 ticks: 39 ticks pass in silence and the 40th applies the change.
        assertEquals("[Alice] Players are nearby: your PvP change will apply in 2 s.\n", game.run("Alice /pvp off"));
        assertEquals("", game.run("tick 39"));
        assertTrue(game.run("tick").contains("[Alice] Your pending PvP change was applied."));

        // The ON change is queued while Bob is still near. Moving him 30 blocks out, beyond the
        // 24-block radius, lets the very next tick apply it before the 2 s are up.
        game.run("Alice /pvp on", "tp Bob minecraft:overworld 30 64 0");
        assertTrue(game.run("tick").contains("[Alice] Your pending PvP change was applied."));

        // Radius 40 puts Bob at 30 blocks back in range. A 0 s delay still queues the change,
        // reports it as 1 s, and the next tick applies it.
        game.run("/pvpadmin property set anti_abuse_radius 40", "/pvpadmin property set anti_abuse_delay_seconds 0");
        assertEquals("[Alice] Players are nearby: your PvP change will apply in 1 s.\n", game.run("Alice /pvp off"));
        assertTrue(game.run("tick").contains("[Alice] Your pending PvP change was applied."));

        // A spectator does not count as nearby, so the change applies at once.
        game.player("Bob").setSpectator(true);
        assertEquals("[Alice] Your PvP is ON.\n", game.run("Alice /pvp on"));
    }

    @Test
    void propertyBounds() {
        // The radius accepts up to 128 but not -1, and the delay up to 600. Values past the bounds
        // or not integers are refused with the command parser's own messages.
        assertEquals("""
                [Server] anti_abuse_radius set to 128.
                [Server] ERROR: Integer must not be more than 128, found 129
                [Server] ERROR: Integer must not be less than 0, found -1
                [Server] anti_abuse_delay_seconds set to 600.
                [Server] ERROR: Integer must not be more than 600, found 601
                [Server] ERROR: Invalid integer 'soon'
                """, game.run("/pvpadmin property set anti_abuse_radius 128", "/pvpadmin property set anti_abuse_radius 129",
                "/pvpadmin property set anti_abuse_radius -1", "/pvpadmin property set anti_abuse_delay_seconds 600",
                "/pvpadmin property set anti_abuse_delay_seconds 601", "/pvpadmin property set anti_abuse_delay_seconds soon"));
    }

    @Test
    void commandErrors() {
        // Bare /pvp from the server, a create with too few coordinates and an unknown mod
        // subcommand are all syntax errors. Unknown zones get their own message, but settoggle on
        // ghost fails on the boolean first.
        assertEquals("""
                [Server] ERROR: Unknown or incomplete command: pvp
                [Server] ERROR: Unknown or incomplete command: pvpzone create a 1 2
                [Server] ERROR: No zone named ghost.
                [Server] ERROR: No zone named ghost.
                [Server] ERROR: Invalid boolean, expected true or false but found 'maybe'
                [Server] ERROR: Unknown or incomplete command: pvpadmin mod sideways
                """, game.run("/pvp", "/pvpzone create a 1 2", "/pvpzone setrule ghost force_on", "/pvpzone remove ghost",
                "/pvpzone settoggle ghost maybe", "/pvpadmin mod sideways"));
    }

    @Test
    void zoneWithoutToggleRefusesChanges() {
        // Alice joins at spawn inside locked, so with toggle off both /pvp off and /pvp toggle are
        // refused.
        game.run("join Alice", "/pvpzone create locked -5 60 -5 5 70 5", "/pvpzone settoggle locked false");
        assertEquals("[Alice] You cannot change your PvP in this zone.\n[Alice] You cannot change your PvP in this zone.\n",
                game.run("Alice /pvp off", "Alice /pvp toggle"));
    }

    @Test
    void onlyTheOwnerBuildsInTheirClaim() {
        // Both are op, so op status alone grants nothing here. Alice lights the portal and
        // travels, which makes her lobby claim.
        game.run("join Alice", "join Bob", "op Alice", "op Bob", "fill minecraft:overworld 10 64 0 13 68 0 gladiator:gladium_block",
                "fill minecraft:overworld 11 65 0 12 67 0 minecraft:air", "use Alice gladiator:gladium_flint_and_steel 11 64 0 up",
                "tp Alice minecraft:overworld 11.5 65 0.5", "tick 40");
        // Alice's x and z in the arena after the trip, at y 70, give a spot inside her claim.
        String at = (int) game.player("Alice").getX() + " 70 " + (int) game.player("Alice").getZ();
        game.run("tp Bob gladiator:arena " + at);
        assertEquals("place " + at + ": allowed\n", game.run("place Alice " + at + " minecraft:stone"));
        // Alice places in her own claim, but Bob is refused there although he is op.
        assertEquals("[Bob] You cannot build in this safe zone.\nbreak " + at + ": cancelled\n", game.run("break Bob " + at));
    }
}
