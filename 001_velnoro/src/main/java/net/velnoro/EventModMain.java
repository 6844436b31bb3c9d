/*
 * Runs the server side of a mod and resource pack check. When a player joins, the server sends an
 * empty ITEMS packet. The client's SPAWN_ITEMS reply marks that player as answered, is split into
 * sections by marker strings, and is compared with allow lists that are read from event.json on
 * every reply. Ids outside a non-empty list are appended to playerlog.txt with the client's
 * timestamp, and the handler is given itemCustomName. SPAWN_CUSTOM_ITEMS does the same for
 * resource packs alone. COPY_FROM carries the answered state over to a copied player.
 */
package net.velnoro;

import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import io.netty.buffer.Unpooled;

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
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2658;
import net.minecraft.class_2960;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EventModMain implements ModInitializer {
    /**
     * These channel ids are shared with the client code: ITEMS goes from server to client, and the
     * other two go from client to server.
     */
    public static final class_2960 ITEMS = new class_2960("eventmod", "items");
    public static final class_2960 SPAWN_ITEMS = new class_2960("eventmod", "spawn_items");
    public static final class_2960 SPAWN_CUSTOM_ITEMS = new class_2960("eventmod", "spawn_custom_items");
    /**
     * Registered under missing:other during onInitialize.
     */
    public static final class_1792 DEBUGGER = new class_1792(new class_1792.class_1793());
    /**
     * These texts are passed to a handler's method_14367: itemName by RenderMixin, customItemName
     * after a failed pack-only check, and itemCustomName after a failed full check.
     */
    public static final class_2561 itemName = class_2561.method_30163("I need a drill");
    public static final class_2561 customItemName = class_2561.method_30163("I am Mark");
    public static final class_2561 itemCustomName = class_2561.method_30163("I am Tim");
    private static final Logger LOGGER = LogManager.getLogger("Event");

    @Override
    public void onInitialize() {
        ServerPlayNetworking.registerGlobalReceiver(SPAWN_ITEMS, (server, player, handler, buffer, sender) -> {
            ((ItemAccessor) player).markChecked();
            List<String> modIdList = new ArrayList<>();
            List<String> ressourcePackIdList = new ArrayList<>();
            List<String> unmatchedList = new ArrayList<>();
            String time = "";
            // bufferCount counts the markers seen: 0 means pack ids, 1 means mod ids and 2 means
            // the timestamp entry. Strings after a third marker are dropped, and after the second
            // marker the last string wins.
            int bufferCount = 0;
            // Marker strings separate resource packs, mod ids and the timestamp entry
            while (buffer.isReadable()) {
                String bufferString = buffer.method_19772();
                if (bufferString.equals("fabric-data-api-v01") || bufferString.equals("fabric-generation-api-v01")) {
                    bufferCount++;
                } else {
                    if (bufferCount == 0) {
                        ressourcePackIdList.add(bufferString);
                    } else if (bufferCount == 1) {
                        modIdList.add(bufferString);
                    } else if (bufferCount == 2) {
                        time = bufferString;
                    }
                }
            }
            List<String> allowedModList = new ArrayList<>();
            List<String> allowedRessourcePackIdList = new ArrayList<>();
            // The config is read again on every reply, so edits take effect at once. A missing or
            // malformed file leaves both lists empty, which skips every check below. Example:
            // {"mods":["a","b"],"resourcepacks":["vanilla"]}.
            try (FileReader configReader = new FileReader(FabricLoader.getInstance().getConfigDir().toString() + "/event.json")) {
                JsonObject jsonObject = JsonParser.parseReader(configReader).getAsJsonObject();
                // getAsJsonArray returns null for an absent key, so leaving out "mods" leaves mods
                // unrestricted and logs a warning.
                if (jsonObject != null && jsonObject.getAsJsonArray("mods") != null) {
                    for (int u = 0; u < jsonObject.getAsJsonArray("mods").size(); u++) {
                        allowedModList.add(jsonObject.getAsJsonArray("mods").get(u).getAsString());
                    }
                } else {
                    LOGGER.warn("No mods are restricted");
                }
                if (jsonObject != null && jsonObject.getAsJsonArray("resourcepacks") != null) {
                    for (int u = 0; u < jsonObject.getAsJsonArray("resourcepacks").size(); u++) {
                        allowedRessourcePackIdList.add(jsonObject.getAsJsonArray("resourcepacks").get(u).getAsString());
                    }
                } else {
                    LOGGER.warn("No resourcepacks are restricted");
                }
            } catch (JsonIOException | JsonSyntaxException | IllegalStateException | IOException e) {
                LOGGER.warn("Could not read event.json: " + e);
            }
            // Each list applies only when it is non-empty. Example: with allowed mods [a, b],
            // client mods [a, c] and no pack list, unmatchedList becomes [c].
            if (!allowedModList.isEmpty() || !allowedRessourcePackIdList.isEmpty()) {
                for (int i = 0; i < modIdList.size(); i++) {
                    if (!allowedModList.isEmpty() && !allowedModList.contains(modIdList.get(i))) {
                        unmatchedList.add(modIdList.get(i));
                    }
                }
                if (!allowedRessourcePackIdList.isEmpty()) {
                    // Only the first rejected pack gets the prefix, and mods come first, so a
                    // logged list reads like [c, ResourcePacks: x, y].
                    boolean isFirst = true;
                    for (int i = 0; i < ressourcePackIdList.size(); i++) {
                        if (!allowedRessourcePackIdList.contains(ressourcePackIdList.get(i))) {
                            if (isFirst) {
                                unmatchedList.add("ResourcePacks: " + ressourcePackIdList.get(i));
                                isFirst = false;
                            } else {
                                unmatchedList.add(ressourcePackIdList.get(i));
                            }
                        }
                    }
                }
                if (!unmatchedList.isEmpty()) {
                    // The log line is the client-supplied timestamp and name, followed by the
                    // list's toString form. Write errors are swallowed, so the step below still
                    // runs.
                    time = time + " " + unmatchedList;
                    try (FileWriter playerLogFile = new FileWriter("playerlog.txt", true)) {
                        playerLogFile.append(System.lineSeparator());
                        playerLogFile.append(time);
                    } catch (IOException ignored) {
                    }
                    // This call is queued with server.execute, whereas the pack-only handler below
                    // calls method_14367 directly.
                    server.execute(() -> handler.method_14367(itemCustomName));
                }
            }
        });
        // Handles the pack-only report sent by the client mixins after a resource reload. It never
        // touches the answered flag and ignores the "mods" key.
        ServerPlayNetworking.registerGlobalReceiver(SPAWN_CUSTOM_ITEMS, (server, player, handler, buffer, sender) -> {
            List<String> ressourcePackIdList = new ArrayList<>();
            List<String> unmatchedList = new ArrayList<>();
            String time = "";
            // With a single marker, strings before it are pack ids, and each string after it
            // overwrites time, so the last one is kept.
            int bufferCount = 0;
            // A single marker separates resource packs from the timestamp entry
            while (buffer.isReadable()) {
                String bufferString = buffer.method_19772();
                if (bufferString.equals("fabric-data-api-v01")) {
                    bufferCount++;
                } else {
                    if (bufferCount == 0) {
                        ressourcePackIdList.add(bufferString);
                    } else if (bufferCount == 1) {
                        time = bufferString;
                    }
                }
            }
            List<String> allowedRessourcePackIdList = new ArrayList<>();
            try (FileReader configReader = new FileReader(FabricLoader.getInstance().getConfigDir().toString() + "/event.json")) {
                JsonObject jsonObject = JsonParser.parseReader(configReader).getAsJsonObject();
                if (jsonObject != null && jsonObject.getAsJsonArray("resourcepacks") != null) {
                    for (int u = 0; u < jsonObject.getAsJsonArray("resourcepacks").size(); u++) {
                        allowedRessourcePackIdList.add(jsonObject.getAsJsonArray("resourcepacks").get(u).getAsString());
                    }
                }
            } catch (JsonIOException | JsonSyntaxException | IllegalStateException | IOException e) {
                LOGGER.warn("Could not read event.json: " + e);
            }
            // Without a "resourcepacks" list nothing is checked or logged, even when event.json
            // lists mods.
            if (!allowedRessourcePackIdList.isEmpty()) {
                boolean isFirst = true;
                for (int i = 0; i < ressourcePackIdList.size(); i++) {
                    if (!allowedRessourcePackIdList.contains(ressourcePackIdList.get(i))) {
                        if (isFirst) {
                            // Lines from this path carry the "RessourcePacks: " prefix, so
                            // searches in playerlog.txt need both spellings.
                            unmatchedList.add("RessourcePacks: " + ressourcePackIdList.get(i));
                            isFirst = false;
                        } else {
                            unmatchedList.add(ressourcePackIdList.get(i));
                        }
                    }
                }
                if (!unmatchedList.isEmpty()) {
                    try (FileWriter playerLogFile = new FileWriter("playerlog.txt", true)) {
                        time = time + " " + unmatchedList;
                        playerLogFile.append(System.lineSeparator());
                        playerLogFile.append(time);
                    } catch (IOException ignored) {
                    }
                    handler.method_14367(customItemName);
                }
            }
        });
        class_2378.method_10230(class_2378.field_11142, new class_2960("missing", "other"), DEBUGGER);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Every joining player gets an empty ITEMS packet, which EventModClient answers. Until
            // a reply arrives, the player's flag stays unanswered for RenderMixin to act on.
            handler.method_14364(new class_2658(ITEMS, new class_2540(Unpooled.buffer())));
        });
        // A copied player object starts unanswered, so an answered state is carried forward.
        // Without this step, a copy would trip RenderMixin's check.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            if (!((ItemAccessor) oldPlayer).isUnchecked()) {
                ((ItemAccessor) newPlayer).markChecked();
            }
        });
    }
    /**
     * Appends a line separator, then the current server time and the given text, to playerlog.txt
     * in the working directory. Write errors are ignored.
     */
    public static void test(String string) {
        try (FileWriter playerLogFile = new FileWriter("playerlog.txt", true)) {
            playerLogFile.append(System.lineSeparator());
            playerLogFile.append(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Timestamp(System.currentTimeMillis())) + " " + string);
        } catch (IOException ignored) {
        }
    }
}
