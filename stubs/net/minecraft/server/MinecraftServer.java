// Stand-in for Minecraft's MinecraftServer: runs tasks at once and logs what they throw.
package net.minecraft.server;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.RegistryAccess;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");

    public void execute(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.error("Error executing task", e);
        }
    }

    public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }
}
