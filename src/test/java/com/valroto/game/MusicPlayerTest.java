package com.valroto.game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * MusicPlayer takes the media type from the file's extension.
 */
public class MusicPlayerTest {

  private static Player playerOf(MusicPlayer music) throws Exception {
    Field f = MusicPlayer.class.getDeclaredField("player");
    f.setAccessible(true);
    return (Player) f.get(music);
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
}
