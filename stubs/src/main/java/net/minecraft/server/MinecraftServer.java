// Stand-in for Minecraft's dedicated server: its players by name and its console.
package net.minecraft.server;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_3222;

public class MinecraftServer {
    public final Map<String, class_3222> players = new LinkedHashMap<>();
    public final PrintStream log;

    public MinecraftServer(PrintStream log) {
        this.log = log;
    }

    public void execute(Runnable task) {
        task.run();
    }

    public boolean method_3724() {
        return false;
    }
}
