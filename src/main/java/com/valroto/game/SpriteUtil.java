/*
 * Static drawing helpers that load sheet images by name through the shared resource cache and draw
 * a rectangle cut from them. Both drawing methods always pass transform 0 and anchor 0, whatever
 * the caller gives.
 */
package com.valroto.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//渲染游戏精灵
public final class SpriteUtil {

  /**
   * Read once when the class is initialised, so later changes to the configured cell size do not
   * reach these constants.
   */
  public final static int cellWidth = unnamed.GameConfig.getInstance().getCellWidth();
  public final static int cellHeight = unnamed.GameConfig.getInstance().getCellHeight();

  public SpriteUtil() {

  }

  public static Image loadImage(String filename) {
    // A leading slash and the .png extension are added, so "hero" loads "/hero.png".
    return unnamed.Resources.getImage("/" + filename + ".png");
  }

  public static void clearImageCache() {
    unnamed.Resources.clearImageCache();
  }

  // 源区域的纵坐标固定为0，变换和锚点固定为0
  public static void drawSprite(Graphics g, String sheetName, int srcX, int srcY,
                                int width, int height, int transform,
                                int destX, int destY, int anchor) {
    g.drawRegion(loadImage(sheetName), srcX, 0, width, height, 0, destX, destY,
                 0);
  }

  // 变换和锚点固定为0
  public static void drawImageRegion(Graphics g, Image image, int srcX, int srcY,
                                     int width, int height, int transform,
                                     int destX, int destY, int anchor) {
    g.drawRegion(image, srcX, srcY, width, height, 0, destX, destY, 0);
  }

}
