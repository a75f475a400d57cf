package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 资源: the shared image cache, the text font and small drawing helpers.
 */
public final class Resources {

  public static final int DEFAULT_THEME = 0;

  public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  private static final Hashtable images = new Hashtable();
  private static final Random random = new Random();

  private Resources() {
  }

  /**
   * Loads the image at a resource path once and keeps it until clearImageCache.
   */
  public static Image getImage(String path) {
    Image image = (Image) images.get(path);
    if (image == null) {
      try {
        image = Image.createImage(path);
      }
      catch (IOException ex) {
        throw new RuntimeException("图片不存在 " + path);
      }
      images.put(path, image);
    }
    return image;
  }

  public static void clearImageCache() {
    images.clear();
  }

  public static void drawAnchored(Graphics g, Image image, int x, int y, int anchor) {
    g.drawImage(image, x, y, anchor);
  }

  public static void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width,
                                     int height, int transform, int x, int y, int anchor) {
    g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
  }

  /**
   * A whole number from min to max, both included.
   */
  public static int randomBetween(int min, int max) {
    return min + random.nextInt(max - min + 1);
  }
}
