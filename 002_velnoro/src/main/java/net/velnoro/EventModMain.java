/*
 * Runs the server side of a check of each joining client's mods and resource packs. On join the
 * server sends an empty packet on ITEMS, and the client answers on SPAWN_ITEMS. That receiver
 * compares the reported ids with allowlists read from config/event.txt. A mismatch appends a line
 * to playerlog.txt and passes itemName to handler.method_14367. A pass, or a missing or empty
 * allowlist, marks the player checked through ItemAccessor, and COPY_FROM carries that mark over
 * to the replacement player object.
 */
package net.velnoro;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.velnoro.access.ItemAccessor;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2658;
import net.minecraft.class_2960;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public class EventModMain implements ModInitializer {

  public static final class_2960 ITEMS = new class_2960("eventmod", "items");
  public static final class_2960 SPAWN_ITEMS = new class_2960("eventmod", "spawn_items");
  public static final class_2960 SPAWN_CUSTOM_ITEMS = new class_2960("eventmod", "spawn_custom_items");

  public static final class_1792 DEBUGGER = new class_1792(new class_1792.class_1793());
  public static final class_2561 itemName = class_2561.method_30163("I need a drill");

  @Override
  public void onInitialize() {
    ServerPlayNetworking.registerGlobalReceiver(SPAWN_ITEMS, (server, player, handler, buffer, sender) -> {
      List<String> modIdList = new ArrayList<>();
      List<String> ressourcePackIdList = new ArrayList<>();
      List<String> unmatchedList = new ArrayList<>();
      String time = "";

      int bufferCount = 0;

      // marker strings separate the resource pack, mod and time sections
      while (buffer.isReadable()) {
        String bufferString = buffer.method_19772();

        // Each marker moves parsing to the next section: 0 is packs, 1 is mods, 2 is the time. For
        // example, a, b, marker, fabric, x, marker, stamp gives packs [a, b], mods [fabric, x] and
        // time stamp. If more than one string follows the second marker, the last one wins.
        if (bufferString.equals("fabric-data-api-v01") || bufferString.equals("fabric-generation-api-v01")) {
          bufferCount++;
          continue;
        }

        if (bufferCount == 0) {
          ressourcePackIdList.add(bufferString);
        } else if (bufferCount == 1) {
          modIdList.add(bufferString);
        } else if (bufferCount == 2) {
          time = bufferString;
        }
      }

      List<String> allowedModList = new ArrayList<>();
      List<String> allowedRessourcePackIdList = new ArrayList<>();

      // Lines before the first empty line are allowed mod ids. The empty line and every line after
      // it are allowed packs, so "fabric", "x", "", "pack1" gives mods [fabric, x] and packs ["",
      // pack1]. If the file cannot be read, both lists stay empty and the player is marked checked
      // unconditionally.
      try (BufferedReader bufferedReader = new BufferedReader(new FileReader(FabricLoader.getInstance().getGameDir().resolve("config").resolve("event.txt").toFile()))) {
        String string;
        boolean modOrPack = false;
        while ((string = bufferedReader.readLine()) != null) {
          if (string.equals("")) {
            modOrPack = true;
          }
          if (modOrPack) {
            allowedRessourcePackIdList.add(string);
          } else {
            allowedModList.add(string);
          }
        }
      } catch (IOException ignored) {
      }

      if (!allowedModList.isEmpty() || !allowedRessourcePackIdList.isEmpty()) {
        for (int i = 0; i < modIdList.size(); i++) {
          // An empty mod allowlist means mods are not checked at all, so only packs can fail.
          if (!allowedModList.isEmpty() && !allowedModList.contains(modIdList.get(i))) {
            unmatchedList.add(modIdList.get(i));
          }
        }

        if (!allowedRessourcePackIdList.isEmpty()) {
          boolean firstPack = true;
          for (int i = 0; i < ressourcePackIdList.size(); i++) {
            if (!allowedRessourcePackIdList.contains(ressourcePackIdList.get(i))) {
              // Only the first unmatched pack carries the "ResourcePacks: " prefix. This marks
              // where the mod entries end in the logged list, for example [badmod, ResourcePacks:
              // p1, p2].
              if (firstPack) {
                unmatchedList.add("ResourcePacks: " + ressourcePackIdList.get(i));
                firstPack = false;
              } else {
                unmatchedList.add(ressourcePackIdList.get(i));
              }
            }
          }
        }

        if (!unmatchedList.isEmpty()) {
          // The file name is relative, so playerlog.txt is resolved against the server's working
          // directory. The line reads "time [unmatched...]".
          try (FileWriter playerLogFile = new FileWriter("playerlog.txt", true)) {
            time += " " + unmatchedList;
            playerLogFile.append(System.lineSeparator());
            playerLogFile.append(time);
          } catch (IOException ignored) {
          }
          handler.method_14367(itemName);
        } else {
          ((ItemAccessor) player).markChecked();
        }
      } else {
        ((ItemAccessor) player).markChecked();
      }

    });

    // This is a second reply format with a single marker: pack ids, then the time string. Every
    // line of event.txt, including mod ids and empty lines, counts as an allowed pack here. This
    // receiver never marks the player checked.
    ServerPlayNetworking.registerGlobalReceiver(SPAWN_CUSTOM_ITEMS, (server, player, handler, buffer, sender) -> {
      List<String> ressourcePackIdList = new ArrayList<>();
      List<String> unmatchedList = new ArrayList<>();
      String time = "";

      int bufferCount = 0;

      while (buffer.isReadable()) {
        String bufferString = buffer.method_19772();

        if (bufferString.equals("fabric-data-api-v01")) {
          bufferCount++;
          continue;
        }

        if (bufferCount == 0) {
          ressourcePackIdList.add(bufferString);
        } else if (bufferCount == 1) {
          time = bufferString;
        }
      }

      List<String> allowedRessourcePackIdList = new ArrayList<>();

      try (BufferedReader bufferedReader = new BufferedReader(new FileReader(FabricLoader.getInstance().getGameDir().resolve("config").resolve("event.txt").toFile()))) {
        String string;
        while ((string = bufferedReader.readLine()) != null) {
          allowedRessourcePackIdList.add(string);
        }
      } catch (IOException ignored) {
      }

      if (!allowedRessourcePackIdList.isEmpty()) {
        boolean firstPack = true;
        for (int i = 0; i < ressourcePackIdList.size(); i++) {
          if (!allowedRessourcePackIdList.contains(ressourcePackIdList.get(i))) {
            if (firstPack) {
              unmatchedList.add("RessourcePacks: " + ressourcePackIdList.get(i));
              firstPack = false;
            } else {
              unmatchedList.add(ressourcePackIdList.get(i));
            }
          }
        }

        if (!unmatchedList.isEmpty()) {
          try (FileWriter playerLogFile = new FileWriter("playerlog.txt", true)) {
            time += " " + unmatchedList;
            playerLogFile.append(System.lineSeparator());
            playerLogFile.append(time);
          } catch (IOException ignored) {
          }
          handler.method_14367(itemName);
        }
      }
    });

    // Registers DEBUGGER in the class_2378.field_11142 registry under the id missing:other.
    class_2378.method_10230(class_2378.field_11142, new class_2960("missing", "other"), DEBUGGER);

    ServerPlayConnectionEvents.JOIN.register((class_3244 handler, PacketSender packetSender, MinecraftServer minecraftServer) -> {
      // The empty payload on ITEMS is only a trigger; EventModClient answers it with the
      // SPAWN_ITEMS report.
      handler.method_14364(new class_2658(ITEMS, new class_2540(Unpooled.buffer())));
    });

    ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
      // The checked mark lives on the player object, so it is copied to the new object whenever
      // the server replaces the player; otherwise it would be lost.
      if (!((ItemAccessor)oldPlayer).isUnchecked()) {
        ((ItemAccessor)newPlayer).markChecked();
      }
    });
  }

  /**
   * Appends the given string to playerlog.txt on a new line with the same timestamp format as the
   * client. Write errors are ignored.
   */
  public static void test(String string) {
    try (FileWriter playerLogFile = new FileWriter("playerlog.txt", true)) {
      playerLogFile.append(System.lineSeparator());
      playerLogFile.append(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Timestamp(System.currentTimeMillis())) + " " + string);
    } catch (IOException ignored) {
    }
  }

}
