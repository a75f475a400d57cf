package com.valroto.game;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音频播放
 *
 */
public final class MusicPlayer
    implements Runnable {

  private Player player;
  private String resourceName = null;
  private int loopCount = 0;

  private int volume = 70;

  private Thread playerThread;

  /**
   * realize and prefetch run on this thread, so play() returns without waiting for the media to
   * load. play() and stop() share its lock, so they wait for the load instead of closing or
   * replacing the player under it, and a thread they have since replaced or dropped does nothing.
   */
  public final synchronized void run() {
    if (player != null && Thread.currentThread() == playerThread) {
      try {
        player.realize();
        player.prefetch();
        player.setLoopCount(loopCount);

        VolumeControl volumeControl
            = (VolumeControl) player.getControl("VolumeControl");
        if (volumeControl != null) {
          volumeControl.setLevel(volume);
        }

        player.start();
      }
      catch (MediaException ex) {

      }

    }
  }

  public final synchronized void play(String resourceName, int loopCount) throws
      IOException, MediaException {
    // The same resource that is already playing is not restarted.
    if (this.resourceName != null && this.resourceName.equals(resourceName)
        && player != null && player.getState() == Player.STARTED) {
      unnamed.Debug.log("重复播放了");

      return;
    }

    // The MIME type comes from the extension, ignoring case: "/bgm.MID" gives audio/midi. A
    // missing or unknown extension leaves type null.
    int dot = resourceName.lastIndexOf('.');
    String type = null;
    if (dot >= 0) {
      String extension = resourceName.substring(dot + 1).toLowerCase();
      if (extension.equals("mpg") || extension.equals("avi")) {
        type = "video/mpeg";
      }
      else if (extension.equals("mid") || extension.equals("kar") || extension.equals("wof")) {
        type = "audio/midi";
      }
      else if (extension.equals("wav")) {
        type = "audio/x-wav";
      }
      else if (extension.equals("jts")) {
        type = "audio/x-tone-seq";
      }
      else if (extension.equals("txt")) {
        type = "audio/x-txt";
      }
      else if (extension.equals("amr")) {
        type = "audio/amr";
      }
      else if (extension.equals("awb")) {
        type = "audio/amr-wb";
      }
      else if (extension.equals("gif")) {
        type = "image/gif";
      }
      else {
        unnamed.Debug.log("不支持的格式");
      }
    }

    // The name is stored before the check, so a rejected call still replaces the previous name.
    this.resourceName = resourceName;
    if (this.resourceName == null || type == null) {
      throw new NullPointerException("文件名不对");
    }

    this.loopCount = loopCount;

    // The previous player is closed before the new one is created, so two players never exist
    // together.
    if (player != null) {
      player.close();
      player = null;
    }

    // A path without a leading '/' resolves relative to this class's package.
    this.player
        = Manager.createPlayer(this.getClass().getResourceAsStream(
        this.resourceName), type);

    playerThread = new Thread(this);
    playerThread.start();
  }

  public final synchronized void stopIfLooping() {
    // State 0 is CLOSED, so this only acts on a live player whose loop count is -1 (loop forever).
    if (player != null
        && loopCount == -1 && player.getState() > 0) {
      stop();
    }

  }

  public final synchronized void stop() {
    if (player != null) {
      if (player.getState() != Player.CLOSED) {
        player.close();
        player = null;
        System.gc();
      }
    }
    // Only the reference is dropped. The thread itself is not interrupted.
    playerThread = null;
  }

  public MusicPlayer() {
  }
}
