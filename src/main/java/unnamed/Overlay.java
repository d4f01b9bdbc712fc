package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box with a text and a moving bar, drawn over a canvas while something is in progress; a timer
 * repaints the owner while it runs.
 */
public final class Overlay {

  public Canvas owner;
  private String text;
  private int frame = 0;
  private Timer timer;

  public Overlay(String text) {
    this.text = text;
  }

  /**
   * Calling start while it is already running keeps the existing timer, so two timers never
   * advance the frame at once.
   */
  public final synchronized void start() {
    if (timer != null)
      return;
    timer = new Timer();
    timer.schedule(new TimerTask() {
      public final void run() {
        frame++;
        if (owner != null)
          owner.repaint();
      }
    }, 300, 300);
  }

  /** Stops and starts over at the first frame next time. */
  public final synchronized void stop() {
    pause();
    frame = 0;
  }

  /** Stops the animation, keeping its frame. */
  public final synchronized void pause() {
    if (timer != null) {
      timer.cancel();
      // A cancelled Timer cannot be scheduled again, so it is dropped and start creates a new one.
      timer = null;
    }
  }

  public final synchronized boolean isRunning() {
    return timer != null;
  }

  public final void paint(Graphics g) {
    if (owner == null)
      return;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // The box is the text width plus 10 px on each side, capped so that it stays 5 px inside each
    // canvas edge.
    int w = Math.min(owner.getWidth() - 10, font.stringWidth(text) + 20);
    int h = font.getHeight() * 2 + 12;
    int x = (owner.getWidth() - w) / 2;
    int y = (owner.getHeight() - h) / 2;
    g.setColor(0xFFFFFF);
    g.fillRect(x, y, w, h);
    g.setColor(0x000000);
    g.drawRect(x, y, w, h);
    g.setFont(font);
    g.drawString(text, owner.getWidth() / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
    // a block sliding along the bar
    int barY = y + font.getHeight() + 6;
    int barW = w - 20;
    int block = barW / 5;
    if (barW > 0) {
      g.drawRect(x + 10, barY, barW, font.getHeight() - 2);
      // The offset cycles through 0..barW-block so the block stays inside the bar. With barW 100,
      // block 20 and frame 30 it is 120 % 81 = 39.
      g.fillRect(x + 10 + (frame * 4) % (barW - block + 1), barY, block, font.getHeight() - 2);
    }
  }
}
