// The stand-in game: one dedicated server and one client connected to it, driven by command lines.
package host;

import com.mojang.authlib.GameProfile;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_429;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public class Game implements Consumer<String> {
    public final MinecraftServer server;
    private final class_1937 world = new class_1937(false);
    private final class_310 client = new class_310();

    public Game(PrintStream log) {
        this.server = new MinecraftServer(log);
    }

    @Override
    public void accept(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    List.copyOf(server.players.values()).forEach(class_3222::tick);
                }
            }
            case "move" -> server.players.get(words[1]).moveTo(new class_2338(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])));
            case "reload" -> client.reloadResources(false);
            case "packs" -> {
                class_429 screen = new class_429(null, new class_315());
                screen.field_22787 = client;
                screen.refreshResourcePacks(client.method_1520());
            }
            case "respawn" -> respawn(words[1]);
            default -> server.log.println("Unknown command: " + line);
        }
    }

    private class_3222 newPlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return new class_3222(server, world, new GameProfile(id, name));
    }

    private void join(String name) {
        class_3222 player = newPlayer(name);
        class_634 connection = new class_634(client);
        class_3244 handler = new class_3244(server, player, connection);
        client.field_1724 = new class_746(connection, name);
        server.players.put(name, player);
        server.log.println(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.listeners.forEach(listener -> listener.onPlayReady(handler, null, server));
    }

    private void respawn(String name) {
        class_3222 oldPlayer = server.players.get(name);
        class_3222 player = newPlayer(name);
        player.field_13987 = oldPlayer.field_13987;
        player.field_13987.player = player;
        server.players.put(name, player);
        ServerPlayerEvents.COPY_FROM.listeners.forEach(listener -> listener.copyFromPlayer(oldPlayer, player, false));
    }
}
