/*
 * Answers the server's request on the ITEMS channel with a report of this client's setup: the
 * strings from client.method_1520().method_29206(), the id of every loaded mod, and a timestamp
 * with the player's name, sent back on SPAWN_ITEMS. The two marker strings between the sections
 * must match the ones the SPAWN_ITEMS receiver in EventModMain counts, or entries land in the
 * wrong list there.
 */
package net.velnoro;

import io.netty.buffer.Unpooled;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2540;
import net.minecraft.class_2817;

public class EventModClient implements ClientModInitializer {

  @Override
  public void onInitializeClient() {
    ClientPlayNetworking.registerGlobalReceiver(EventModMain.ITEMS, (client, handler, buf, responseSender) -> {

      // The work is handed to client.execute so that the client state read below is accessed on
      // the client thread and not on the networking thread that runs the receiver.
      client.execute(() -> {
        class_2540 newBuffer = new class_2540(Unpooled.buffer());

        List<String> ressouceList = new ArrayList<>(client.method_1520().method_29206());
        for (int u = 0; u < ressouceList.size(); u++) {
          newBuffer.method_10814(ressouceList.get(u));
        }

        // marker strings separate the resource pack, mod and time sections
        newBuffer.method_10814("fabric-data-api-v01");

        List<ModContainer> modList = new ArrayList<>(FabricLoader.getInstance().getAllMods());
        for (int i = 0; i < modList.size(); i++) {
          newBuffer.method_10814(modList.get(i).getMetadata().getId());
        }

        newBuffer.method_10814("fabric-generation-api-v01");
        // The last section is one string in the form "dd-MM-yyyy HH:mm:ss name"; the server keeps
        // it and starts its log line with it.
        newBuffer.method_10814(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Timestamp(System.currentTimeMillis())) + " " + client.field_1724.method_5477().getString());
        client.method_1562().method_2883(new class_2817(EventModMain.SPAWN_ITEMS, newBuffer));
      });
    });
  }

}
