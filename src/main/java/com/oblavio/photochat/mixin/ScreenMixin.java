package com.oblavio.photochat.mixin;

import com.oblavio.photochat.client.IAddChild;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_364;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for the protected screen method {@code method_37063} (add drawable child),
 * exposed through the {@link IAddChild} interface.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public abstract class ScreenMixin implements IAddChild {

    /**
     * The invoker lets code outside the screen class reach this protected method through
     * IAddChild; the string must name the target method exactly.
     */
    @Invoker("method_37063")
    @Override
    public abstract class_364 publicAddDrawableChild(class_364 element);
}
