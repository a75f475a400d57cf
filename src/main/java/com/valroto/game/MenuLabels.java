package com.valroto.game;

import java.util.Vector;

import unnamed.GameConfig;

/**
 * The help and about texts the midlet sets, one entry a line.
 */
public final class MenuLabels {

  private MenuLabels() {
  }

  public static String[] helpLabels() {
    return split(GameConfig.getInstance().getHelpText());
  }

  public static String[] aboutLabels() {
    return split(GameConfig.getInstance().getAboutText());
  }

  /**
   * A closing line break makes no empty last entry.
   */
  private static String[] split(String text) {
    Vector lines = new Vector();
    int start = 0;
    int end;
    while ((end = text.indexOf('\n', start)) >= 0) {
      lines.addElement(text.substring(start, end));
      start = end + 1;
    }
    if (start < text.length()) {
      lines.addElement(text.substring(start));
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
}
