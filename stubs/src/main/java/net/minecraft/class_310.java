// Stand-in for Minecraft's MinecraftClient.
package net.minecraft;

import java.util.concurrent.CompletableFuture;

public class class_310 {
    private final class_3283 field_1715 = new class_3283();
    public class_746 field_1724;

    public class_3283 method_1520() {
        return field_1715;
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    public void execute(Runnable task) {
        task.run();
    }

    /**
     * Reloads nothing and returns an already completed future, unlike the game.
     */
    public CompletableFuture<Void> reloadResources(boolean force) {
        return CompletableFuture.completedFuture(null);
    }
}
