package com.valroto.game;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Level's rules, run on its tables while the game rests at the title. Each turn is driven the way
 * GameScreen paints a frame of play.
 */
public class LevelRulesTest {

  @Before
  public void atTheTitle() throws Exception {
    Game.title();
    if (GameScreen.playerSprite == null) {
      GameScreen.playerSprite = new SpriteAnimation(SpriteUtil.loadImage("player"), 40, 40);
      GameScreen.mummySprite = new SpriteAnimation(SpriteUtil.loadImage("mummy"), 40, 40);
    }
  }

  @After
  public void restingPieces() {
    frames();
    Level.finishTurn();
  }

  private static void load(int index, int firstX, int firstY, int secondX, int secondY)
      throws Exception {
    Level.levelIndex = index;
    Level.loadLevel();
    Level.firstX = firstX;
    Level.firstY = firstY;
    Level.secondX = secondX;
    Game.setSecondY(secondY);
  }

  /** Enough frames of play for a move and both chase steps. */
  private static void frames() {
    for (int i = 0; i < 20; i++) {
      Level.getSecondScreenX();
      Level.getSecondScreenY();
      Level.getFirstScreenX();
      Level.getFirstScreenY();
    }
  }

  @Test
  public void aWallBlocksOnlyInTheDirectionItIsSetFor() throws Exception {
    // level 1: (2,2) has walls above and below; (5,3) on its left and above
    load(0, 2, 2, 5, 3);
    assertTrue(Level.isBlocked(true, 0));
    assertTrue(Level.isBlocked(true, 2));
    assertFalse(Level.isBlocked(true, 1));
    assertFalse(Level.isBlocked(true, 3));
    assertTrue(Level.isBlocked(false, 3));
    assertFalse(Level.isBlocked(false, 2));
  }

  @Test
  public void everyWallBlocksFromBothSides() throws Exception {
    for (int level = 0; level < 15; level++) {
      for (int x = 0; x < 5; x++) {
        for (int y = 0; y < 6; y++) {
          load(level, x, y, x + 1, y);
          assertEquals("level " + (level + 1), Level.isBlocked(true, 1), Level.isBlocked(false, 3));
          load(level, y, x, y, x + 1);
          assertEquals("level " + (level + 1), Level.isBlocked(true, 2), Level.isBlocked(false, 0));
        }
      }
    }
  }

  @Test
  public void theBoardsEdgeBlocks() throws Exception {
    load(0, 0, 0, 5, 5);
    assertTrue(Level.isBlocked(true, 0));
    assertTrue(Level.isBlocked(true, 3));
    assertTrue(Level.isBlocked(false, 1));
    assertTrue(Level.isBlocked(false, 2));
  }

  @Test
  public void theMummyTakesTwoStepsAMoveHorizontalFirst() throws Exception {
    // from (0,5) it could go up or right: it goes right twice
    load(0, 2, 4, 0, 5);
    Level.startFirstMoveX(1);
    frames();
    assertEquals(2, Level.secondX);
    assertEquals(5, Game.secondY());
    // walled on both sides at (4,3) it goes up, then left again
    load(0, 2, 1, 4, 3);
    Level.startFirstMoveY(2);
    frames();
    assertEquals(3, Level.secondX);
    assertEquals(2, Game.secondY());
    // walled on its left and above at (5,3), both steps are spent turning
    load(0, 3, 2, 5, 3);
    Level.startFirstMoveX(1);
    frames();
    assertEquals(5, Level.secondX);
    assertEquals(3, Game.secondY());
    assertTrue(Level.isSettled());
  }

  @Test
  public void aCatchCostsOneLifeOnce() throws Exception {
    load(0, 2, 2, 2, 2);
    GameScreen.lives = 3;
    frames();
    assertEquals(1, Level.getPhase());
    assertEquals(2, GameScreen.lives);
  }

  @Test
  public void theGoalNeedsTheExitsDirection() throws Exception {
    // level 1's exit is right of (5,3); above (5,3) is a wall
    load(0, 5, 3, 0, 0);
    Level.isBlocked(true, 0);
    frames();
    assertEquals(0, Level.getPhase());
    Level.isBlocked(true, 1);
    frames();
    assertEquals(2, Level.getPhase());
    assertEquals(6, Level.firstX);
  }

  @Test
  public void onlyOddIndicesGiveALife() throws Exception {
    load(0, 5, 3, 0, 0);
    GameScreen.lives = 3;
    Level.isBlocked(true, 1);
    frames();
    assertEquals(2, Level.getPhase());
    assertEquals(3, GameScreen.lives);
    Level.finishTurn();
    load(1, 5, 5, 0, 0);
    Level.isBlocked(true, 2);
    frames();
    assertEquals(2, Level.getPhase());
    assertEquals(4, GameScreen.lives);
  }

  @Test
  public void theFifteenthLevelIsWon() throws Exception {
    load(14, 0, 5, 5, 0);
    Level.isBlocked(true, 2);
    frames();
    assertEquals(3, Level.getPhase());
  }
}
