/*
 * Keeps a flat string-to-string settings map that is persisted as pretty-printed JSON. initialize
 * must run before any getter can read values from disk. Every setter writes the whole map back
 * immediately. Getters parse the stored strings and fall back to built-in defaults when a key is
 * missing or malformed.
 */
package net.calvador.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.calvador.CalvaDorMod;

public class ModConfig {

    /**
     * The path is relative, so it resolves against the game's working directory.
     */
    private static final Path CONFIG_PATH = Path.of("config", "calvador", "config.json");
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>(){}.getType();
    /**
     * Every value is stored as a string, so numbers such as the colour are encoded as text and
     * parsed on read.
     */
    private static final Map<String, String> config = new ConcurrentHashMap<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String KEY_SELECTION_MODE = "selectionMode";
    private static final String DEFAULT_SELECTION_MODE = "area";

    private static final String KEY_SELECTION_COLOR = "selectionColor";
    private static final String DEFAULT_SELECTION_COLOR = "0,200,255";

    /**
     * A failure to create the directory is only logged, and loading still proceeds.
     */
    public static void initialize() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
        } catch (IOException e) {
            CalvaDorMod.LOGGER.error("Could not create config directory", e);
        }
        load();
    }

    public static void load() {
        // On first run the defaults are written out, so the user gets a file to edit.
        if (!Files.exists(CONFIG_PATH)) {
            setDefaults();
            save();
            return;
        }

        try {
            String content = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
            // Gson returns null for empty content, so nothing is merged; the getters then fall
            // back to their defaults.
            Map<String, String> loaded = GSON.fromJson(content, MAP_TYPE);
            if (loaded != null) {
                // Loaded entries are merged over the current map, so keys unknown to this class
                // are kept and written back on the next save.
                config.putAll(loaded);
            }
        } catch (Exception e) {
            CalvaDorMod.LOGGER.error("Failed to load config, using defaults", e);
            // putIfAbsent inside setDefaults keeps any values already in the map.
            setDefaults();
        }
    }

    public static void save() {
        try {
            Files.writeString(CONFIG_PATH, GSON.toJson(config), StandardCharsets.UTF_8);
        } catch (IOException e) {
            CalvaDorMod.LOGGER.error("Failed to save config", e);
        }
    }

    private static void setDefaults() {
        config.putIfAbsent(KEY_SELECTION_MODE, DEFAULT_SELECTION_MODE);
        config.putIfAbsent(KEY_SELECTION_COLOR, DEFAULT_SELECTION_COLOR);
    }

    public static SelectionMode getSelectionMode() {
        String mode = config.getOrDefault(KEY_SELECTION_MODE, DEFAULT_SELECTION_MODE);
        // Any stored value other than exactly "single", including typos, selects AREA.
        return "single".equals(mode) ? SelectionMode.SINGLE : SelectionMode.AREA;
    }

    public static void setSelectionMode(SelectionMode mode) {
        config.put(KEY_SELECTION_MODE, mode == SelectionMode.SINGLE ? "single" : "area");
        save();
    }

    public static int getSelectionColor() {
        String val = config.getOrDefault(KEY_SELECTION_COLOR, DEFAULT_SELECTION_COLOR);
        // Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric part
        // throws NumberFormatException; the catch below handles both.
        String[] parts = val.split(",");
        try {
            int r = Integer.parseInt(parts[0].trim());
            int g = Integer.parseInt(parts[1].trim());
            int b = Integer.parseInt(parts[2].trim());
            // Alpha is fixed at 0xA0. For example, "0,200,255" gives 0xA0 << 24 | 0x00 << 16 |
            // 0xC8 << 8 | 0xFF = 0xA000C8FF.
            return (0xA0 << 24) | (r << 16) | (g << 8) | b;
        } catch (Exception e) {
            // Default color 0,200,255 with the same alpha
            return 0xA000C8FF;
        }
    }

    public static void setSelectionColor(int r, int g, int b) {
        // Stored in the same comma-separated form that getSelectionColor parses.
        config.put(KEY_SELECTION_COLOR, r + "," + g + "," + b);
        save();
    }

    public static String getSelectionColorRaw() {
        return config.getOrDefault(KEY_SELECTION_COLOR, DEFAULT_SELECTION_COLOR);
    }

    public enum SelectionMode {
        AREA("area"),
        SINGLE("single");

        /**
         * These strings match the values stored under selectionMode.
         */
        public final String key;

        SelectionMode(String key) { this.key = key; }
    }
}
