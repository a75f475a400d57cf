/*
 * Draws one cell of a grid-shaped sprite sheet, chosen from a short frame sequence for the current
 * direction. A set*Animation call copies that direction's cell list, restarts at its first entry
 * and sets how many advanceFrame calls are left. Each advanceFrame steps one entry forward while
 * the remaining count, after decrementing, is still above zero, and after that the frame stays
 * where it is. draw turns the current cell number into a row and column of the sheet and draws it
 * at the position from setPosition.
 */
package com.valroto.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//渲染精灵动画
public final class SpriteAnimation {

  /**
   * Cell numbers on the sheet, counted row by row. Each direction's sequence ends on its first
   * cell again.
   */
  private int[] leftFrames = {
      15, 16, 17, 18, 19, 15};

  private int[] rightFrames = {
      5, 6, 7, 8, 9, 5};

  private int[] upFrames = {
      0, 1, 2, 3, 4, 0};

  private int[] downFrames = {
      10, 11, 12, 13, 14, 10};

  /**
   * Used at construction so draw has a frame, cell 10, before any direction is chosen.
   */
  private int[] singleFrame = {
      10};

  private int framesLeft = 0;
  private int frameWidth = 0;
  private int frameHeight = 0;
  private Image sheet = null;
  private int columns = 0;
  private int drawX = 0;
  private int drawY = 0;
  private int frameIndex = 0;
  private int[] frameSequence;

  public SpriteAnimation(Image spriteSheet, int width, int height) {
    sheet = spriteSheet;
    frameWidth = width;
    frameHeight = height;
    // For example, a 200 px wide sheet of 40 px cells gives 5 columns. A sheet narrower than one
    // cell gives 0, and draw would then divide by zero.
    columns = sheet.getWidth() / frameWidth;
    setSequence(singleFrame);
    framesLeft = 1;
  }

  public final void setPosition(int x, int y) {
    drawX = x;
    drawY = y;
  }

  private void setSequence(int[] sequence) {
    // Copies element by element, so the sequence in use is a separate array from the direction
    // tables.
    frameSequence = new int[sequence.length];
    for (int i = 0; i < sequence.length; ++i) {
      frameSequence[i] = sequence[i];
    }
    frameIndex = 0;
  }

  public final void setLeftAnimation(int count) {
    setSequence(leftFrames);
    framesLeft = count;
  }

  public final void setRightAnimation(int count) {
    setSequence(rightFrames);
    framesLeft = count;
  }

  public final void setUpAnimation(int count) {
    setSequence(upFrames);
    framesLeft = count;
  }

  public final void setDownAnimation(int count) {
    setSequence(downFrames);
    framesLeft = count;
  }

  /**
   * With a count of 6, the first five calls step the index from 0 to 5, the last entry of a
   * six-cell sequence. The sixth call and every later one leave it there.
   */
  public final void advanceFrame() {
    framesLeft--;
    if (framesLeft <= 0) {
      //do nothing
    }
    else {
      frameIndex++;
    }
  }

  public final void draw(Graphics g) {
    // With 5 columns of 40 px cells, cell 17 sits at column 2, row 3, which is source x 80, y 120.
    SpriteUtil.drawImageRegion(g,
                               sheet,
                               frameWidth * (frameSequence[frameIndex] % columns),
                               frameHeight * (frameSequence[frameIndex] / columns),
                               frameWidth, frameHeight,
                               0,
                               drawX, drawY,
                               0);
  }
}
