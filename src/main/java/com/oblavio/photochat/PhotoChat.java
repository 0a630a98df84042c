/*
 * Fabric mod entry point: on initialization it logs that the mod has loaded, then registers the
 * server-side packet handlers through NetworkHandler.
 */
package com.oblavio.photochat;

import com.oblavio.photochat.network.NetworkHandler;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoChat implements ModInitializer {
    public static final String MODID = "photochat";
    /**
     * Shared logger, named by the display name rather than by MODID.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("PhotoChat");

    @Override
    public void onInitialize() {
        LOGGER.info("PhotoChat mod loaded!");
        
        // Register server-side packet handlers
        NetworkHandler.registerServer();
    }
}
