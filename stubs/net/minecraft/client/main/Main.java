// Stand-in for the game's start: loads the mods as Fabric Loader does, makes one integrated game
// (world, server, player) and plays the commands read from standard input, one a line.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.JsonOps;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Main {
    private static final Minecraft MC = Minecraft.getInstance();
    private static ModMenuApi modMenu;
    private static ServerLevel serverLevel;
    private static ServerPlayer serverPlayer;

    public static void main(String[] args) throws IOException {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) run(line);
    }

    /** Loads the mods' entrypoints, then makes the world, the server and the player. */
    public static void start() throws IOException {
        List<JsonObject> entrypoints = new ArrayList<>();
        Enumeration<URL> mods = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (var reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                entrypoints.add(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints"));
            }
        }
        for (JsonObject e : entrypoints) for (Object o : create(e, "main")) ((ModInitializer) o).onInitialize();
        for (JsonObject e : entrypoints) for (Object o : create(e, "client")) ((ClientModInitializer) o).onInitializeClient();
        // Each modmenu entrypoint overwrites the previous one, so only one mod's settings screen
        // can be reached, whereas Mod Menu keeps a factory for each mod.
        for (JsonObject e : entrypoints) for (Object o : create(e, "modmenu")) modMenu = (ModMenuApi) o;

        serverLevel = new ServerLevel(new MinecraftServer());
        UUID uuid = UUID.randomUUID();
        Vec3 eyes = new Vec3(0.5, 65.62, 0.5);
        ItemStack hoe = new ItemStack(Items.WOODEN_HOE);
        serverPlayer = new ServerPlayer(serverLevel, uuid, eyes, hoe);
        MC.level = new ClientLevel(serverLevel);
        MC.player = new LocalPlayer(MC.level, uuid, eyes, hoe);
        MC.hitResult = new HitResult(HitResult.Type.MISS);
    }

    private static List<Object> create(JsonObject entrypoints, String name) {
        List<Object> created = new ArrayList<>();
        if (entrypoints == null || !entrypoints.has(name)) return created;
        for (JsonElement className : entrypoints.getAsJsonArray(name)) {
            try {
                // Only plain class-name strings work here; an entrypoint object with a value and
                // an adapter, or a Class::member reference, both of which Fabric Loader accepts,
                // throws instead.
                created.add(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create entrypoint " + className, e);
            }
        }
        return created;
    }

    /** Plays one command, then one client tick, then delivers the network queues until both are empty. */
    public static void run(String line) {
        line = (line.contains("#") ? line.substring(0, line.indexOf('#')) : line).strip();
        if (line.isEmpty()) return;
        System.out.println("> " + line);
        try {
            command(line.split(" ", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "");
        } catch (RuntimeException e) {
            System.out.println("error: " + e);
        }
        // Exactly one client tick follows each nonblank line, including an unknown command, a
        // failed one or one refused for lack of a screen, whereas the game ticks twenty times a
        // second whether or not input arrives.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(MC);
        while (PayloadTypeRegistry.serverboundPlay().deliver(new ServerPlayNetworking.Context(serverPlayer))
                | PayloadTypeRegistry.clientboundPlay().deliver(new ClientPlayNetworking.Context(MC, MC.player))) {
        }
    }

    private static void command(String name, String arg) {
        String[] a = arg.split(" ");
        Screen screen = MC.gui.screen();
        if (screen == null && List.of("click", "press", "type", "esc").contains(name)) {
            System.out.println("no screen");
            return;
        }
        switch (name) {
            case "setblock" -> setBlock(a, arg);
            case "blocks" -> serverLevel.blocks().forEach((pos, state) -> {
                BlockEntity be = serverLevel.getBlockEntity(pos);
                TagValueOutput data = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);
                if (be != null) be.saveWithId(data);
                System.out.println(pos.toShortString() + " " + state + (be != null ? " " + data.buildResult() : ""));
            });
            case "look" -> MC.hitResult = arg.equals("none") ? new HitResult(HitResult.Type.MISS)
                    : new BlockHitResult(pos(a), Direction.valueOf(a[3].toUpperCase(Locale.ROOT)));
            case "use" -> use();
            case "sneak" -> forBoth(p -> p.setShiftKeyDown(arg.equals("on")));
            case "gamemode" -> forBoth(p -> p.setGameMode(arg));
            case "hold" -> forBoth(p -> p.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(arg.equals("wooden_hoe") ? Items.WOODEN_HOE : Items.AIR)));
            // The letter's char code is used as the key code, which matches GLFW only for
            // uppercase letters: "F" gives 70, KEY_F, while "f" gives 102 and does not press
            // KEY_F.
            case "key" -> KeyMapping.click(arg.equals("F6") ? InputConstants.KEY_F6 : arg.charAt(0));
            case "screen" -> printScreen(screen);
            case "click" -> screen.mouseClicked(new MouseButtonEvent(Double.parseDouble(a[0]), Double.parseDouble(a[1]), 0), false);
            case "press" -> {
                Button button = screen.children().stream().filter(w -> w instanceof Button && w.getMessage().getString().startsWith(arg))
                        .map(w -> (Button) w).findFirst().orElseThrow(() -> new IllegalArgumentException("No button " + arg));
                screen.mouseClicked(new MouseButtonEvent(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0, 0), false);
            }
            case "type" -> {
                AbstractWidget box = screen.getFocused() instanceof EditBox ? screen.getFocused()
                        : screen.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
                ((EditBox) box).setValue(arg);
            }
            case "esc" -> screen.onClose();
            case "modmenu" -> MC.gui.setScreen(modMenu.getModConfigScreenFactory().create(screen));
            case "render" -> render();
            default -> System.out.println("unknown command: " + name);
        }
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
    }

    private static void forBoth(Consumer<Player> change) {
        change.accept(MC.player);
        change.accept(serverPlayer);
    }

    // setblock X Y Z ID[prop=value,...] [{json}]
    private static void setBlock(String[] a, String arg) {
        String id = a[3].contains("[") ? a[3].substring(0, a[3].indexOf('[')) : a[3];
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
        BlockState state = block.defaultBlockState();
        if (a[3].contains("[")) {
            for (String pair : a[3].substring(a[3].indexOf('[') + 1, a[3].length() - 1).split(",")) {
                String[] kv = pair.split("=");
                state = withValue(state, block.getStateDefinition().getProperty(kv[0]), kv[1]);
            }
        }
        BlockPos pos = pos(a);
        serverLevel.setBlock(pos, state, Block.UPDATE_ALL);
        int json = arg.indexOf('{');
        if (json >= 0 && serverLevel.getBlockEntity(pos) != null) {
            // Block entity data is written as JSON and converted to NBT, whereas the game's
            // setblock command parses SNBT.
            CompoundTag tag = (CompoundTag) JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, JsonParser.parseString(arg.substring(json)));
            serverLevel.getBlockEntity(pos).loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, serverLevel.registryAccess(), tag));
        }
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow(() -> new IllegalArgumentException("Bad value " + value)));
    }

    // At a block: the block use on the client, then on the server where the client succeeded (after FAIL the
    // server hears nothing); where the client passed, or at the sky: the item use the same way.
    private static void use() {
        if (MC.hitResult instanceof BlockHitResult hit) {
            InteractionResult result = UseBlockCallback.EVENT.invoker().interact(MC.player, MC.level, InteractionHand.MAIN_HAND, hit);
            if (result == InteractionResult.SUCCESS) UseBlockCallback.EVENT.invoker().interact(serverPlayer, serverLevel, InteractionHand.MAIN_HAND, hit);
            if (result != InteractionResult.PASS) return;
        }
        if (UseItemCallback.EVENT.invoker().interact(MC.player, MC.level, InteractionHand.MAIN_HAND) != InteractionResult.PASS) {
            UseItemCallback.EVENT.invoker().interact(serverPlayer, serverLevel, InteractionHand.MAIN_HAND);
        }
    }

    private static void printScreen(Screen screen) {
        if (screen == null) {
            System.out.println("no screen");
            return;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0);
        System.out.println("screen " + screen.getClass().getSimpleName());
        graphics.drawn.forEach(System.out::println);
    }

    // One frame: each outline at its world position (the pose is relative to the camera, as in the game)
    private static void render() {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderContext(new PoseStack(), collector));
        Vec3 camera = MC.gameRenderer.getMainCamera().position();
        for (SubmitNodeCollector.Outline o : collector.outlines) {
            System.out.printf(Locale.ROOT, "outline at %s %s %s size %s %s %s colour #%08X%n",
                    number(o.at().x() + camera.x() + o.shape().minX()), number(o.at().y() + camera.y() + o.shape().minY()),
                    number(o.at().z() + camera.z() + o.shape().minZ()), number(o.shape().maxX() - o.shape().minX()),
                    number(o.shape().maxY() - o.shape().minY()), number(o.shape().maxZ() - o.shape().minZ()), o.color());
        }
    }

    private static String number(double value) {
        double rounded = Math.round(value * 1000) / 1000.0;
        return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
    }
}
