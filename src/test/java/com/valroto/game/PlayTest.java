/*
 * Plays the maze through the running game, from new game and continue on the title to the end
 * screens. Saves are written through SaveData before a test, and Level's static fields are set
 * directly to put the player or the mummy where a rule can be tested.
 */
package com.valroto.game;

import static com.valroto.game.Game.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The maze as it is played, from the title's new game and continue to the end screens.
 */
public class PlayTest {

  /** Stores a game as the game itself saves one, for continue to load. */
  private static void saved(int stage, int lives) throws Exception {
    // The midlet must already be running, with its in-memory record store, before a save is
    // written.
    title();
    SaveData data = SaveData.getInstance();
    data.setStage(stage);
    data.setLives(lives);
    data.save();
  }

  @Test
  public void newGameStartsTheFirstLevelWithThreeLives() throws Exception {
    // A save that is not the first stage with three lives, so the checks show that new game
    // overwrites it.
    saved(4, 1);
    title();
    choose(NEW_GAME);
    // The level screen (7) comes before play (8), so the level and lives are checked while it
    // shows.
    await(() -> state() == LEVEL);
    assertEquals(0, Level.levelIndex);
    assertEquals(3, GameScreen.lives);
    await(() -> state() == PLAY);
    SaveData.getInstance().load();
    assertEquals(0, SaveData.getInstance().getStage());
    assertEquals(3, SaveData.getInstance().getLives());
  }

  @Test
  public void continuePlaysTheSavedStageWithTheSavedLives() throws Exception {
    saved(5, 2);
    // These values differ from the stored 5 and 2, so passing shows that continue reads the stored
    // save.
    SaveData.getInstance().setStage(0);
    SaveData.getInstance().setLives(3);
    play(CONTINUE);
    assertEquals(5, Level.levelIndex);
    assertEquals(2, GameScreen.lives);
  }

  @Test
  public void aWallOnlyTurnsThePlayerAndAnOpenSideMovesIt() throws Exception {
    play(NEW_GAME);
    // level 1 starts the player at (2,2) with walls above and below it
    press(UP);
    assertEquals(2, Level.firstY);
    assertTrue(Level.isSettled());
    // An open side sets firstX to 3 at once, while the move and the mummy's chase run until the
    // level is settled again.
    press(RIGHT);
    assertEquals(3, Level.firstX);
    assertFalse(Level.isSettled());
    await(() -> Level.isSettled());
    assertEquals(3, Level.firstX);
    assertEquals(2, Level.firstY);
  }

  @Test
  public void aCatchCostsALifeAndRestartsTheLevel() throws Exception {
    play(NEW_GAME);
    press(RIGHT);
    await(() -> Level.isSettled());
    // Moving the mummy onto the player's cell forces a catch: 3 lives become 2, and the level
    // restarts with the player back at x 2.
    Level.secondX = Level.firstX;
    setSecondY(Level.firstY);
    await(() -> Level.getPhase() == 1);
    assertTrue(Level.isPlayerHidden());
    assertEquals(2, GameScreen.lives);
    await(() -> state() == LEVEL);
    assertEquals(2, Level.firstX);
    SaveData.getInstance().load();
    assertEquals(2, SaveData.getInstance().getLives());
  }

  @Test
  public void theLastCatchEndsTheGameAndAFreshOneFollows() throws Exception {
    // With one life left, the catch ends the game, and FIRE on the end screen leaves a fresh save
    // of stage 0 with three lives.
    saved(3, 1);
    play(CONTINUE);
    Level.secondX = Level.firstX;
    setSecondY(Level.firstY);
    await(() -> state() == END);
    assertEquals(0, GameScreen.lives);
    press(FIRE);
    assertEquals(TITLE, state());
    SaveData.getInstance().load();
    assertEquals(0, SaveData.getInstance().getStage());
    assertEquals(3, SaveData.getInstance().getLives());
  }

  @Test
  public void escapingSavesAndLeadsToTheNextLevel() throws Exception {
    // Stage index 1 is odd, so escaping it adds a life, taking 3 to 4, and saves the next stage,
    // 2.
    saved(1, 3);
    play(CONTINUE);
    // the second level's exit is below (5,5)
    Level.firstX = 5;
    Level.firstY = 5;
    press(DOWN);
    await(() -> Level.getPhase() == 2);
    assertEquals(4, GameScreen.lives);
    await(() -> state() == END);
    SaveData.getInstance().load();
    assertEquals(2, SaveData.getInstance().getStage());
    assertEquals(4, SaveData.getInstance().getLives());
    press(FIRE);
    await(() -> state() == PLAY);
    assertEquals(2, Level.levelIndex);
    assertEquals(4, GameScreen.lives);
    // the mummy waits for the player's first move
    Thread.sleep(500);
    assertEquals(0, Level.secondX);
    assertTrue(Level.isSettled());
  }

  @Test
  public void clearingTheLastLevelWinsAndLeadsToTheTitle() throws Exception {
    // Index 14 is the fifteenth and last level, so escaping it gives phase 3, the win, and FIRE
    // then leads to the title instead of another level.
    saved(14, 3);
    play(CONTINUE);
    assertEquals(14, Level.levelIndex);
    Level.firstX = 0;
    Level.firstY = 5;
    press(DOWN);
    await(() -> state() == END);
    assertEquals(3, Level.getPhase());
    press(FIRE);
    assertEquals(TITLE, state());
  }

  @Test
  public void thePauseMenuResumesAndVisitsSoundHelpAndQuit() throws Exception {
    play(NEW_GAME);
    press(SOFT_LEFT);
    assertTrue(paused());
    // FIRE on the first pause option resumes. Each later DOWN moves one option on, to sound, then
    // help, then quit, because coming back from a page keeps the game paused on the option chosen.
    press(FIRE);
    assertFalse(paused());
    press(SOFT_LEFT);
    press(DOWN);
    press(FIRE);
    assertEquals(SOUND, state());
    press(SOFT_RIGHT);
    assertEquals(PLAY, state());
    assertTrue(paused());
    press(DOWN);
    press(FIRE);
    assertEquals(HELP, state());
    press(SOFT_RIGHT);
    assertEquals(PLAY, state());
    press(DOWN);
    press(FIRE);
    assertEquals(Boolean.TRUE, get("confirmVisible"));
    // No closes the quit question and stays paused. FIRE reopens it, and yes goes to the title,
    // unpaused.
    press(SOFT_RIGHT);
    assertEquals(Boolean.FALSE, get("confirmVisible"));
    assertTrue(paused());
    press(FIRE);
    press(SOFT_LEFT);
    assertEquals(TITLE, state());
    assertFalse(paused());
  }

  @Test
  public void aSpriteIsCutAtTheCellSizeItIsGiven() throws Exception {
    title();
    // 20 px cells, three to a row: cell 10, where an animation starts, is column 1 of row 3
    Image sheet = Image.createImage(60, 80);
    Graphics g = sheet.getGraphics();
    g.setColor(0xFF0000);
    g.fillRect(20, 60, 20, 20);
    Image screen = Image.createImage(20, 20);
    new SpriteAnimation(sheet, 20, 20).draw(screen.getGraphics());
    int[] rgb = new int[400];
    screen.getRGB(rgb, 0, 20, 0, 0, 20, 20);
    assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
    assertEquals(0xFF0000, rgb[399] & 0xFFFFFF);
  }
}
