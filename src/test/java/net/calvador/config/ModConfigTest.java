/*
 * Checks that ModConfig reads mode and colour back from config.json, and that it falls back to the
 * default on a bad colour. Game.reset runs before and after each test, so changes to the shared
 * file do not carry over to other tests.
 */
package net.calvador.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.calvador.Game;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModConfigTest {
    /**
     * The same file the host wrote at start.
     */
    private static final Path CONFIG = Game.file("calvador", "config.json");

    @BeforeEach
    @AfterEach
    void reset() {
        Game.reset();
    }

    @Test
    void badStoredColourFallsBackToDefault() throws Exception {
        // The colour does not parse as three numbers.
        Files.writeString(CONFIG, "{\"selectionMode\":\"area\",\"selectionColor\":\"red,green\"}");
        ModConfig.load();
        // The default 0,200,255 under the A0 byte.
        assertEquals(0xA000C8FF, ModConfig.getSelectionColor());
    }

    @Test
    void modeAndColourAreReadBackFromTheFile() throws Exception {
        // Each setter writes the file, which is copied next before the values are set back.
        ModConfig.setSelectionMode(ModConfig.SelectionMode.SINGLE);
        ModConfig.setSelectionColor(255, 0, 0);
        String saved = Files.readString(CONFIG);
        ModConfig.setSelectionMode(ModConfig.SelectionMode.AREA);
        ModConfig.setSelectionColor(0, 200, 255);
        // Restoring the copy after resetting the values means only a real read from the file can
        // give SINGLE and red.
        Files.writeString(CONFIG, saved);
        ModConfig.load();
        assertEquals(ModConfig.SelectionMode.SINGLE, ModConfig.getSelectionMode());
        // The stored 255,0,0 comes back as FF0000 under the A0 byte.
        assertEquals(0xA0FF0000, ModConfig.getSelectionColor());
    }
}
