// Stand-in for Blaze3D's RenderSystem: the stand-in host draws with AWT, so these calls do nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableBlend() {
    }
}
