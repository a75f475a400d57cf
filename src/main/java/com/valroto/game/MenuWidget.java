package com.valroto.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文本页: lines of text in a box, long lines wrapped to its width. It shows the lines that fit
 * from the first one, and moves that first line back and forth.
 */
public final class MenuWidget {

  /** The lines after wrapping. */
  private Vector lines = new Vector();
  private Font font;
  private int x;
  private int y;
  private int width;
  private int height;
  private int first;
  private int textColor;

  public void setup(String[] text, Font font, int x, int y, int width, int height, int first) {
    this.font = font;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.first = first;
    lines.removeAllElements();
    for (int i = 0; i < text.length; i++) {
      wrap(text[i]);
    }
  }

  /**
   * Splits one line into pieces no wider than the box, a character at a time.
   */
  private void wrap(String line) {
    int start = 0;
    for (int end = 1; end <= line.length(); end++) {
      if (end - start > 1 && font.substringWidth(line, start, end - start) > width) {
        lines.addElement(line.substring(start, end - 1));
        start = end - 1;
      }
    }
    lines.addElement(line.substring(start));
  }

  public void setTextColor(int color) {
    textColor = color;
  }

  private int visibleLines() {
    return height / font.getHeight();
  }

  public void paint(Graphics g) {
    g.setFont(font);
    g.setColor(textColor);
    int last = Math.min(lines.size(), first + visibleLines());
    for (int i = first; i < last; i++) {
      g.drawString((String) lines.elementAt(i), x, y + (i - first) * font.getHeight(),
                   Graphics.TOP | Graphics.LEFT);
    }
  }

  public boolean canGoBack() {
    return first > 0;
  }

  public boolean canGoForward() {
    return first + visibleLines() < lines.size();
  }

  public void selectPrevious() {
    if (canGoBack()) {
      first--;
    }
  }

  public void selectNext() {
    if (canGoForward()) {
      first++;
    }
  }
}
