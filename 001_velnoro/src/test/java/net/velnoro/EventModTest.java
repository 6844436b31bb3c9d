package net.velnoro;

import static host.boot.InGame.assertLog;
import static host.boot.InGame.folder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import host.boot.InGame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.velnoro.access.ItemAccessor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class EventModTest {
    private static final String MODS = "\"mods\": [\"minecraft\", \"java\", \"fabricloader\", \"eventmod\"";
    private static final String ALLOWED = "{" + MODS + ", \"xray\", \"cheats\"], \"resourcepacks\": [\"vanilla\"]}";
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    private Game play(String... lines) {
        Game game = new Game(new PrintStream(console, true));
        List.of(lines).forEach(game);
        return game;
    }

    private List<String> console() {
        return console.toString().lines().toList();
    }

    @Test
    void joinWithModsAndPacksOffTheListsIsRefusedAndLogged() throws Exception {
        folder("event.json", "{" + MODS + "], \"resourcepacks\": [\"vanilla\"]}", "glass.zip", "wool.zip");
        play("join Alex");
        assertEquals(List.of("Alex joined the game", "Alex lost connection: I am Tim"), console());
        assertLog("Alex [cheats, xray, ResourcePacks: file/glass.zip, file/wool.zip]");
        folder("event.json", "{\"resourcepacks\": [\"vanilla\"]}", "glass.zip");
        play("join Bob");
        assertLog("Bob [ResourcePacks: file/glass.zip]");
    }

    @Test
    void joinStaysWhenAllIsListedOrNoModsAreListed() throws Exception {
        for (String config : new String[] {"{" + MODS + ", \"xray\", \"cheats\"], \"resourcepacks\": [\"vanilla\", \"file/glass.zip\"]}", "{\"resourcepacks\": [\"vanilla\", \"file/glass.zip\"]}", null}) {
            folder("event.json", config, "glass.zip");
            assertTrue(play("join Alex").server.players.containsKey("Alex"), config);
            assertFalse(Files.exists(Path.of("playerlog.txt")), config);
        }
    }

    private void packAddedAfterJoinIsRefused(String command) throws Exception {
        folder("event.json", ALLOWED);
        Game game = play("join Alex");
        Files.createFile(Path.of("resourcepacks", "glass.zip"));
        game.accept(command);
        assertEquals(List.of("Alex joined the game", "Alex lost connection: I am Mark"), console());
        assertLog("Alex [RessourcePacks: file/glass.zip]");
    }

    @Test
    void reloadWithAPackOffTheListIsRefused() throws Exception {
        packAddedAfterJoinIsRefused("reload");
        folder("event.json", "{" + MODS + ", \"xray\", \"cheats\"], \"resourcepacks\": []}", "glass.zip");
        assertTrue(play("join Bob", "reload").server.players.containsKey("Bob"));
    }

    @Test
    void optionsScreenWithAPackOffTheListIsRefused() throws Exception {
        packAddedAfterJoinIsRefused("packs");
    }

    @Test
    void playerOnOneBlockForTenChecksIsDisconnected() throws Exception {
        folder("event.json", ALLOWED);
        Game game = play("join Alex", "tick 12000");
        assertTrue(game.server.players.containsKey("Alex"));
        game.accept("tick 1200");
        assertEquals("Alex lost connection: I need a drill", console().get(1));
        game.accept("join Bob");
        List.of("tick 6000", "move Bob 1 2 3", "tick 7200").forEach(game);
        assertTrue(game.server.players.containsKey("Bob"));
    }

    @Test
    void itemIsRegistered() {
        assertSame(EventModMain.DEBUGGER, class_2378.field_11142.get(new class_2960("missing", "other")));
    }

    @Test
    void respawnKeepsTheMarkOfAnAnsweredJoinCheckAndAPlayerWithoutIsDisconnected() throws Exception {
        folder("event.json", ALLOWED);
        Game game = play("join Alex");
        class_3222 alex = game.server.players.get("Alex");
        var answer = ClientPlayNetworking.RECEIVERS.remove(EventModMain.ITEMS);
        game.accept("join Bob");
        ClientPlayNetworking.RECEIVERS.put(EventModMain.ITEMS, answer);
        List.of("respawn Alex", "respawn Bob", "tick 1200").forEach(game);
        assertNotSame(alex, game.server.players.get("Alex"));
        assertFalse(((ItemAccessor) game.server.players.get("Alex")).isUnchecked());
        assertEquals(List.of("Alex joined the game", "Bob joined the game", "Bob lost connection: I need a drill"), console());
    }

    @Test
    void testAppendsATimestampedLine() throws Exception {
        folder("event.json", null);
        EventModMain.test("first");
        EventModMain.test("second");
        assertLog("first", "second");
    }
}
