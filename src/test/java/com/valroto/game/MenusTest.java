/*
 * Drives the opening and the title menu through the one running game, by way of Game's key presses
 * and field reads. Each test starts from the title at rest on item 0, which Game.title restores
 * whatever the last test left.
 */
package com.valroto.game;

import static com.valroto.game.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.GameConfig;

/**
 * The opening and the title menu, played through the running game.
 */
public class MenusTest {

  @Test
  public void startsIntoTheTitleByItself() throws Exception {
    title();
    assertEquals(TITLE, state());
  }

  @Test
  public void arrowsMoveThroughTheSevenItemsAndWrap() throws Exception {
    title();
    // The seven items are indices 0 to 6, so up from 0 wraps to 6 and down from 6 wraps to 0.
    press(ARROW_UP);
    assertEquals(6, get("menuIndex"));
    press(ARROW_DOWN);
    assertEquals(0, get("menuIndex"));
    for (int i = 0; i < 6; i++) {
      press(ARROW_DOWN);
    }
    assertEquals(6, get("menuIndex"));
    press(ARROW_DOWN);
    assertEquals(0, get("menuIndex"));
  }

  @Test
  public void helpPagesThroughALongTextAndGoesBack() throws Exception {
    String help = GameConfig.getInstance().getHelpText();
    // Thirty extra lines make the text longer than the help box, so there is something to page
    // through.
    StringBuffer longHelp = new StringBuffer(help);
    for (int i = 0; i < 30; i++) {
      longHelp.append("\n").append(i);
    }
    GameConfig.getInstance().setHelpText(longHelp.toString());
    try {
      title();
      choose(HELP_ITEM);
      assertEquals(HELP, state());
      MenuWidget menu = (MenuWidget) get("menu");
      assertFalse(menu.canGoBack());
      assertTrue(menu.canGoForward());
      // In help, UP moves the first shown line forward, so going back becomes possible, and DOWN
      // moves it back to the start.
      press(UP);
      assertTrue(menu.canGoBack());
      press(DOWN);
      assertFalse(menu.canGoBack());
      press(SOFT_RIGHT);
      assertEquals(TITLE, state());
    }
    finally {
      // Every test shares the one configuration, so the original text is put back even when an
      // assertion fails.
      GameConfig.getInstance().setHelpText(help);
    }
  }

  @Test
  public void aboutShowsItsTextWhole() throws Exception {
    title();
    choose(ABOUT_ITEM);
    assertEquals(ABOUT, state());
    MenuWidget menu = (MenuWidget) get("menu");
    assertFalse(menu.canGoForward());
    press(UP);
    assertFalse(menu.canGoBack());
    press(SOFT_RIGHT);
    assertEquals(TITLE, state());
  }

  @Test
  public void soundYesTurnsMusicOnAndNoTurnsItOff() throws Exception {
    title();
    choose(SOUND_ITEM);
    assertEquals(SOUND, state());
    press(SOFT_LEFT);
    assertEquals(TITLE, state());
    assertEquals(Boolean.TRUE, get("soundEnabled"));
    choose(SOUND_ITEM);
    press(SOFT_RIGHT);
    assertEquals(TITLE, state());
    assertEquals(Boolean.FALSE, get("soundEnabled"));
  }

  @Test
  public void subViewLeadsThroughTheIntroAndTheOpeningBackToTheTitle() throws Exception {
    title();
    choose(SUB_VIEW_ITEM);
    assertEquals(Boolean.TRUE, get("subView"));
    press(SOFT_LEFT);
    assertEquals(INTRO, state());
    assertEquals(Boolean.FALSE, get("subView"));
    // FIRE leaves the intro for the splash (110). Then 40 frames of 50 ms, about 2 s, pass before
    // its end (111), and 10 more before the title.
    press(FIRE);
    assertEquals(110, state());
    await(() -> state() == 111);
    await(() -> state() == TITLE);
  }

  @Test
  public void pausingTheMidletStopsTheFramesUntilItIsShownAgain() throws Exception {
    title();
    MIDletBridge.getMIDletAccess().pauseApp();
    Thread.sleep(200);
    // keyDown is used instead of press because press waits for a frame, and no frame runs while
    // paused. The bit stays pending, and the first frame after startApp applies it, moving the
    // menu to item 1.
    Game.keyDown(ARROW_DOWN);
    Thread.sleep(300);
    assertEquals(0, get("menuIndex"));
    MIDletBridge.getMIDletAccess().startApp();
    await(() -> (Integer) get("menuIndex") == 1);
  }
}
