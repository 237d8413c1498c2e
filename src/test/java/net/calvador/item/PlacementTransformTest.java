/*
 * For each key sequence, loads an L-shaped structure, applies the keys, records where the
 * placement outlines are, places it, and compares the new blocks with those outlines. It also
 * checks them against expected offsets from the origin. The structure is saved once, and each case
 * places at its own x so placements do not overlap.
 */
package net.calvador.item;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvador.Game;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class PlacementTransformTest {
    /**
     * Matches only unit outlines in the placement's green or red, leaving out the selection box.
     */
    private static final Pattern GHOST = Pattern.compile("outline at (\\S+) (\\S+) (\\S+) size 1 1 1 colour #A0(00FF00|FF0000)");
    /**
     * Matches position and block id at the start of each line the blocks command prints.
     */
    private static final Pattern BLOCK = Pattern.compile("(?m)^(-?\\d+, -?\\d+, -?\\d+) minecraft:(\\w+)");

    /**
     * Saved once for all cases, since reset does not remove saved files.
     */
    @BeforeAll
    static void saveStructure() {
        Game.reset();
        // stone at offset (0,0,0), glass at (+1,0,0), planks at (0,0,+1): size 2x1x2
        Game.run("setblock 300 64 300 stone", "setblock 301 64 300 glass", "setblock 300 64 301 oak_planks",
                "look 300 64 300 up", "use", "look 301 64 301 up", "use",
                "look none", "sneak on", "use", "sneak off", "press Save", "type transform_l", "press Save");
    }

    @BeforeEach
    void reset() {
        Game.reset();
    }

    @ParameterizedTest(name = "keys [{0}]")
    @CsvSource({
            "'', 320, 1, 0, 0, 1",
            "R, 340, 0, 1, -1, 0",
            "R R, 360, -1, 0, 0, -1",
            "T, 380, 0, -1, 1, 0",
            "F, 400, -1, 0, 0, 1",
            "G, 420, 1, 0, 0, -1",
            "F R, 440, 0, -1, -1, 0"
    })
    void placedBlocksStandWhereTheOutlinesWere(String keys, int x, int glassDx, int glassDz, int planksDx, int planksDz) {
        // After the name is typed, the list shows this structure, and the fixed click selects its
        // row. The stone at x, 63, 300 is the block the placement aims at.
        Game.run("look none", "sneak on", "use", "sneak off", "type transform_l", "click 300 45", "press Load",
                "setblock " + x + " 63 300 stone", "look " + x + " 63 300 up");
        // An empty key column splits to one empty string, which is skipped.
        for (String key : keys.split(" ")) if (!key.isEmpty()) Game.run("key " + key);
        Set<String> ghosts = new HashSet<>();
        Matcher m = GHOST.matcher(Game.run("render"));
        while (m.find()) ghosts.add(m.group(1) + ", " + m.group(2) + ", " + m.group(3));

        Map<String, String> before = blocks(Game.run("blocks"));
        Map<String, String> placed = blocks(Game.run("use", "blocks"));
        // Removing positions that held blocks before the use leaves only the ones it placed.
        placed.keySet().removeAll(before.keySet());

        assertEquals(ghosts, placed.keySet());
        // The structure's origin lands at x-1, 64, 299. For example, for R at 340, glass goes to
        // 339,64,300 and planks to 338,64,299.
        int ox = x - 1, oz = 299;
        assertEquals(Map.of(ox + ", 64, " + oz, "stone",
                (ox + glassDx) + ", 64, " + (oz + glassDz), "glass",
                (ox + planksDx) + ", 64, " + (oz + planksDz), "oak_planks"), placed);
    }

    private static Map<String, String> blocks(String out) {
        Map<String, String> blocks = new HashMap<>();
        Matcher m = BLOCK.matcher(out);
        while (m.find()) blocks.put(m.group(1), m.group(2));
        return blocks;
    }
}
