// Stand-in for Minecraft's ClientPlayNetworkHandler: the client's end of its connection to the server.
package net.minecraft;

public class class_634 {
    final class_310 client;
    class_3244 server;

    public class_634(class_310 client) {
        this.client = client;
    }

    public void method_2883(class_2817 packet) {
        if (server.client == this) {
            server.receive(packet);
        }
    }
}
