/*
 * Walks one world through the arena's tick work: the first safe lobby's floor appears after 200
 * ticks, the arena's time differs from the overworld's, a broken block comes back as cobweb 200
 * ticks later, and a placed block is gone between 35800 and 36000 ticks. A second Game on another
 * folder in the same process must build its zones as well.
 */
package org.obterio.gladiator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The arena's ticks (A8): its clock, its zones built a step at a time, cobwebs back, old builds gone. */
class ArenaTicksTest {
    @TempDir
    Path world;

    @Test
    void arenaTicks() throws Exception {
        Game game = new Game(world);
        game.run("join Bob", "tp Bob gladiator:arena 262 70 2");
        // The first safe lobby, at 260 520, comes after 168 other zones.
        assertEquals("block gladiator:arena 260 67 520: minecraft:air\n", game.run("block gladiator:arena 260 67 520"));
        // 200 ticks later the lobby at 260 520 has its smooth stone. Bob's time reads 6000 in the
        // arena and 200 in the overworld.
        game.run("tick 200");
        assertEquals("block gladiator:arena 260 67 520: minecraft:smooth_stone\n", game.run("block gladiator:arena 260 67 520"));
        assertEquals("Bob is in gladiator:arena at 262.00 70.00 2.00, day time 6000\n", game.run("where Bob"));
        game.run("tp Bob minecraft:overworld 0 64 0");
        assertEquals("Bob is in minecraft:overworld at 0.00 64.00 0.00, day time 200\n", game.run("where Bob"));

        // The block broken at 268 67 8 stays air through 199 ticks and turns to cobweb on the
        // 200th.
        game.run("tp Bob gladiator:arena 262 70 2", "break Bob 268 67 8", "tick 199");
        assertEquals("block gladiator:arena 268 67 8: minecraft:air\n", game.run("block gladiator:arena 268 67 8"));
        game.run("tick");
        assertEquals("block gladiator:arena 268 67 8: minecraft:cobweb\n", game.run("block gladiator:arena 268 67 8"));

        // The placed stone still stands after 35800 ticks and is gone once 36000 have passed.
        game.run("place Bob 263 68 2 minecraft:stone", "tick 35800");
        assertEquals("block gladiator:arena 263 68 2: minecraft:stone\n", game.run("block gladiator:arena 263 68 2"));
        game.run("tick 200");
        assertEquals("block gladiator:arena 263 68 2: minecraft:air\n", game.run("block gladiator:arena 263 68 2"));
        game.stop();

        // A second world loaded in the same process builds its zones too.
        Game second = new Game(world.resolve("second"));
        // 200 ticks in this second world must build the same lobby floor at 260 67 520.
        second.run("join Bob", "tp Bob gladiator:arena 262 70 2", "tick 200");
        assertEquals("block gladiator:arena 260 67 520: minecraft:smooth_stone\n", second.run("block gladiator:arena 260 67 520"));
        second.stop();
    }
}
