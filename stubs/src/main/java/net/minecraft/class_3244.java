// Stand-in for Minecraft's ServerPlayNetworkHandler: the server's end of one player's connection.
package net.minecraft;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3244 {
    final MinecraftServer server;
    public class_3222 player;
    class_634 client;

    public class_3244(MinecraftServer server, class_3222 player, class_634 client) {
        this.server = server;
        this.player = player;
        this.client = client;
        player.field_13987 = this;
        client.server = this;
    }

    /**
     * Delivers the payload to the client's receiver within this call, with no connection in
     * between; payloads on unregistered channels are dropped silently.
     */
    public void method_14364(class_2658 packet) {
        if (client != null) {
            var receiver = ClientPlayNetworking.RECEIVERS.get(packet.channel);
            if (receiver != null) {
                receiver.receive(client.client, client, packet.data, null);
            }
        }
    }

    void receive(class_2817 packet) {
        var receiver = ServerPlayNetworking.RECEIVERS.get(packet.channel);
        if (receiver != null) {
            receiver.receive(server, player, this, packet.data, null);
        }
    }

    public void method_14367(class_2561 reason) {
        if (client != null) {
            String name = player.method_5477().getString();
            server.players.remove(name);
            if (client.client.method_1562() == client) {
                client.client.field_1724 = null;
            }
            client = null;
            server.log.println(name + " lost connection: " + reason.getString());
        }
    }
}
