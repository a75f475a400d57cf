package com.valroto.game;

import javax.microedition.lcdui.Graphics;

import unnamed.GameConfig;
import unnamed.Resources;

/**
 * 屏幕基类: what every screen shares, painted and fed keys by unnamed.GameLoop. It also runs the
 * plain opening that leads to the title: splash (state 110), its end (state 111) and the intro.
 */
public abstract class BaseCanvas {

  /** Soft key labels by code: 0 menu, 1 ok, 2 back, 3 yes, 4 no. */
  private static final String[] SOFT_KEY_LABELS = {
      "菜单", "确定", "返回", "是", "否"};

  /** Frames the splash stays up unless a key is pressed. */
  private static final int SPLASH_FRAMES = 40;
  /** Frames the splash's end stays up. */
  private static final int SPLASH_END_FRAMES = 10;

  public static MusicPlayer soundPlayer = new MusicPlayer();

  protected int width = GameConfig.getInstance().getCellWidth();
  protected int height = GameConfig.getInstance().getCellHeight();
  protected MenuWidget menu;
  protected boolean subView = false;
  protected boolean confirmVisible = false;
  protected boolean soundEnabled = GameConfig.getInstance().isSoundEnabled();

  /** Frames the current part of the opening has run. */
  private int splashTicks = 0;

  public abstract void paintScreen(Graphics g);

  public abstract void handleKeys(int keys);

  public abstract void setStateByte(byte state);

  /**
   * True when the keys share any bit with the mask.
   */
  protected final boolean keyMatches(int keys, int mask) {
    return (keys & mask) != 0;
  }

  /**
   * Plays only while sound is on. A file the device can't play leaves the game silent.
   */
  public final void playMusic(String name, int loops) {
    if (soundEnabled) {
      try {
        soundPlayer.play(name, loops);
      }
      catch (Exception ex) {
        unnamed.Debug.log("音乐无法播放 " + ex);
      }
    }
  }

  /**
   * Draws the soft key labels bottom-left and bottom-right; -1 leaves that side empty.
   */
  protected final void paintSoftKeys(Graphics g, byte left, byte right) {
    g.setFont(Resources.font);
    g.setColor(0xFFFFFF);
    if (left >= 0) {
      g.drawString(SOFT_KEY_LABELS[left], 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (right >= 0) {
      g.drawString(SOFT_KEY_LABELS[right], width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  protected final void exitGame() {
    GameMidlet.quit();
  }

  private void paintPage(Graphics g, String text) {
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    if (text != null) {
      g.setFont(Resources.font);
      g.setColor(0xFFFFFF);
      g.drawString(text, width >> 1, height >> 1, Graphics.BOTTOM | Graphics.HCENTER);
    }
  }

  protected final void paintSplash(Graphics g) {
    paintPage(g, null);
  }

  /**
   * A key, or the end of the splash's time, moves on to the splash's end.
   */
  protected final void handleSplashKey(int keys) {
    if (keys != 0 || ++splashTicks >= SPLASH_FRAMES) {
      splashTicks = 0;
      setStateByte((byte) 111);
    }
  }

  /**
   * True once the splash's end has shown for its time.
   */
  protected final boolean updateSplash(Graphics g) {
    paintPage(g, "载入中…");
    return ++splashTicks >= SPLASH_END_FRAMES;
  }

  /**
   * Lets the opening run again from its start. The saved game is not touched.
   */
  protected final void resetGame() {
    splashTicks = 0;
  }

  protected final void paintIntro(Graphics g) {
    paintPage(g, null);
  }

  /**
   * Any key leaves the intro for the splash.
   */
  protected final void handleIntroKey(int keys) {
    if (keys != 0) {
      setStateByte((byte) 110);
    }
  }

  protected final void paintSubView(Graphics g) {
    paintPage(g, null);
    paintSoftKeys(g, (byte) 1, (byte) 2);
  }

  /**
   * The pause menu's quit question.
   */
  protected final void paintConfirm(Graphics g) {
    paintPage(g, "退出游戏？");
    paintSoftKeys(g, (byte) 3, (byte) 4);
  }
}
