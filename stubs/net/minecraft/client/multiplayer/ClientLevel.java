// Stand-in for Minecraft's ClientLevel: the client's view of the same world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {

    public ClientLevel(Level world) {
        super(world, true);
    }
}
