/*
 * Saves StructureData as pretty-printed JSON under config/calvador/structures and converts between
 * that form and vanilla .nbt structure files under config/calvador/structures_nbt. initialize must
 * run before the JSON methods, since structuresDir stays null until then. The .nbt methods use a
 * fixed path and create their folder on demand. Each method that takes a structure name runs
 * validateName first, which throws IllegalArgumentException rather than returning false. importNbt
 * ends by calling save, so an import yields a JSON file of the same name. rename moves a file and
 * then loads and saves it to rewrite the stored name.
 */
package net.calvador.structure;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.calvador.CalvaDorMod;

public class StructureIO {
    /**
     * One entry of listStructures; created is 0 when the file has no readable created field.
     */
    public record StructureInfo(String name, long created) {}

    /**
     * disableHtmlEscaping keeps characters such as = and < in SNBT strings literal instead of
     * writing them as Unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Null until initialize sets it.
     */
    private static Path structuresDir;

    /**
     * Sets structuresDir, a path relative to the working directory, and creates the folder; a
     * failure is only logged, and the path stays set.
     */
    public static void initialize() {
        // Use config/calvador/structures as base dir
        structuresDir = Path.of("config", "calvador", "structures");
        try {
            Files.createDirectories(structuresDir);
            CalvaDorMod.LOGGER.info("Structures directory: {}", structuresDir.toAbsolutePath());
        } catch (IOException e) {
            CalvaDorMod.LOGGER.error("Could not create structures directory", e);
        }
    }

    public static Path getStructuresDir() {
        return structuresDir;
    }

