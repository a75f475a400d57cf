package com.valroto.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.app.Headless;

import unnamed.GameLoop;

/**
 * Test helper: starts GameMidlet once in MicroEmulator's headless runner, as the game is run,
 * presses keys on the canvas it shows and reads the screen's state.
 */
final class Game {

  static final int SOFT_LEFT = -6;
  static final int SOFT_RIGHT = -7;
  static final int ARROW_UP = -1;
  static final int ARROW_DOWN = -2;
  static final int UP = '2';
  static final int DOWN = '8';
  static final int LEFT = '4';
  static final int RIGHT = '6';
  static final int FIRE = '5';

  static final int TITLE = 2;
  static final int ABOUT = 3;
  static final int HELP = 4;
  static final int SOUND = 5;
  static final int LEVEL = 7;
  static final int PLAY = 8;
  static final int END = 21;
  static final int INTRO = 109;

  /** Title menu positions. */
  static final int NEW_GAME = 0;
  static final int CONTINUE = 1;
  static final int SOUND_ITEM = 3;
  static final int HELP_ITEM = 4;
  static final int ABOUT_ITEM = 5;
  static final int SUB_VIEW_ITEM = 6;

  interface Condition {
    boolean holds() throws Exception;
  }

  static GameScreen screen;
  private static GameLoop loop;

  private Game() {
  }

  /** Starts the game once, then leaves whatever it shows for the title menu, at rest. */
  static synchronized void title() throws Exception {
    if (screen == null) {
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--device",
          "org/microemu/device/large/device.xml", "com.valroto.game.GameMidlet"});
      Field screenField = field(GameLoop.class, "screen");
      await(() -> screenField.get(null) != null);
      screen = (GameScreen) screenField.get(null);
      loop = (GameLoop) field(GameMidlet.class, "gameCanvas").get(null);
    }
    long end = System.currentTimeMillis() + 30000;
    while (!titleAtRest()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("no way back to the title from state " + state());
      }
      switch (state()) {
        case TITLE:
          if ((Boolean) get("subView")) {
            press(SOFT_RIGHT);
          }
          break;
        case ABOUT:
        case HELP:
        case SOUND:
          press(SOFT_RIGHT);
          break;
        case PLAY:
          if (!paused()) {
            press(SOFT_LEFT);
          }
          else if ((Boolean) get("confirmVisible")) {
            press(SOFT_LEFT);
          }
          else if ((Integer) get("selectedOption") != 3) {
            press(UP);
          }
          else {
            press(FIRE);
          }
          break;
        case END:
        case INTRO:
          press(FIRE);
          break;
        default:
          break;
      }
      Thread.sleep(50);
    }
    while ((Integer) get("menuIndex") != 0) {
      press(UP);
    }
  }

  /** Reads the title under the frames' lock, so that no frame is half way through setting it. */
  private static boolean titleAtRest() throws Exception {
    synchronized (loop) {
      return state() == TITLE && (Integer) get("menuSlideY") == 0 && !(Boolean) get("subView");
    }
  }

  /** Presses a key on the game's canvas. */
  static void keyDown(int keyCode) throws Exception {
    Method m = GameLoop.class.getDeclaredMethod("keyPressed", new Class[] {int.class});
    m.setAccessible(true);
    m.invoke(loop, new Object[] {new Integer(keyCode)});
  }

  /** Presses a key on the game's canvas and waits until a frame has handled it. */
  static void press(int keyCode) throws Exception {
    keyDown(keyCode);
    Field pending = field(GameLoop.class, "pendingKeys");
    await(() -> (Integer) pending.get(loop) == 0);
    synchronized (loop) {
      // the frame that took the keys has handled them
    }
  }

  /** Moves the title menu from the first item to this position and selects it. */
  static void choose(int position) throws Exception {
    for (int i = 0; i < position; i++) {
      press(DOWN);
    }
    press(FIRE);
  }

  /** Starts a level from the title through new game or continue, and waits for play. */
  static void play(int position) throws Exception {
    title();
    choose(position);
    await(() -> state() == PLAY && Level.isSettled());
  }

  static void await(Condition condition) throws Exception {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out in state " + state());
      }
      Thread.sleep(5);
    }
  }

  static int state() throws Exception {
    return ((Short) get("state")).intValue();
  }

  static boolean paused() throws Exception {
    return ((Boolean) get("paused")).booleanValue();
  }

  static Object get(String name) throws Exception {
    try {
      return field(GameScreen.class, name).get(screen);
    }
    catch (NoSuchFieldException ex) {
      return field(BaseCanvas.class, name).get(screen);
    }
  }

  /** Level keeps the mummy's row private. */
  static int secondY() throws Exception {
    return field(Level.class, "secondY").getInt(null);
  }

  static void setSecondY(int y) throws Exception {
    field(Level.class, "secondY").setInt(null, y);
  }

  static Field field(Class type, String name) throws Exception {
    Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }
}
