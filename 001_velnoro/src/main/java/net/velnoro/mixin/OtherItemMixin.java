/*
 * Mixin on class_429 that sends the pack-only SPAWN_CUSTOM_ITEMS report at the end of
 * refreshResourcePacks, like ItemMixin. It takes the pack ids from the manager passed into that
 * method rather than from a client field, so the report lists the packs of the manager just
 * refreshed.
 */
package net.velnoro.mixin;

import io.netty.buffer.Unpooled;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.velnoro.EventModMain;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2817;
import net.minecraft.class_315;
import net.minecraft.class_3283;
import net.minecraft.class_429;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_429.class)
public abstract class OtherItemMixin extends class_437 {
    @Shadow @Final @Mutable
    private class_437 field_2501;
    @Shadow @Final @Mutable
    private class_315 field_2502;
    public OtherItemMixin(class_2561 title) {
        super(title);
    }
    @Inject(method = "refreshResourcePacks", at = @At("TAIL"))
    private void onRefreshResourcePacks(class_3283 resourcePackManager, CallbackInfo info) {
        // field_22787 comes from the class_437 superclass. Both it and its field_1724 must be
        // non-null before a packet can be sent through field_1724.field_3944.
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            class_2540 newBuffer = new class_2540(Unpooled.buffer());
            // The ids are copied into a list before being written, one string per pack, ahead of
            // the single marker.
            List<String> ressouceList = new ArrayList<>(resourcePackManager.method_29206());
            for (int u = 0; u < ressouceList.size(); u++) {
                newBuffer.method_10814(ressouceList.get(u));
            }
            newBuffer.method_10814("fabric-data-api-v01");
            // This uses the same dd-MM-yyyy HH:mm:ss timestamp and player name as the other
            // senders, and the server puts it in front of any log line.
            newBuffer.method_10814(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Timestamp(System.currentTimeMillis())) + " " + this.field_22787.field_1724.method_5477().getString());
            this.field_22787.field_1724.field_3944.method_2883(new class_2817(EventModMain.SPAWN_CUSTOM_ITEMS, newBuffer));
        }
    }
}