    public static List<StructureInfo> listStructures() {
        List<StructureInfo> result = new ArrayList<>();
        // Returns an empty list when the folder does not exist.
        if (!Files.isDirectory(structuresDir)) return result;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(structuresDir, "*.json")) {
            for (Path entry : stream) {
                String fileName = entry.getFileName().toString();
                // Strips the 5-character .json suffix, so castle.json gives castle.
                String name = fileName.substring(0, fileName.length() - 5);
                long created = 0;
                try {
                    String content = Files.readString(entry, StandardCharsets.UTF_8);
                    JsonObject root = JsonParser.parseString(content).getAsJsonObject();
                    if (root.has("created")) {
                        created = root.get("created").getAsLong();
                    }
                } catch (Exception ignored) {}
                result.add(new StructureInfo(name, created));
            }
        } catch (IOException e) {
            CalvaDorMod.LOGGER.error("Could not list structures", e);
        }
        // Sorted by name in case-sensitive String order, since directory order is unspecified.
        result.sort(Comparator.comparing(a -> a.name));
        return result;
    }

    public static boolean save(String name, StructureData data) {
        // Throws IllegalArgumentException for an invalid name before any file is touched.
        validateName(name);
        Path file = structuresDir.resolve(name + ".json");

        JsonObject root = new JsonObject();
        root.addProperty("name", data.getName());
        root.addProperty("version", data.getVersion());
        // A created of 0 counts as unset: the current time is written and copied back into data,
        // so later saves of the same object keep that time.
        root.addProperty("created", data.getCreated() > 0 ? data.getCreated() : System.currentTimeMillis());
        if (data.getCreated() == 0) {
            data.setCreated(root.get("created").getAsLong());
        }

        JsonObject size = new JsonObject();
        BlockPos s = data.getSize();
        size.addProperty("x", s.getX());
        size.addProperty("y", s.getY());
        size.addProperty("z", s.getZ());
        root.add("size", size);

        JsonArray blocksArray = new JsonArray();
        for (StructureBlockData block : data.getBlocks()) {
            JsonObject blockObj = new JsonObject();
            blockObj.addProperty("x", block.getX());
            blockObj.addProperty("y", block.getY());
            blockObj.addProperty("z", block.getZ());
            blockObj.addProperty("block", block.getBlockId());

            // An empty or null state map writes no state key; load then gives an empty map.
            if (block.getState() != null && !block.getState().isEmpty()) {
                JsonObject stateObj = new JsonObject();
                for (var entry : block.getState().entrySet()) {
                    stateObj.addProperty(entry.getKey(), entry.getValue());
                }
                blockObj.add("state", stateObj);
            }

            if (block.hasBlockEntity() && block.getBlockEntityData() != null) {
                // As SNBT text, which keeps the type of each tag
                blockObj.addProperty("block_entity", block.getBlockEntityData().toString());
            }

            blocksArray.add(blockObj);
        }
        root.add("blocks", blocksArray);

        try {
            // writeString replaces any existing file with this name.
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
            CalvaDorMod.LOGGER.info("Saved structure '{}' ({} blocks)", name, data.getBlockCount());
            return true;
        } catch (IOException e) {
            CalvaDorMod.LOGGER.error("Could not save structure '{}'", name, e);
            return false;
        }
    }

    public static StructureData load(String name) {
        validateName(name);
        Path file = structuresDir.resolve(name + ".json");
        // A missing file returns null after a warning; read, parse and SNBT errors also return
        // null through the catch below.
        if (!Files.exists(file)) {
            CalvaDorMod.LOGGER.warn("Structure '{}' not found", name);
            return null;
        }

        try {
            String content = Files.readString(file, StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(content).getAsJsonObject();

            StructureData data = new StructureData();
            data.setName(root.get("name").getAsString());
            data.setVersion(root.get("version").getAsInt());
            if (root.has("created")) {
                data.setCreated(root.get("created").getAsLong());
            }

            JsonObject sizeObj = root.getAsJsonObject("size");
            data.setSize(new BlockPos(
                sizeObj.get("x").getAsInt(),
                sizeObj.get("y").getAsInt(),
                sizeObj.get("z").getAsInt()
            ));

            JsonArray blocksArray = root.getAsJsonArray("blocks");
            List<StructureBlockData> blocks = new ArrayList<>();
            for (JsonElement elem : blocksArray) {
                JsonObject blockObj = elem.getAsJsonObject();
                int x = blockObj.get("x").getAsInt();
                int y = blockObj.get("y").getAsInt();
                int z = blockObj.get("z").getAsInt();
                String blockId = blockObj.get("block").getAsString();

                Map<String, String> state = new HashMap<>();
                if (blockObj.has("state")) {
                    JsonObject stateObj = blockObj.getAsJsonObject("state");
                    for (var entry : stateObj.entrySet()) {
                        state.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }

                CompoundTag nbt = null;
                if (blockObj.has("block_entity")) {
                    JsonElement nbtElem = blockObj.get("block_entity");
                    // SNBT text; files saved before hold it as a JSON object
                    var nbtResult = nbtElem.isJsonPrimitive() ? TagParser.parseCompoundFully(nbtElem.getAsString())
                            : JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, nbtElem);
                    // Only a compound result is kept; anything else leaves nbt null.
                    if (nbtResult instanceof CompoundTag tag) {
                        nbt = tag;
                    }
                }

                blocks.add(new StructureBlockData(x, y, z, blockId, state, nbt));
            }
            // Adds to the empty list made by the no-arg constructor.
            data.getBlocks().addAll(blocks);

            CalvaDorMod.LOGGER.info("Loaded structure '{}' ({} blocks)", name, blocks.size());
            return data;
        } catch (IOException | JsonParseException | CommandSyntaxException e) {
            CalvaDorMod.LOGGER.error("Could not load structure '{}'", name, e);
            return null;
        }
    }

    public static boolean delete(String name) {
        validateName(name);
        Path file = structuresDir.resolve(name + ".json");
        try {
            // False when no such file existed.
            boolean deleted = Files.deleteIfExists(file);
            if (deleted) CalvaDorMod.LOGGER.info("Deleted structure '{}'", name);
            return deleted;
        } catch (IOException e) {
            CalvaDorMod.LOGGER.error("Could not delete structure '{}'", name, e);
            return false;
        }
    }

    public static boolean rename(String oldName, String newName) {
        validateName(oldName);
        validateName(newName);
        Path oldFile = structuresDir.resolve(oldName + ".json");
        Path newFile = structuresDir.resolve(newName + ".json");

        try {
            // An existing target is never overwritten; a missing source makes move throw and the
            // method return false.
            if (Files.exists(newFile)) return false;
            Files.move(oldFile, newFile);

            // Update the name in the JSON file
            StructureData data = load(newName);
            // If the reload fails, the file stays moved and rename still returns true.
            if (data != null) {
                data.setName(newName);
                save(newName, data);
            }
            return true;
        } catch (IOException e) {
            CalvaDorMod.LOGGER.error("Could not rename structure '{}'", oldName, e);
            return false;
        }
    }

    /**
     * Fixed path, independent of initialize.
     */
    private static final Path NBT_DIR = Path.of("config", "calvador", "structures_nbt");

    private static Path ensureNbtDir() {
        try {
            Files.createDirectories(NBT_DIR);
        } catch (IOException e) {
            CalvaDorMod.LOGGER.error("Could not create NBT directory", e);
        }
        // Returns the path even when creation failed; the later write then reports its own error.
        return NBT_DIR;
    }

    // ════════════════════════════════════════════════════════
    //  .nbt  export / import  (vanilla structure format)
    // ════════════════════════════════════════════════════════

    public static boolean exportNbt(String name, StructureData data) {
        validateName(name);
        ensureNbtDir();
        Path file = NBT_DIR.resolve(name + ".nbt");

        CompoundTag root = new CompoundTag();
        int sX = data.getSize().getX();
        int sY = data.getSize().getY();
        int sZ = data.getSize().getZ();
        root.put("size", intList(sX, sY, sZ));

        // The palette holds each distinct block state once, and block entries refer to it by
        // index.
        ListTag paletteList = new ListTag();
        ListTag blocksList = new ListTag();

        for (StructureBlockData blockData : data.getBlocks()) {
            BlockState state = blockData.toBlockState();
            // Ids that do not resolve are exported as air.
            if (state == null) state = Blocks.AIR.defaultBlockState();

            int paletteIdx = -1;
            // Linear search for an equal palette entry: blocks stone, stone, dirt give palette
            // [stone, dirt] and state indices 0, 0, 1.
            for (int i = 0; i < paletteList.size(); i++) {
                // Entries are compared as the tags writeBlockState produces, so equal states
                // match.
                CompoundTag existing = paletteList.getCompound(i).orElseThrow();
                CompoundTag candidate = NbtUtils.writeBlockState(state);
                if (existing.equals(candidate)) {
                    paletteIdx = i;
                    break;
                }
            }
            // Not found: the state is appended, and its index is the old palette size.
            if (paletteIdx < 0) {
                paletteIdx = paletteList.size();
                paletteList.add(NbtUtils.writeBlockState(state));
            }

            CompoundTag blockEntry = new CompoundTag();
            blockEntry.put("pos", intList(blockData.getX(), blockData.getY(), blockData.getZ()));
            blockEntry.put("state", IntTag.valueOf(paletteIdx));
            if (blockData.hasBlockEntity() && blockData.getBlockEntityData() != null) {
                // The stored tag is put in directly, so the export tree shares it with the
                // StructureBlockData.
                blockEntry.put("nbt", blockData.getBlockEntityData());
            }
            blocksList.add(blockEntry);
        }

        root.put("palette", paletteList);
        root.put("blocks", blocksList);
        // Empty list, since StructureData holds no entities.
        root.put("entities", new ListTag());

        try {
            // writeCompressed writes the tag gzip-compressed, as vanilla .nbt files are.
            NbtIo.writeCompressed(root, file);
            CalvaDorMod.LOGGER.info("Exported '{}' as .nbt ({} blocks)", name, data.getBlockCount());
            return true;
        } catch (IOException e) {
            CalvaDorMod.LOGGER.error("Failed to export NBT '{}'", name, e);
            return false;
        }
    }

    // The game keeps a structure's size and each block's pos as lists of ints
    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }

    public static List<String> listNbtFiles() {
        List<String> names = new ArrayList<>();
        // No folder yet means no files, not an error.
        if (!Files.isDirectory(NBT_DIR)) return names;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(NBT_DIR, "*.nbt")) {
            for (Path entry : stream) {
                String fileName = entry.getFileName().toString();
                // Strips the 4-character .nbt suffix.
                names.add(fileName.substring(0, fileName.length() - 4));
            }
        } catch (IOException e) {
            CalvaDorMod.LOGGER.error("Could not list NBT files", e);
        }
        Collections.sort(names);
        return names;
    }

    public static boolean importNbt(String nbtName, HolderGetter<Block> blockLookup) {
        validateName(nbtName);
        // Creates the folder as a side effect even when the file then turns out to be missing.
        ensureNbtDir();
        Path file = NBT_DIR.resolve(nbtName + ".nbt");
        if (!Files.exists(file)) {
            CalvaDorMod.LOGGER.warn("NBT file '{}' not found", nbtName);
            return false;
        }
        try {
            // unlimitedHeap sets no size limit while reading.
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            ListTag sizeList = root.getList("size").orElse(new ListTag());
            // Without three size values, the import stops before anything is saved.
            if (sizeList.size() < 3) return false;

            ListTag palette = root.getList("palette").orElse(new ListTag());
            ListTag blocks = root.getList("blocks").orElse(new ListTag());

            List<StructureBlockData> blockList = new ArrayList<>();
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag blockEntry = blocks.getCompound(i).orElseThrow();
                ListTag pos = blockEntry.getList("pos").orElse(new ListTag());
                // A block without a state index uses palette entry 0.
                int stateIdx = blockEntry.getInt("state").orElse(0);
                CompoundTag blockNbt = blockEntry.contains("nbt") ? blockEntry.getCompound("nbt").orElse(null) : null;

                // States are resolved through the given block lookup, then turned back into id and
                // property strings for StructureBlockData.
                BlockState state = NbtUtils.readBlockState(blockLookup, palette.getCompound(stateIdx).orElseThrow());
                Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                Map<String, String> stateProps = new HashMap<>();
                state.getValues().forEach(prop -> stateProps.put(
                    prop.property().getName(), prop.value().toString()));

                // Missing pos values default to 0.
                blockList.add(new StructureBlockData(
                    pos.getIntOr(0, 0), pos.getIntOr(1, 0), pos.getIntOr(2, 0), blockId.toString(), stateProps, blockNbt));
            }

            // Missing size values default to 0.
            StructureData data = new StructureData(nbtName,
                new BlockPos(sizeList.getIntOr(0, 0), sizeList.getIntOr(1, 0), sizeList.getIntOr(2, 0)), blockList);
            // The JSON copy takes the .nbt file's name, replacing any JSON structure already saved
            // under it; the result is save's.
            return save(nbtName, data);
        } catch (IOException e) {
            CalvaDorMod.LOGGER.error("Failed to import NBT '{}'", nbtName, e);
            return false;
        }
    }

    private static void validateName(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Structure name cannot be empty");
        }
        // One file name, so that the file stays in its folder (on Windows "C:name" would not)
        if (name.contains("..") || name.contains("/") || name.contains("\\")
                || !Path.of(name).getFileName().toString().equals(name)) {
            // For example, castle passes, while ../castle, sub/castle and sub\castle all throw
            // here.
            throw new IllegalArgumentException("Invalid structure name: " + name);
        }
    }
}
