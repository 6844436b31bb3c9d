/*
 * Adds the answered flag to class_3222 through ItemAccessor. The flag is true on every new
 * instance and only markChecked clears it, so a copied player depends on COPY_FROM to be marked
 * again.
 */
package net.velnoro.mixin;

import com.mojang.authlib.GameProfile;

import net.velnoro.access.ItemAccessor;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_7428;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_3222.class)
public abstract class ItemStackMixin extends class_1657 implements ItemAccessor {
    /**
     * No method sets this back to true.
     */
    @Unique
    private boolean unchecked = true;
    public ItemStackMixin(class_1937 world, class_2338 pos, float yaw, GameProfile gameProfile, class_7428 publicKey) {
        super(world, pos, yaw, gameProfile, publicKey);
    }
    @Override
    public void markChecked() {
        this.unchecked = false;
    }
    @Override
    public boolean isUnchecked() {
        return this.unchecked;
    }
}
