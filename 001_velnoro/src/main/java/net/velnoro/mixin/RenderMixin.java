/*
 * Mixin on class_3222, run at the end of each tick. It keeps a recorded block position and a count
 * of checks that found it unchanged, and passes EventModMain.itemName to field_13987's
 * method_14367 when the count or the unanswered flag from ItemAccessor calls for it. Both fields
 * belong to one player instance and start over on a new copy.
 */
package net.velnoro.mixin;

import com.mojang.authlib.GameProfile;

import net.velnoro.EventModMain;
import net.velnoro.access.ItemAccessor;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7428;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class RenderMixin extends class_1657 {
    @Shadow
    public class_3244 field_13987;
    @Shadow @Final @Mutable
    public MinecraftServer field_13995;
    private int sameBlockChecks = 0;
    private class_2338 lastBlockPos = null;
    public RenderMixin(class_1937 world, class_2338 pos, float yaw, GameProfile gameProfile, class_7428 publicKey) {
        super(world, pos, yaw, gameProfile, publicKey);
    }
    // Every 1200 ticks, counts how often the player is still on the same block and disconnects after ten checks,
    // or from 1200 ticks on when the client has not answered the join check
    @Inject(method = "tick", at = @At("TAIL"))
    private void tickMixin(CallbackInfo info) {
        // Example: at 20 ticks per second, a check runs once a minute, so ten unchanged checks
        // take about ten minutes. Nothing runs when field_6002.field_9236 or
        // field_13995.method_3724() is true.
        if (!this.field_6002.field_9236 && this.field_6012 % 1200 == 0 && !this.field_13995.method_3724()) {
            // The first check only records the position and counts nothing.
            if (this.lastBlockPos == null) {
                this.lastBlockPos = this.method_24515();
            } else if (this.lastBlockPos == this.method_24515()) {
                this.sameBlockChecks++;
            } else {
                this.sameBlockChecks = 0;
                this.lastBlockPos = this.method_24515();
            }
            // && binds before ||, so an unanswered player is acted on only from the gated tick at
            // 1200 onward, which gives the client one interval to reply. The count condition has
            // no such delay.
            if (this.sameBlockChecks >= 10 || this.field_6012 >= 1200 && ((ItemAccessor) this).isUnchecked()) {
                this.field_13987.method_14367(EventModMain.itemName);
            }
        }
    }
}
