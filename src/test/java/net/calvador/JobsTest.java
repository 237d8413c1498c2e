/*
 * Plays each job of the mod end to end through Game with text commands, such as look, use, key,
 * press, type and render, and checks the printed output. Game starts once and keeps its world for
 * the whole run, so each test builds at its own x coordinates. Game.reset runs before each test
 * and returns the player and settings to a known state. Checks match lines such as "[chat] …",
 * "outline at x y z size … colour #…", and the text and button lines of the screen dump. Saved
 * files are also checked on disk under the config directory.
 */
package net.calvador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/** One test a job of the mod, each played through the host as a player does. */
class JobsTest {
    /**
     * The chat line printed when a survival player tries a job that only creative or spectator
     * players may do.
     */
    private static final String REFUSED = "[chat] Nur im Creative- oder Spectator-Modus erlaubt";

    @BeforeEach
    void reset() {
        Game.reset();
    }

    /**
     * With no block in view, sneak-using opens the library. The screen dump is returned so callers
     * can check what it lists.
     */
    private static String openLibrary() {
        return Game.run("look none", "sneak on", "use", "sneak off", "screen");
    }

    /** Clicks the text that the open screen draws, such as a list row's name. */
    private static String clickText(String text) {
        // Finds where the screen draws the text and clicks one unit right and down of it, so the
        // click lands inside the text. For example, text at 120,40 gets a click at 121 41. The
        // screen after the click is returned.
        Matcher at = Pattern.compile("text \"" + Pattern.quote(text) + "\" at (-?\\d+),(-?\\d+)").matcher(Game.run("screen"));
        assertTrue(at.find(), "no text " + text);
        return Game.run("click " + (Integer.parseInt(at.group(1)) + 1) + " " + (Integer.parseInt(at.group(2)) + 1), "screen");
    }

    /**
     * Opens the library, selects the named row and presses Load, returning what that press
     * printed.
     */
    private static String load(String name) {
        openLibrary();
        clickText(name);
        return Game.run("press Load");
    }

