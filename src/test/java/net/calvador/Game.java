package net.calvador;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.calvador.config.ModConfig;
import net.calvador.item.GhostBlockHandler;

/**
 * The host, started once for the test run with target/game as the game directory,
 * driven by the same commands a session feeds it.
 */
public final class Game {
    /**
     * Also serves as the started flag: null until the first start has read the config.
     */
    private static String configAtStart;

    /** The config file as the start wrote it. */
    public static synchronized String configAtStart() {
        start();
        return configAtStart;
    }

    /** Plays the commands and returns what the game showed meanwhile. */
    public static synchronized String run(String... commands) {
        start();
        PrintStream console = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Output is captured only while the commands run. The finally block restores the console
        // even if a command throws. The captured text is then echoed so the log still shows it.
        System.setOut(new PrintStream(shown, true, StandardCharsets.UTF_8));
        try {
            for (String command : commands) Main.run(command);
        } finally {
            System.setOut(console);
        }
        String text = shown.toString(StandardCharsets.UTF_8);
        console.print(text);
        return text;
    }

    /** Back to a creative player holding the hoe, in area mode with the default colour, nothing selected, loaded or open. */
    public static synchronized void reset() {
        start();
        // Any open screen is closed first so the commands below act in the world.
        if (Minecraft.getInstance().gui.screen() != null) Minecraft.getInstance().gui.setScreen(null);
        GhostBlockHandler.clearPlacement();
        ModConfig.setSelectionMode(ModConfig.SelectionMode.AREA);
        ModConfig.setSelectionColor(0, 200, 255);
        // A sneaking use on a block clears the selection. The stone gives that use something to
        // hit.
        run("gamemode creative", "hold wooden_hoe", "setblock 0 -64 0 stone", "look 0 -64 0 up", "sneak on", "use", "sneak off");
    }

    /** Builds a stone at x, 64, z, stairs east of it and a chest above those stairs one block south, selects just them and saves them under the name. */
    public static String saveStructure(String name, int x, int z) {
        // Corners x,64,z and x+1,65,z+1 make a 2x2x2 area. The first sneaking use clears any
        // earlier selection. The last one, looking at nothing, opens the library.
        return run("setblock " + x + " 64 " + z + " stone",
                "setblock " + (x + 1) + " 64 " + z + " oak_stairs[facing=east,half=top]",
                "setblock " + (x + 1) + " 65 " + (z + 1) + " chest {\"Items\":[{\"Slot\":0,\"id\":\"minecraft:diamond\",\"count\":3}]}",
                "look " + x + " 64 " + z + " up", "sneak on", "use", "sneak off", "use", "look " + (x + 1) + " 65 " + (z + 1) + " up", "use",
                "look none", "sneak on", "use", "sneak off", "press Save", "type " + name, "press Save");
    }

    public static Path file(String... path) {
        return Path.of("config", path);
    }

    private static void start() {
        // The start runs once per test run; later calls return at once.
        if (configAtStart != null) return;
        try {
            if (Files.exists(Path.of("config"))) {
                try (Stream<Path> old = Files.walk(Path.of("config"))) {
                    // Reverse order deletes files before their directories, since a directory only
                    // deletes once it is empty.
                    old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            Main.start();
            configAtStart = Files.readString(file("calvador", "config.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
