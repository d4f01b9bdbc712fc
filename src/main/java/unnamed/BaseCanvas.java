/*
 * Canvas base with public font, colour and title-offset fields, black on white by default;
 * subclasses supply painting and key handling.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas {

  public int fontFace = 0;
  public int fontStyle = 0;
  public int fontSize = 0;
  public int foregroundColor = 0;
  public int backgroundColor = 0xffffff;
  public int titleOffset = 0;

  public abstract void paint(Graphics g);
  public abstract void keyPressed(int keyCode);

}
