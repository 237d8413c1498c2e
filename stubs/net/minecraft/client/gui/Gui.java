// Stand-in for Minecraft's Gui: holds the open screen and lays it out at the window's size.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;

    private Screen screen;

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(WIDTH, HEIGHT);
    }

    public Screen screen() { return screen; }
}
