/*
 * Sets up the shared game configuration once in the constructor, with screen size, speed, sound,
 * help and about text, start level and theme. On first start it creates the game loop canvas,
 * installs a GameScreen on it and runs the loop on its own thread. The static instance lets code
 * with no reference to the MIDlet reach it, for example quit() ending the application. pauseApp
 * only flags the canvas as paused, and a later startApp shows the existing canvas again.
 */
package com.valroto.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏入口midlet
 */
public class GameMidlet
    extends MIDlet {

  /**
   * Static and created only once, so a startApp that follows a pause reuses this loop and starts
   * no second thread.
   */
  private static unnamed.GameLoop gameCanvas;
  private static GameMidlet instance;

  private unnamed.GameConfig gameConfig = null;

  public GameMidlet() {

    unnamed.Debug.setLevel(1);
    // Set before anything else, so getInstance and quit can reach this MIDlet as soon as it is
    // constructed.
    instance = this;

    gameConfig = unnamed.GameConfig.getInstance();

    //游戏配置
    gameConfig.setWidth(240);
    gameConfig.setHeight(320);
    gameConfig.setFullScreen(false);
    gameConfig.setSoundEnabled(false);
    gameConfig.setFontSize(80);
    gameConfig.setVibrate(false);
    gameConfig.setSpeed(200);

    //游戏说明
    StringBuffer help = new StringBuffer();
    help.append("游戏操作").
        append("\n").
        append("2键或向上键：上").
        append("\n").
        append("8键或向下键：下").
        append("\n").
        append("6键或向右键：右").
        append("\n").
        append("4键或向左键：左").
        append("\n").
        append("中键：确定").
        append("\n").
        append("左软键：菜单").
        append("\n").
        append("右软键：返回");
    gameConfig.setHelpText(help.toString());

    //关于信息
    StringBuffer about = new StringBuffer();
    about.append("游戏名称：逃出魔塔之迷宫遇险").
        append("\n").
        append("运营公司：示例工作室").
        append("\n").
        append("客服电话：000-00000000").
        append("\n").
        append("客服邮箱：support@studio.example").
        append("\n");
    gameConfig.setAboutText(about.toString());

    //游戏初始的关卡
    gameConfig.setStartLevel(0);

    //主题
    gameConfig.setTheme(unnamed.Resources.DEFAULT_THEME);
  }

  /**
   * 程序暂停
   */
  protected void pauseApp() {
    if (gameCanvas != null) {
      gameCanvas.setPaused(true);
    }
  }

  /**
   * 程序启动
   */
  public void startApp() {
    // Only the first start builds the canvas, sets its screen and starts its thread. Every call,
    // including a resume, makes the canvas current.
    if (gameCanvas == null) {
      gameCanvas = new unnamed.GameLoop(this);
      unnamed.GameLoop.setScreen(new GameScreen());
      new Thread(gameCanvas).start();
    }
    try {
      Display.getDisplay(this).setCurrent(gameCanvas);
    }
    catch (Exception e) {
      System.out.println("Exception " + e);

    }
  }

  /**
   * Runs this MIDlet's empty cleanup and then tells the platform it is destroyed. This depends on
   * the constructor having set instance.
   */
  public static void quit() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
  }

  public void destroyApp(boolean unconditional) {
  }

  public static GameMidlet getInstance() {
    return instance;
  }
}
