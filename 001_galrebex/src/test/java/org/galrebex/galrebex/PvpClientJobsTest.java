/*
 * Runs a fresh Game in a temporary world for each test to check the client side of the PvP flag.
 * The client-side flag must follow only the local player's own status. The HUD snapshot must draw
 * the flag's colour near the bottom right and nothing without a player or with the GUI hidden.
 * Pressing P must toggle through the server. stop clears hideGui before stopping the Game because
 * Minecraft.getInstance() hands every test the same options object.
 */
package org.galrebex.galrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.obterio.gladiator.Game;

import net.minecraft.client.Minecraft;

/** The client jobs: the status payload, the HUD icon (P20) and the P key (P21). */
class PvpClientJobsTest {
    /**
     * Expected ARGB values of the icon pixel with the flag ON and OFF; the 0xFF top byte makes
     * both fully opaque.
     */
    private static final int ON = 0xFF2E8B57;
    private static final int OFF = 0xFFB22222;
    @TempDir
    Path world;
    private Game game;

    @BeforeEach
    void start() throws Exception {
        game = new Game(world);
    }

    @AfterEach
    void stop() throws Exception {
        // hudIsEmptyWithoutPlayerOrWithHiddenGui sets hideGui on the shared client options, so it
        // is cleared here or later HUD snapshots would come out empty.
        Minecraft.getInstance().options.hideGui = false;
        game.stop();
    }

    /** The HUD drawn by the console's hud line: the pixel at the icon's middle and one left of it. */
    private int[] hud() throws Exception {
        Path file = world.resolve("hud.png");
        game.run("hud " + file);
        BufferedImage image = ImageIO.read(file.toFile());
        assertEquals(427, image.getWidth());
        // With the asserted 427-pixel width this samples (407, 220) and (394, 220), the second 13
        // pixels further left; the tests expect 0 there, a fully transparent pixel.
        return new int[] { image.getRGB(427 - 8 - 12, 240 - 8 - 12), image.getRGB(427 - 8 - 25, 240 - 8 - 12) };
    }

    @Test
    void clientFlagFollowsOwnStatusOnly() {
        game.run("join Alice", "Alice /pvp off");
        assertFalse(PvpClientState.isPvpEnabled());
        // Bob is sent 500 blocks away before his changes, so they apply to him and still must
        // leave Alice's client flag OFF.
        game.run("join Bob", "tp Bob minecraft:overworld 500 64 500", "Bob /pvp off", "Bob /pvp on", "Bob /pvp off");
        assertFalse(PvpClientState.isPvpEnabled());
        game.run("Alice /pvp on");
        assertTrue(PvpClientState.isPvpEnabled());
    }

    @Test
    void hudIconShowsTheFlagAtTheBottomRight() throws Exception {
        game.run("join Alice");
        assertEquals(ON, hud()[0]);
        assertEquals(0, hud()[1]);
        game.run("Alice /pvp off");
        assertEquals(OFF, hud()[0]);
    }

    @Test
    void hudIsEmptyWithoutPlayerOrWithHiddenGui() throws Exception {
        assertEquals(0, hud()[0]);
        game.run("join Alice");
        Minecraft.getInstance().options.hideGui = true;
        assertEquals(0, hud()[0]);
    }

    @Test
    void keyPTogglesThroughTheServer() {
        game.run("join Alice");
        // The change shows only after the tick, so the key press travels to the server before
        // anything is applied. Two presses in one tick toggle twice, ON then OFF, and the client
        // flag ends false.
        assertEquals("[Alice] Your PvP is OFF.\n", game.run("press P", "tick"));
        assertEquals("[Alice] Your PvP is ON.\n[Alice] Your PvP is OFF.\n", game.run("press P", "press P", "tick"));
        assertFalse(PvpClientState.isPvpEnabled());
    }
}
