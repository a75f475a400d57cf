package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import com.valroto.game.BaseCanvas;

/**
 * 游戏主循环: the full-screen canvas the midlet shows, and the thread that runs the frames. Each
 * frame hands the screen the keys pressed since the last one, then paints it.
 */
public final class GameLoop extends Canvas implements Runnable {

  /** Time between two frames. */
  private static final int FRAME_MILLIS = 50;

  private static BaseCanvas screen;

  /** Key bits pressed since the last frame. */
  private int pendingKeys = 0;
  private boolean paused = false;

  public GameLoop(MIDlet midlet) {
    setFullScreenMode(true);
  }

  public static void setScreen(BaseCanvas screen) {
    GameLoop.screen = screen;
  }

  /**
   * Pausing stops the frames and the looping music; showing the canvas again resumes both.
   */
  public void setPaused(boolean paused) {
    this.paused = paused;
    if (paused) {
      BaseCanvas.soundPlayer.stopIfLooping();
    }
  }

  protected void showNotify() {
    if (paused) {
      setPaused(false);
      screen.playMusic("/bg.mid", -1);
    }
  }

  public void run() {
    while (true) {
      if (!paused && screen != null) {
        int keys;
        synchronized (this) {
          keys = pendingKeys;
          pendingKeys = 0;
          screen.handleKeys(keys);
        }
        repaint();
        serviceRepaints();
      }
      try {
        Thread.sleep(FRAME_MILLIS);
      }
      catch (InterruptedException ex) {
        return;
      }
    }
  }

  protected synchronized void paint(Graphics g) {
    if (screen != null) {
      screen.paintScreen(g);
    }
  }

  /**
   * Digit n is bit n; the game actions and the soft keys take the bits above the digits.
   */
  protected synchronized void keyPressed(int keyCode) {
    if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
      pendingKeys |= 1 << (keyCode - KEY_NUM0);
    }
    else if (keyCode == -6) {
      pendingKeys |= 32768;
    }
    else if (keyCode == -7) {
      pendingKeys |= 65536;
    }
    else {
      switch (getGameAction(keyCode)) {
        case UP:
          pendingKeys |= 1024;
          break;
        case DOWN:
          pendingKeys |= 2048;
          break;
        case LEFT:
          pendingKeys |= 4096;
          break;
        case RIGHT:
          pendingKeys |= 8192;
          break;
        case FIRE:
          pendingKeys |= 16384;
          break;
        default:
          break;
      }
    }
  }
}
