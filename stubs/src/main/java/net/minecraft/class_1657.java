// Stand-in for Minecraft's PlayerEntity: world, age in ticks, block position and name.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 {
    public class_1937 field_6002;
    public int field_6012;
    private final GameProfile profile;
    private class_2338 blockPos;

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile, class_7428 publicKey) {
        this.field_6002 = world;
        this.blockPos = pos;
        this.profile = profile;
    }

    /** Keeps the same BlockPos object while the player stays on one block. */
    public void moveTo(class_2338 pos) {
        if (!pos.equals(blockPos)) {
            blockPos = pos;
        }
    }

    public class_2338 method_24515() {
        return blockPos;
    }

    public class_2561 method_5477() {
        return class_2561.method_30163(profile.getName());
    }
}
