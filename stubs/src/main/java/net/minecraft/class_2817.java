// Stand-in for Minecraft's custom payload packet, client to server.
package net.minecraft;

public class class_2817 {
    final class_2960 channel;
    final class_2540 data;

    public class_2817(class_2960 channel, class_2540 data) {
        this.channel = channel;
        this.data = data.sent();
    }
}
