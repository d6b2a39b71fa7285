// Stand-in for Minecraft's Window: only its GUI scale.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int guiScale;

    public Window(int guiScale) { this.guiScale = guiScale; }

    public int getGuiScale() { return guiScale; }
}