    @Test
    void startWritesTheDefaultConfigAndSetsTheModUp() throws Exception {
        assertTrue(Game.configAtStart().contains("\"selectionMode\": \"area\""));
        assertTrue(Game.configAtStart().contains("\"selectionColor\": \"0,200,255\""));
        assertTrue(Files.isDirectory(Game.file("calvador", "structures")));
        // F6 opens the settings screen.
        assertTrue(Game.run("key F6", "screen").contains("text \"CalvaDor Settings\""));

        // A dedicated server has none of the client's classes, and starts the main entrypoint without them
        List<URL> classPath = new ArrayList<>();
        // Rebuilds the test class path as URLs for a separate loader.
        for (String path : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) classPath.add(Path.of(path).toUri().toURL());
        // Its parent is the platform loader, so game and mod classes load anew through this
        // loader. Any net.minecraft.client class is refused, as on a dedicated server.
        ClassLoader server = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("net.minecraft.client.")) throw new ClassNotFoundException(name);
                return super.loadClass(name, resolve);
            }
        };
        // Passing true runs static initializers under the restricted loader too. onInitialize then
        // completes only if the common entrypoint and all it touches load without client classes.
        Object mod = Class.forName(CalvaDorMod.class.getName(), true, server).getDeclaredConstructor().newInstance();
        mod.getClass().getMethod("onInitialize").invoke(mod);
    }

    @Test
    void areaSelectionSetsTwoCornersAndShowsOneBox() {
        // Corners 100 64 0 and 102 65 1 span 3 blocks in x, 2 in y and 2 in z. The colour is the
        // default 0,200,255, or 00C8FF, under a leading A0 byte.
        String out = Game.run("setblock 100 64 0 stone", "setblock 102 65 1 stone",
                "look 100 64 0 up", "use", "look 102 65 1 up", "use", "render");
        assertTrue(out.contains("[chat] Corner 1 set: 100, 64, 0"));
        assertTrue(out.contains("[chat] Corner 2 set: 102, 65, 1"));
        assertTrue(out.contains("outline at 100 64 0 size 3 2 2 colour #A000C8FF"));
        // A third use replaces corner 2, while corner 1 stays at 100 64 0. The box then runs from
        // 99 to 100, which gives size 2 1 1.
        out = Game.run("setblock 99 64 0 stone", "look 99 64 0 up", "use", "render");
        assertTrue(out.contains("[chat] Corner 2 set: 99, 64, 0"));
        assertTrue(out.contains("outline at 99 64 0 size 2 1 1 colour #A000C8FF"));
    }

    @Test
    void singleSelectionTogglesBlocks() {
        // Pressing Selection in the settings switches to single-block mode, and esc closes the
        // screen.
        Game.run("key F6", "press Selection", "esc", "setblock 110 64 0 stone", "setblock 112 64 0 stone");
        String out = Game.run("look 110 64 0 up", "use", "look 112 64 0 up", "use", "render");
        assertTrue(out.contains("[chat] Block hinzugefuegt: 110, 64, 0"));
        assertTrue(out.contains("outline at 110 64 0 size 1 1 1 colour #A000C8FF"));
        assertTrue(out.contains("outline at 112 64 0 size 1 1 1 colour #A000C8FF"));
        // The player still looks at 112 64 0, so using it again removes that block.
        out = Game.run("use", "render");
        assertTrue(out.contains("[chat] Block entfernt: 112, 64, 0"));
        assertFalse(out.contains("outline at 112 64 0"));
    }

    @Test
    void sneakingClearsTheSelection() {
        // Two uses on the same block set both corners there. The sneak-use that follows should
        // then clear them.
        Game.run("setblock 120 64 0 stone", "look 120 64 0 up", "use", "use");
        String out = Game.run("sneak on", "use", "sneak off", "render");
        assertTrue(out.contains("[chat] Selection cleared"));
        assertFalse(out.contains("outline"));
    }

    @Test
    void libraryListsFiltersAndPreviewsStructures() {
        Game.saveStructure("libalpha", 130, 0);
        Game.saveStructure("libbeta", 140, 0);
        String screen = openLibrary();
        // The name row is followed on the next line by its created time, shown as digit groups.
        assertTrue(Pattern.compile("text \"libalpha\" at .*\\R.*text \"\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d\"").matcher(screen).find());
        // Typed text filters the list.
        screen = Game.run("type libb", "screen");
        assertTrue(screen.contains("text \"libbeta\"") && !screen.contains("libalpha"));
        screen = clickText("libbeta");
        // The structure spans stone x to chest x+1, y 64 to 65 and z to z+1, which gives 2x2x2.
        assertTrue(screen.contains("text \"Vorschau: libbeta (2x2x2)\""));
        for (String button : new String[] {"Load", "Rename", "Delete", "NBT Export"}) {
            assertTrue(screen.matches("(?s).*button \"" + button + "\" at \\S+ active.*"), button);
        }
        // A filter with no match shows the empty-list text.
        assertTrue(Game.run("type nothing-like-this", "screen").contains("text \"No structures saved yet\""));
    }

    @Test
    void saveWritesTheSelectedBlocksRelativeToTheLowestCorner() throws IOException {
        // Corner 151 64 0 and corner 150 65 0 span 150 to 151 and 64 to 65 at z 0. That gives
        // 2x2x1, or 4 positions, of which only the stone and stairs are blocks.
        Game.run("setblock 150 64 0 stone", "setblock 151 64 0 oak_stairs[facing=east,half=top]",
                "look 151 64 0 up", "use", "look 150 65 0 up", "use");
        assertTrue(openLibrary().contains("button \"Save\""));
        assertTrue(Game.run("press Save", "screen").contains("text \"Size: 2x2x1 (4 blocks)\""));
        assertTrue(Game.run("type savejob", "press Save").contains("[chat] Saved structure savejob (2 blocks)"));
        String json = Files.readString(Game.file("calvador", "structures", "savejob.json"));
        // Offsets are taken from the lowest corner 150 64 0, so stone is at 0,0,0 and the stairs
        // at 1,0,0, with the state kept.
        assertTrue(json.matches("(?s).*\"x\": 0,\\s+\"y\": 0,\\s+\"z\": 0,\\s+\"block\": \"minecraft:stone\".*"));
        assertTrue(json.matches("(?s).*\"x\": 1,\\s+\"y\": 0,\\s+\"z\": 0,\\s+\"block\": \"minecraft:oak_stairs\",\\s+\"state\".*"));
    }

    @Test
    void loadShowsOutlinesGreenWhereFreeAndRedWhereTaken() {
        Game.saveStructure("loadjob", 160, 0);
        assertTrue(load("loadjob").contains("[chat] Loaded structure loadjob"));
        // Looking at 160 63 10 puts the structure's stone at 159 64 9, the stairs at 160 64 9 and
        // the chest at 160 65 10. The stone placed at 159 64 9 makes that outline red, while the
        // free ones are green.
        String out = Game.run("setblock 160 63 10 glass", "setblock 159 64 9 stone", "look 160 63 10 up", "render");
        assertTrue(out.contains("outline at 159 64 9 size 1 1 1 colour #A0FF0000"));
        assertTrue(out.contains("outline at 160 64 9 size 1 1 1 colour #A000FF00"));
        assertTrue(out.contains("outline at 160 65 10 size 1 1 1 colour #A000FF00"));
    }

    @Test
    void keysTurnAndMirrorTheLoadedStructure() {
        Game.saveStructure("turnjob", 170, 0);
        load("turnjob");
        // R turns the structure a quarter turn around the stone's spot at 169 64 9. The stairs'
        // offset 1,0 becomes 0,1, giving 169 64 10, and the chest's 1,1 becomes -1,1, giving 168
        // 65 10.
        String out = Game.run("setblock 170 63 10 glass", "look 170 63 10 up", "key R", "render");
        assertTrue(out.contains("[chat] Rotation: 90°  Spiegel: X Z"));
        assertTrue(out.contains("outline at 169 64 10 size 1 1 1"));
        assertTrue(out.contains("outline at 168 65 10 size 1 1 1"));
        // T turns back to 0°, and F mirrors along X. The stairs' offset 1,0 becomes -1,0, which
        // puts them at 168 64 9.
        out = Game.run("key T", "key F", "render");
        assertTrue(out.contains("[chat] Rotation: 0°  Spiegel: X Z"));
        assertTrue(out.contains("outline at 168 64 9 size 1 1 1"));
    }

    @Test
    void placeSetsTheBlocksWithTheirDataAndCountsCollisions() {
        Game.saveStructure("placejob", 180, 0);
        load("placejob");
        // Use places the ghost at the looked-at spot. The blocks command then lists the world's
        // blocks with state and block entity data, so the chest's items can be checked.
        String out = Game.run("setblock 180 63 10 glass", "look 180 63 10 up", "use", "blocks");
        assertTrue(out.contains("[chat] Placed placejob (3 blocks)"));
        assertTrue(out.contains("179, 64, 9 minecraft:stone"));
        assertTrue(out.contains("180, 64, 9 minecraft:oak_stairs[facing=east,half=top]"));
        assertTrue(out.contains("180, 65, 10 minecraft:chest[facing=north] {id:\"minecraft:chest\",Items:[{Slot:0,id:\"minecraft:diamond\",count:3}]}"));
        // A second use at the same spot finds all three positions taken and places nothing.
        assertTrue(Game.run("use").contains("[chat] Placed 0 blocks, 3 collisions"));
        assertTrue(Game.run("gamemode survival", "use").contains(REFUSED));
        // The stairs turn with their place: east, mirrored along X, then turned clockwise, faces north
        out = Game.run("gamemode creative", "key F", "key R", "setblock 180 63 20 glass", "look 180 63 20 up", "use", "blocks");
        // By position, the stairs' offset 1,0 mirrors to -1,0 and then turns to 0,-1. Added to
        // origin 179 64 19, that gives 179 64 18.
        assertTrue(out.contains("179, 64, 18 minecraft:oak_stairs[facing=north,half=top]"));
    }

    @Test
    void sneakingEndsPlacementAndReopensTheLibrary() {
        Game.saveStructure("canceljob", 190, 0);
        load("canceljob");
        // Sneak-using while placing cancels the placement and reopens the library.
        String out = Game.run("setblock 190 63 10 glass", "look 190 63 10 up", "sneak on", "use", "sneak off", "screen", "render");
        assertTrue(out.contains("screen StructureLibraryScreen"));
        // The placement's outlines are gone; the click never reaches the server, so the selection stays
        assertFalse(out.contains("colour #A000FF00") || out.contains("colour #A0FF0000") || out.contains("Selection cleared"));
        // The area from stone 190 64 0 to chest 191 65 1, left by saveStructure, is still drawn in
        // the selection colour.
        assertTrue(out.contains("outline at 190 64 0 size 2 2 2 colour #A000C8FF"));
    }

    @Test
    void renameMovesTheFileAndRefusesATakenName() throws IOException {
        Game.saveStructure("renamejob", 200, 0);
        Game.saveStructure("renametaken", 200, 5);
        openLibrary();
        clickText("renamejob");
        // The first Rename press opens the name field and the second confirms it. The list then
        // shows only the new name.
        String out = Game.run("press Rename", "type renamedjob", "press Rename", "screen");
        assertTrue(out.contains("[chat] Renamed structure to renamedjob"));
        assertTrue(out.contains("text \"renamedjob\"") && !out.contains("text \"renamejob\""));
        assertTrue(Files.readString(Game.file("calvador", "structures", "renamedjob.json")).contains("\"name\": \"renamedjob\""));
        clickText("renamedjob");
        // renametaken already exists, so no rename message appears and the file keeps its old
        // name.
        out = Game.run("press Rename", "type renametaken", "press Rename");
        assertFalse(out.contains("[chat] Renamed"));
        assertTrue(Files.exists(Game.file("calvador", "structures", "renamedjob.json")));
        // In survival the rename is refused, and the file stays under its name.
        Game.run("gamemode survival");
        clickText("renamedjob");
        assertTrue(Game.run("press Rename", "type survivaljob", "press Rename").contains(REFUSED));
        assertTrue(Files.exists(Game.file("calvador", "structures", "renamedjob.json")));
    }

    @Test
    void deleteAsksFirst() {
        Game.saveStructure("deletejob", 210, 0);
        openLibrary();
        clickText("deletejob");
        // Delete first opens a confirmation screen.
        String out = Game.run("press Delete", "screen");
        assertTrue(out.contains("text \"Delete deletejob?\""));
        // The "Nein" button closes the confirmation without removing the file.
        clickText("Nein");
        assertTrue(Files.exists(Game.file("calvador", "structures", "deletejob.json")));
        Game.run("gamemode survival", "press Delete");
        // In survival, even a confirmed delete is refused and the file stays.
        assertTrue(clickText("Ja").contains(REFUSED));
        assertTrue(Files.exists(Game.file("calvador", "structures", "deletejob.json")));
        Game.run("gamemode creative");
        clickText("deletejob");
        Game.run("press Delete");
        out = clickText("Ja");
        assertFalse(Files.exists(Game.file("calvador", "structures", "deletejob.json")));
        assertFalse(out.contains("text \"deletejob\""));
    }

    @Test
    void nbtExportWritesTheGameStructureFormat() throws IOException {
        Game.saveStructure("exportjob", 220, 0);
        openLibrary();
        clickText("exportjob");
        // In survival the export is refused, and no .nbt file is written.
        assertTrue(Game.run("gamemode survival", "press NBT Export", "gamemode creative").contains(REFUSED));
        assertFalse(Files.exists(Game.file("calvador", "structures_nbt", "exportjob.nbt")));
        assertTrue(Game.run("press NBT Export").contains("[chat] NBT exportiert: exportjob"));
        CompoundTag root = NbtIo.readCompressed(Game.file("calvador", "structures_nbt", "exportjob.nbt"), NbtAccounter.unlimitedHeap());
        // The game reads size and pos as lists of ints
        assertEquals("[2,2,2]", root.getList("size").orElseThrow().toString());
        // The chest sits at offset 1,1,1.
        assertTrue(root.getList("blocks").orElseThrow().toString().contains("pos:[1,1,1]"));
        // Stone, stairs and chest are three distinct states, so the palette has three entries and
        // there are three block entries.
        assertEquals(3, root.getList("palette").orElseThrow().size());
        assertEquals(3, root.getList("blocks").orElseThrow().size());
        assertTrue(root.getList("blocks").orElseThrow().toString().contains("nbt:{id:\"minecraft:chest\""));
        assertEquals(0, root.getList("entities").orElseThrow().size());
    }

    @Test
    void nbtImportSavesTheChosenFileAsAStructure() throws IOException {
        Game.saveStructure("importjob", 230, 0);
        openLibrary();
        clickText("importjob");
        Game.run("press NBT Export");
        // Removing the JSON makes the import recreate it from the exported .nbt file.
        Files.delete(Game.file("calvador", "structures", "importjob.json"));
        // "NBT Imp" opens a list of .nbt files, which must not be empty.
        assertFalse(Game.run("press NBT Imp", "screen").contains("Keine NBT-Dateien gefunden"));
        clickText("importjob");
        // In survival the import is refused, and no JSON file appears.
        assertTrue(Game.run("gamemode survival", "press Importieren", "gamemode creative").contains(REFUSED));
        assertFalse(Files.exists(Game.file("calvador", "structures", "importjob.json")));
        Game.run("press NBT Imp");
        clickText("importjob");
        // A successful import returns to the library, with the imported name listed.
        String out = Game.run("press Importieren", "screen");
        assertTrue(out.contains("[chat] NBT importiert: importjob"));
        assertTrue(out.contains("screen StructureLibraryScreen") && out.contains("text \"importjob\""));
    }

    @Test
    void settingsSwitchModeAndColourAndAreSaved() throws IOException {
        // Pressing Selection switches to single blocks, and Farbe moves the colour to 255,80,80.
        // Both are written to config.json at once.
        String out = Game.run("key F6", "press Selection", "press Farbe", "screen");
        assertTrue(out.contains("button \"Selection mode: Single blocks\"") && out.contains("button \"Farbe: 255,80,80\""));
        String config = Files.readString(Game.file("calvador", "config.json"));
        assertTrue(config.contains("\"selectionMode\": \"single\"") && config.contains("\"selectionColor\": \"255,80,80\""));
        out = Game.run("press Done", "setblock 240 64 0 stone", "look 240 64 0 up", "use", "render");
        assertTrue(out.contains("[chat] Block hinzugefuegt: 240, 64, 0"));
        // The new colour 255,80,80 shows as FF5050 under the A0 byte.
        assertTrue(out.contains("outline at 240 64 0 size 1 1 1 colour #A0FF5050"));
        openLibrary();
        // The gear button in the library opens the settings, and Done returns to the library
        // rather than closing.
        assertTrue(Game.run("press ⚙", "press Done", "screen").contains("screen StructureLibraryScreen"));
        // The mod menu entry opens the same settings screen.
        assertTrue(Game.run("esc", "modmenu", "screen").contains("screen ConfigScreen"));
    }
}
