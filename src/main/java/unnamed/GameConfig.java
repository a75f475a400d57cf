/*
 * Holds the game's settings in one shared instance, created on first use. The midlet stores each
 * value through the setters, and screens read back the size, the sound switch and the help and
 * about texts through the getters. BaseCanvas copies the size and the sound switch into its own
 * fields when it is built, so later changes to those reach only screens built afterward.
 */
package unnamed;

/**
 * 游戏配置, set once by the midlet before the first screen is built.
 */
public final class GameConfig {

  private static GameConfig instance = null;

  private int width;
  private int height;
  private boolean fullScreen;
  private boolean soundEnabled;
  private int fontSize;
  private boolean vibrate;
  private int speed;
  /**
   * Both texts start empty, and MenuLabels splits an empty text into no lines at all.
   */
  private String helpText = "";
  private String aboutText = "";
  private int startLevel;
  private int theme;

  private GameConfig() {
  }

  public static GameConfig getInstance() {
    // Every later call returns this same object, so a value set through one reference is seen
    // through all of them.
    if (instance == null) {
      instance = new GameConfig();
    }
    return instance;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setFullScreen(boolean fullScreen) {
    this.fullScreen = fullScreen;
  }

  public void setSoundEnabled(boolean soundEnabled) {
    this.soundEnabled = soundEnabled;
  }

  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
  }

  public void setVibrate(boolean vibrate) {
    this.vibrate = vibrate;
  }

  public void setSpeed(int speed) {
    this.speed = speed;
  }

  public void setHelpText(String helpText) {
    this.helpText = helpText;
  }

  public void setAboutText(String aboutText) {
    this.aboutText = aboutText;
  }

  public void setStartLevel(int startLevel) {
    this.startLevel = startLevel;
  }

  public void setTheme(int theme) {
    this.theme = theme;
  }

  /**
   * The game lays out on one cell the size of the screen, so these are the width and height set.
   */
  public int getCellWidth() {
    return width;
  }

  public int getCellHeight() {
    return height;
  }

  public boolean isSoundEnabled() {
    return soundEnabled;
  }

  public String getHelpText() {
    return helpText;
  }

  public String getAboutText() {
    return aboutText;
  }
}
