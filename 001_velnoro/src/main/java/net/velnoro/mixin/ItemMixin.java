/*
 * Client mixin that reports the enabled resource pack ids on SPAWN_CUSTOM_ITEMS at the end of
 * reloadResources. It uses the pack-only layout that EventModMain's second receiver parses: pack
 * ids, one marker, then timestamp and player name.
 */
package net.velnoro.mixin;

import io.netty.buffer.Unpooled;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.velnoro.EventModMain;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2540;
import net.minecraft.class_2817;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class ItemMixin {
    @Shadow @Final @Mutable
    private class_3283 field_1715;
    @Shadow
    @Nullable
    public class_746 field_1724;
    @Inject(method = "Lnet/minecraft/client/MinecraftClient;reloadResources(Z)Ljava/util/concurrent/CompletableFuture;", at = @At("TAIL"))
    private void onReloadResources(boolean force, CallbackInfoReturnable<CompletableFuture<Void>> info) {
        // When field_1724 is null there is no player to send through, so no packet is built.
        if (this.field_1724 != null) {
            class_2540 newBuffer = new class_2540(Unpooled.buffer());
            // The pack ids are copied from field_1715.method_29206 into a list, and each one is
            // written as a separate string.
            List<String> ressouceList = new ArrayList<>(field_1715.method_29206());
            for (int u = 0; u < ressouceList.size(); u++) {
                newBuffer.method_10814(ressouceList.get(u));
            }
            // This is the same marker string as the full report, but only one is written, so the
            // server reads every string after it as the timestamp entry.
            newBuffer.method_10814("fabric-data-api-v01");
            newBuffer.method_10814(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Timestamp(System.currentTimeMillis())) + " " + field_1724.method_5477().getString());
            // The packet goes out through field_1724.field_3944, the same send path EventModClient
            // reaches through its handler.
            field_1724.field_3944.method_2883(new class_2817(EventModMain.SPAWN_CUSTOM_ITEMS, newBuffer));
        }
    }
}
