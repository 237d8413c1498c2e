// Stand-in for Minecraft's client: the open screen, the level, the player and where the crosshair points.
package net.minecraft.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * This is always the player here, whereas the game can put the camera on another entity, such
     * as when spectating.
     */
    public Entity getCameraEntity() { return player; }

    public void execute(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.error("Error executing task", e);
        }
    }
}
