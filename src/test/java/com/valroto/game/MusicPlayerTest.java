package com.valroto.game;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * MusicPlayer takes the media type from the file's extension, and loads on a thread of its own.
 */
public class MusicPlayerTest {

  private static Player playerOf(MusicPlayer music) throws Exception {
    return (Player) Game.field(MusicPlayer.class, "player").get(music);
  }

  @Test
  public void aMidiExtensionInAnyCaseGivesAMidiPlayer() throws Exception {
    Game.title();
    MusicPlayer music = new MusicPlayer();
    music.play("/tune.MID", -1);
    // MicroEmulator makes a player for audio/midi, and none for a type it has no player for
    assertNotNull(playerOf(music));
    music.stop();
  }

  @Test
  public void anUnknownOrMissingExtensionIsRefused() throws Exception {
    Game.title();
    MusicPlayer music = new MusicPlayer();
    String[] names = {"/bg.xyz", "/bg"};
    for (int i = 0; i < names.length; i++) {
      try {
        music.play(names[i], 1);
        fail(names[i]);
      }
      catch (NullPointerException expected) {
        assertNull(playerOf(music));
      }
    }
  }

  @Test
  public void aStopDuringTheLoadWaitsForIt() throws Exception {
    MusicPlayer music = new MusicPlayer();
    Thread stopper = new Thread(music::stop);
    Vector calls = new Vector();
    // a device's player whose realize() is still running when the game stops the music
    Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
        new Class[] {Player.class}, (proxy, method, args) -> {
          calls.add(method.getName());
          if (method.getName().equals("realize")) {
            stopper.start();
            while (stopper.isAlive() && stopper.getState() != Thread.State.BLOCKED) {
              Thread.yield();
            }
          }
          return method.getName().equals("getState") ? new Integer(Player.STARTED) : null;
        });
    Game.field(MusicPlayer.class, "player").set(music, player);
    Game.field(MusicPlayer.class, "playerThread").set(music, Thread.currentThread());
    music.run();
    stopper.join();
    assertEquals(Arrays.asList(new String[] {"realize", "prefetch", "setLoopCount", "getControl",
        "start", "getState", "close"}), calls);
    assertNull(playerOf(music));
  }
}
