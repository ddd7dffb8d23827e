/*
 * Checks the gladiator mod end to end through console lines: mod loading, the contents of three
 * creative tabs, and gladium portals that the gladium flint and steel lights and that clear when
 * their frame breaks. Mods load once for the class, and what loading wrote to standard error is
 * kept for the load test. Every test then gets a new world in its own temporary folder, with Alice
 * joined. Tests build frames with frame, which fills a solid gladium slab and carves the opening
 * out of it in air, then compare the exact text that the use and block commands print.
 */
package org.obterio.gladiator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading, the creative tabs, and lighting and breaking gladium portals (A1-A3, A6, A13). */
class GladiumJobsTest {
    /**
     * Ends in a space so that the target coordinates and face can be appended; it names Alice, who
     * joins in start.
     */
    private static final String USE = "use Alice gladiator:gladium_flint_and_steel ";
    /**
     * Set once before all tests; Game.load captures standard error while the mods load.
     */
    private static String loadLog;
    /**
     * Non-static, so JUnit gives each test its own folder and so a fresh world.
     */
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
        // Alice must be online, since every USE line names her.
        game.run("join Alice");
    }

    @AfterEach
    void stop() throws Exception {
        game.stop();
    }

    /** A gladium frame around an opening of width by height whose bottom-left cell is x 65 z. */
    private void frame(int x, int z, boolean alongZ, int width, int height) {
        // The slab stretches width + 1 past its start along one horizontal axis only; for alongZ
        // false and width 2 that is dx 3, dz 0, so x runs from x-1 to x+2 at a single z.
        int dx = alongZ ? 0 : width + 1;
        int dz = alongZ ? width + 1 : 0;
        // Fills y 64 to 65+height solid, then clears y 65 to 64+height inside, leaving a one-block
        // border; frame(11, 0, false, 2, 3) gives gladium x 10..13, y 64..68 and air x 11..12, y
        // 65..67.
        game.run("fill minecraft:overworld " + (x - (alongZ ? 0 : 1)) + " 64 " + (z - (alongZ ? 1 : 0)) + " " + (x - (alongZ ? 0 : 1) + dx)
                + " " + (65 + height) + " " + (z - (alongZ ? 1 : 0) + dz) + " gladiator:gladium_block",
                "fill minecraft:overworld " + x + " 65 " + z + " " + (x + (alongZ ? 0 : width - 1)) + " " + (64 + height) + " "
                + (z + (alongZ ? width - 1 : 0)) + " minecraft:air");
    }

    @Test
    void loadsAndNamesItsJeiPlugin() {
        assertTrue(loadLog.contains("Gladiator loaded"), loadLog);
        assertTrue(loadLog.contains("JEI plugin loaded: gladiator:jei_plugin"), loadLog);
    }

    @Test
    void creativeTabsListTheItems() {
        // The gladiator tab lists all twelve items in this order, and the flint and steel also
        // shows in two vanilla tabs; one run call captures all three outputs in order.
        assertEquals("""
                creative gladiator:gladiator: gladiator:gladium_ore, gladiator:raw_gladium, gladiator:gladium_ingot, \
                gladiator:gladium_block, gladiator:gladium_helmet, gladiator:gladium_chestplate, gladiator:gladium_leggings, \
                gladiator:gladium_boots, gladiator:gladium_sword, gladiator:gladium_pickaxe, gladiator:gladium_axe, \
                gladiator:gladium_flint_and_steel
                creative minecraft:combat: gladiator:gladium_flint_and_steel
                creative minecraft:tools_and_utilities: gladiator:gladium_flint_and_steel
                """, game.run("creative gladiator:gladiator", "creative minecraft:combat", "creative minecraft:tools_and_utilities"));
    }

    @Test
    void flintAndSteelLightsAFrameOnEitherAxis() {
        frame(11, 0, false, 2, 3);
        // Using the item on the top face of bottom frame block 11 64 0 lights the 2 by 3 opening;
        // the two blocks checked next are its opposite corners.
        assertEquals("use gladiator:gladium_flint_and_steel on 11 64 0 up: SUCCESS, damage 1\n", game.run(USE + "11 64 0 up"));
        assertEquals("block minecraft:overworld 11 65 0: gladiator:gladium_portal[axis=x]\n"
                + "block minecraft:overworld 12 67 0: gladiator:gladium_portal[axis=x]\n",
                game.run("block minecraft:overworld 11 65 0", "block minecraft:overworld 12 67 0"));
        frame(30, 1, true, 2, 3);
        // Damage reads 2 because the same item already took 1 from the first lighting in this
        // game.
        assertEquals("use gladiator:gladium_flint_and_steel on 30 64 1 up: SUCCESS, damage 2\n", game.run(USE + "30 64 1 up"));
        assertEquals("block minecraft:overworld 30 67 2: gladiator:gladium_portal[axis=z]\n", game.run("block minecraft:overworld 30 67 2"));
    }

    @Test
    void framesOfWrongSizeOrWithAMissingSideStayUnlit() {
        // Too narrow (width 1), too wide (22), too low (height 2), and at 50 a frame whose right
        // column x 52 loses its middle block on the next line; all four must PASS without damage.
        frame(0, 20, false, 1, 3);
        frame(10, 20, false, 22, 3);
        frame(40, 20, false, 2, 2);
        frame(50, 20, false, 2, 3);
        game.run("fill minecraft:overworld 52 66 20 52 66 20 minecraft:air");
        assertEquals("""
                use gladiator:gladium_flint_and_steel on 0 64 20 up: PASS, damage 0
                use gladiator:gladium_flint_and_steel on 10 64 20 up: PASS, damage 0
                use gladiator:gladium_flint_and_steel on 40 64 20 up: PASS, damage 0
                use gladiator:gladium_flint_and_steel on 50 64 20 up: PASS, damage 0
                """, game.run(USE + "0 64 20 up", USE + "10 64 20 up", USE + "40 64 20 up", USE + "50 64 20 up"));
        // A 21 by 21 opening lights, so the rejected widths 1 and 22 and height 2 above sit just
        // outside the sizes shown to work; 90 64 20 is the frame block under the opening's right
        // end.
        frame(70, 20, false, 21, 21);
        // Damage is 1 because the PASS uses above left the item undamaged.
        assertEquals("use gladiator:gladium_flint_and_steel on 90 64 20 up: SUCCESS, damage 1\n", game.run(USE + "90 64 20 up"));
    }

    @Test
    void breakingTheFrameClearsThePortal() {
        frame(11, 0, false, 2, 3);
        // Removing corner 10 68 0 must leave the portal lit, so corners are not needed for the
        // frame.
        game.run(USE + "11 64 0 up", "fill minecraft:overworld 10 68 0 10 68 0 minecraft:air");
        assertEquals("block minecraft:overworld 11 65 0: gladiator:gladium_portal[axis=x]\n", game.run("block minecraft:overworld 11 65 0"));
        // Removing 10 66 0, the middle of the left column, breaks the frame and must turn all four
        // checked portal cells to air.
        game.run("fill minecraft:overworld 10 66 0 10 66 0 minecraft:air");
        assertEquals("""
                block minecraft:overworld 11 65 0: minecraft:air
                block minecraft:overworld 12 65 0: minecraft:air
                block minecraft:overworld 11 67 0: minecraft:air
                block minecraft:overworld 12 67 0: minecraft:air
                """, game.run("block minecraft:overworld 11 65 0", "block minecraft:overworld 12 65 0",
                "block minecraft:overworld 11 67 0", "block minecraft:overworld 12 67 0"));
    }
}
