// Stand-in for Minecraft's Player: held item, sneaking, game mode and level.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player extends Entity {
    private final Level level;
    private ItemStack mainHandItem;
    private boolean shiftKeyDown;
    private String gameMode = "creative";

    public Player(Level level, UUID uuid, Vec3 eyePosition, ItemStack mainHandItem) {
        super(uuid, eyePosition);
        this.level = level;
        this.mainHandItem = mainHandItem;
    }

    public Level level() { return level; }
    /**
     * Both hands share one stack here; Minecraft keeps a separate off-hand item.
     */
    public ItemStack getItemInHand(InteractionHand hand) { return mainHandItem; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { mainHandItem = stack; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public boolean isCreative() { return gameMode.equals("creative"); }
    public boolean isSpectator() { return gameMode.equals("spectator"); }
    public void setGameMode(String gameMode) { this.gameMode = gameMode; }
}
