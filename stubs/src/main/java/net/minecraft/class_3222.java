// Stand-in for Minecraft's ServerPlayerEntity.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    public final MinecraftServer field_13995;

    public class_3222(MinecraftServer server, class_1937 world, GameProfile profile) {
        super(world, new class_2338(0, 64, 0), 0, profile, null);
        this.field_13995 = server;
    }

    /**
     * Only bumps a counter, unlike the game's full player tick.
     */
    public void tick() {
        this.field_6012++;
    }
}
