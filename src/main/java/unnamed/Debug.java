package unnamed;

/**
 * 调试输出: messages are printed only while the level is above 0.
 */
public final class Debug {

  private static int level = 0;

  private Debug() {
  }

  public static void setLevel(int level) {
    Debug.level = level;
  }

  public static void log(String message) {
    if (level > 0) {
      System.out.println(message);
    }
  }
}
