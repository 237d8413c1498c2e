/*
 * Tests StructureIO against the files under config/calvador: saving and loading JSON, listing,
 * renaming, deleting, rejecting names, and NBT export and import. Game.reset runs before each test
 * and starts the host on first use, which creates these directories. Most tests round-trip one
 * four-block sample with states and chest data, then compare both sides through describe.
 */
package net.calvador.structure;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.calvador.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class StructureIOTest {
    @BeforeEach
    void reset() {
        Game.reset();
    }

    @Test
    void saveThenLoadKeepsSizeBlocksStatesAndBlockEntityData() {
        // save returns true on success. Loading then has to give the same size and the same block
        // list.
        assertTrue(StructureIO.save("io_keep", sample("io_keep")));
        StructureData loaded = StructureIO.load("io_keep");
        assertEquals(new BlockPos(2, 3, 1), loaded.getSize());
        // describe sorts each state map, so only content counts, not map order.
        assertEquals(describe(sample("io_keep")), describe(loaded));
    }

    @Test
    void blockEntityDataSavedAsAJsonObjectStillLoads() throws Exception {
        // block_entity is given here as a JSON object.
        Files.writeString(json("io_object"), "{\"name\":\"io_object\",\"version\":1,\"size\":{\"x\":1,\"y\":1,\"z\":1},\"blocks\":"
                + "[{\"x\":0,\"y\":0,\"z\":0,\"block\":\"minecraft:chest\",\"block_entity\":{\"id\":\"minecraft:chest\",\"Items\":[]}}]}");
        // The object is read into the same compound the sample holds.
        assertEquals("{id:\"minecraft:chest\",Items:[]}", StructureIO.load("io_object").getBlocks().get(0).getBlockEntityData().toString());
    }

    @Test
    void listIsSortedByNameAndCarriesCreatedTime() {
        for (String name : List.of("io_list_c", "io_list_a", "io_list_b")) {
            StructureData data = sample(name);
            // A fixed created time lets the listed entry be compared whole.
            data.setCreated(1234L);
            StructureIO.save(name, data);
        }
        List<StructureIO.StructureInfo> all = StructureIO.listStructures();
        List<String> names = all.stream().map(StructureIO.StructureInfo::name).toList();
        // Files from other tests are listed too, so only the order and this entry are checked.
        assertEquals(names.stream().sorted().toList(), names);
        assertTrue(all.contains(new StructureIO.StructureInfo("io_list_b", 1234L)), all.toString());
    }

    @Test
    void renameToTakenNameIsRefusedAndKeepsBothFiles() throws Exception {
        StructureIO.save("io_taken_a", sample("io_taken_a"));
        StructureIO.save("io_taken_b", sample("io_taken_b"));
        String before = Files.readString(json("io_taken_b"));
        // rename returns false, and both files stay with b's content unchanged.
        assertFalse(StructureIO.rename("io_taken_a", "io_taken_b"));
        assertTrue(Files.exists(json("io_taken_a")));
        assertEquals(before, Files.readString(json("io_taken_b")));
    }

    @Test
    void renameToFreeNameMovesFileAndNameInside() {
        StructureIO.save("io_old", sample("io_old"));
        assertTrue(StructureIO.rename("io_old", "io_new"));
        assertFalse(Files.exists(json("io_old")));
        // The name stored inside the file follows the new file name.
        assertEquals("io_new", StructureIO.load("io_new").getName());
    }

    @Test
    void deleteRemovesFile() {
        StructureIO.save("io_gone", sample("io_gone"));
        assertTrue(StructureIO.delete("io_gone"));
        assertFalse(Files.exists(json("io_gone")));
    }

    @Test
    void namesThatLeaveTheDirectoryAreRefused() {
        StructureIO.save("io_safe", sample("io_safe"));
        // A parent step, a forward slash and a backslash. Each of the five calls must throw,
        // including rename with the bad name on either side.
        for (String bad : List.of("..", "sub/io", "sub\\io")) {
            List<Executable> calls = List.of(() -> StructureIO.save(bad, sample(bad)), () -> StructureIO.load(bad),
                    () -> StructureIO.delete(bad), () -> StructureIO.rename("io_safe", bad), () -> StructureIO.rename(bad, "io_x"));
            for (Executable call : calls) assertThrows(IllegalArgumentException.class, call, bad);
        }
    }

    @Test
    void nbtExportThenImportKeepsBlocksStatesAndBlockEntityData() {
        assertTrue(StructureIO.exportNbt("io_nbt", sample("io_nbt")));
        // Import reads the .nbt file back and saves it as JSON, using the block registry to
        // resolve states.
        assertTrue(StructureIO.importNbt("io_nbt", RegistryAccess.INSTANCE.lookupOrThrow(Registries.BLOCK)));
        StructureData imported = StructureIO.load("io_nbt");
        assertEquals(new BlockPos(2, 3, 1), imported.getSize());
        assertEquals(describe(sample("io_nbt")), describe(imported));
    }

    @Test
    void nbtPaletteHoldsEachStateOnce() throws Exception {
        StructureIO.exportNbt("io_palette", sample("io_palette"));
        CompoundTag root = NbtIo.readCompressed(Game.file("calvador", "structures_nbt", "io_palette.nbt"), NbtAccounter.unlimitedHeap());
        ListTag palette = root.getList("palette").orElseThrow();
        ListTag blocks = root.getList("blocks").orElseThrow();
        assertEquals(3, palette.size());
        // Blocks 0 and 3 are both plain stone and share one palette index. Four blocks therefore
        // give three states.
        assertEquals(blocks.getCompound(0).orElseThrow().getInt("state"), blocks.getCompound(3).orElseThrow().getInt("state"));
    }

    private static StructureData sample(String name) {
        // The chest data is written as JSON and converted to NBT.
        CompoundTag chest = (CompoundTag) JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, JsonParser.parseString(
                "{\"id\":\"minecraft:chest\",\"Items\":[{\"id\":\"minecraft:diamond\",\"count\":3}]}"));
        // The game keeps an item's slot as a byte
        chest.getList("Items").orElseThrow().getCompound(0).orElseThrow().put("Slot", NbtOps.INSTANCE.createNumeric((byte) 0));
        // The size 2x3x1 holds offsets up to 1,2,0.
        return new StructureData(name, new BlockPos(2, 3, 1), new ArrayList<>(List.of(
                new StructureBlockData(0, 0, 0, "minecraft:stone", Map.of(), null),
                new StructureBlockData(1, 0, 0, "minecraft:oak_stairs", Map.of("facing", "east", "half", "top"), null),
                new StructureBlockData(1, 1, 0, "minecraft:chest", Map.of("facing", "west"), chest),
                new StructureBlockData(0, 2, 0, "minecraft:stone", Map.of(), null))));
    }

    private static List<String> describe(StructureData data) {
        // Renders each block as position, id, sorted states and block entity data, in list order.
        return data.getBlocks().stream().map(b -> b.getRelativePos().toShortString() + " " + b.getBlockId()
                + new TreeMap<>(b.getState()) + " " + b.getBlockEntityData()).toList();
    }

    private static Path json(String name) {
        return Game.file("calvador", "structures", name + ".json");
    }
}
