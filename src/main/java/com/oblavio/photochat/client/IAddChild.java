/*
 * Client-only interface whose single public method takes a class_364 child and returns a
 * class_364.
 */
package com.oblavio.photochat.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_364;

@Environment(EnvType.CLIENT)
public interface IAddChild {
    class_364 publicAddDrawableChild(class_364 child);
}
