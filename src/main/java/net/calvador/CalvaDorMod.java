/*
 * Common entry point that loads the config and sets up selection storage, structure I/O, network
 * packets and the hoe interaction callbacks. The config is loaded first, and packet types are
 * registered before the server receivers that handle them.
 */
package net.calvador;

import net.fabricmc.api.ModInitializer;
import net.calvador.config.ModConfig;
import net.calvador.item.HoeInteractionHandler;
import net.calvador.network.NetworkHandler;
import net.calvador.selection.SelectionManager;
import net.calvador.structure.StructureIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalvaDorMod implements ModInitializer {
    /**
     * Also used as the logger name and as the namespace of the client key category.
     */
    public static final String MOD_ID = "calvador";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ModConfig.initialize();
        SelectionManager.initialize();
        StructureIO.initialize();
        NetworkHandler.registerPackets();
        NetworkHandler.registerServerReceivers();
        HoeInteractionHandler.register();
    }
}
