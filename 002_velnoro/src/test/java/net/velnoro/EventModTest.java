package net.velnoro;

import static host.boot.InGame.assertLog;
import static host.boot.InGame.folder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import host.Game;
import host.boot.InGame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.velnoro.access.ItemAccessor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class EventModTest {
  private static final String MODS = "minecraft\njava\nfabricloader\neventmod\ncheats\n";
  private final ByteArrayOutputStream console = new ByteArrayOutputStream();

  private Game play(String... lines) {
    Game game = new Game(new PrintStream(console, true));
    List.of(lines).forEach(game);
    return game;
  }

  private boolean marked(Game game, String name) {
    return !((ItemAccessor) game.server.players.get(name)).isUnchecked();
  }

  @Test
  void joinWithAModAndAPackOffTheListIsRefusedAndLogged() throws Exception {
    folder("event.txt", MODS + "\nvanilla\n", "glass.zip");
    play("join Alex");
    assertEquals(List.of("Alex joined the game", "Alex lost connection: I need a drill"), console.toString().lines().toList());
    assertLog("Alex [xray, ResourcePacks: file/glass.zip]");
    folder("event.txt", "\nvanilla\n", "glass.zip");
    play("join Bob");
    assertLog("Bob [ResourcePacks: file/glass.zip]");
  }

  @Test
  void joinThatPassesOrHasNoListMarksThePlayer() throws Exception {
    for (String config : new String[] {MODS + "xray\n\nvanilla\nfile/glass.zip\n", null}) {
      folder("event.txt", config, "glass.zip");
      assertTrue(marked(play("join Alex"), "Alex"), config);
      assertFalse(Files.exists(Path.of("playerlog.txt")), config);
    }
  }

  @Test
  void reloadAndOptionsScreenRefuseAPackOffTheList() throws Exception {
    for (String command : new String[] {"reload", "packs"}) {
      folder("event.txt", MODS + "xray\nfile/glass.zip\n\nvanilla\n");
      Game game = play("join Alex");
      Files.createFile(Path.of("resourcepacks", "glass.zip"));
      Files.createFile(Path.of("resourcepacks", "wool.zip"));
      game.accept(command);
      assertEquals("Alex lost connection: I need a drill", console.toString().lines().reduce((first, last) -> last).get(), command);
      assertLog("Alex [RessourcePacks: file/wool.zip]");
    }
  }

  @Test
  void respawnKeepsTheMarkOfAPassedJoinOnlyAndAPlayerWithoutIsDisconnected() throws Exception {
    folder("event.txt", null);
    Game game = play("join Alex", "respawn Alex");
    assertTrue(marked(game, "Alex"));
    class_3222 never = new class_3222(game.server, new class_1937(false), new GameProfile(null, "Bob"));
    class_3222 respawned = new class_3222(game.server, new class_1937(false), new GameProfile(null, "Bob"));
    ServerPlayerEvents.COPY_FROM.listeners.forEach(listener -> listener.copyFromPlayer(never, respawned, false));
    assertTrue(((ItemAccessor) respawned).isUnchecked());
    var answer = ClientPlayNetworking.RECEIVERS.remove(EventModMain.ITEMS);
    game.accept("join Bob");
    ClientPlayNetworking.RECEIVERS.put(EventModMain.ITEMS, answer);
    game.accept("tick 1200");
    assertEquals(List.of("Alex joined the game", "Bob joined the game", "Bob lost connection: I need a drill"), console.toString().lines().toList());
  }

  @Test
  void playerOnOneBlockIsDisconnected() throws Exception {
    folder("event.txt", null);
    Game game = play("join Alex", "tick 12000");
    assertTrue(game.server.players.containsKey("Alex"));
    game.accept("tick 1200");
    assertEquals(List.of("Alex joined the game", "Alex lost connection: I need a drill"), console.toString().lines().toList());
  }

  @Test
  void itemIsRegisteredAndTestAppendsATimestampedLine() throws Exception {
    assertSame(EventModMain.DEBUGGER, class_2378.field_11142.get(new class_2960("missing", "other")));
    folder("event.txt", null);
    EventModMain.test("first");
    assertLog("first");
  }
}
