/*
 * Canvas alert that word-wraps its text into screen-width lines under a title bar. Up and Down
 * scroll the lines. Ok returns to the previous screen, and a positive timeout also returns there
 * once the timer scheduled in showNotify fires. paint recomputes contentHeight, which keyPressed
 * reads to decide whether Down may scroll. hideNotify cancels and drops the timer, so showNotify
 * builds a new one each time the alert is shown again.
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TimedAlert extends BaseCanvas implements CommandListener {
	private int width = 0;
	private int height = 0;
	private Vector lines = new Vector();
	public Command okCommand = new Command("Ok", Command.CANCEL, 10);
	public Command cancelCommand = new Command("Cancel", Command.CANCEL, 10);
	private String title = null;
	private int contentHeight = 0;
	private int scrollOffset3 = 0;
	private int lineHeight = 0;
	/**
	 * A value above zero is a delay in milliseconds that showNotify schedules, so it must be set
	 * before the alert is shown.
	 */
	public int timeout = IMLoader.noTimeout;
	/**
	 * Screen restored on Ok or timeout; a null argument means the display's current screen at
	 * construction.
	 */
	private Displayable previous = null;
	private Timer timer = new Timer();

	public TimedAlert(String title, String text, Displayable current) {
		width = getWidth();
		height = getHeight();
		lineHeight = Font.getDefaultFont().getHeight();

		if (title != null) {
			// A null or empty title falls back to the MIDlet-Name application property.
			this.title = title.equals("") ? IMLoader.getInstance().readAppProperty("MIDlet-Name") : title;
		} else
			this.title = IMLoader.getInstance().readAppProperty("MIDlet-Name");

		previous = (current == null) ? IMLoader.getDisplay().getCurrent()
				: current;

		// Starts the text below the title bar, one line height plus a 4-pixel gap, so with
		// lineHeight 12 the offset is 16.
		scrollOffset3 = 4 + lineHeight;

		setText(text);
		addCommand(okCommand);
		setCommandListener(this);
	}

	public final void setCaption(String title) {
		this.title = title;
		repaint();
	}

	public final void setText(String text) {
		clearLines();
		text = text.trim();
		text = text.replace('\t', ' ');

		if (text.length() == 0)
			return;

		int chunkWidth = 0;
		int charsUsed = 0;
		String line = "";

		// for each line chunks end with space, comma, point or \n
		while (charsUsed < text.length()) {
			String chunk;
			// until reaching right margin
			chunkWidth = width;

			// Chunks are packed onto one line while more than 17 pixels of width remain.
			while (chunkWidth > 17 && charsUsed < text.length()) {
				// taking the next chunk of text and appending it to the current
				// line
				chunk = nextChunk(text.substring(charsUsed, text.length()),
						chunkWidth);

				charsUsed += chunk.length();
				line += chunk;
				chunkWidth -= Font.getDefaultFont().stringWidth(chunk);

				// A chunk ending in a newline ends the line early; an empty chunk means the next
				// word will not fit, so it starts the next line.
				if (chunk.endsWith("\n") || chunk.equals(""))
					break;
			}

			// Newlines kept inside chunks are replaced because drawString draws a single line.
			line = line.replace('\n', ' ');
			lines.addElement(line);
			line = "";
		}

		repaint();
	}

	private String nextChunk(String text, int width) {
		int cutIndex = 0;
		// The trailing space ensures a break point exists, so the last word is still cut at the
		// end of the text.
		String padded = text + " ";

		// split before the earliest space, end of line, comma, point, question
		// or excl.mark
		if (padded.indexOf(' ') > 0 && padded.indexOf(' ') != -1)
			cutIndex = padded.indexOf(' ');

		if (padded.indexOf('\n') < cutIndex && padded.indexOf('\n') != -1)
			cutIndex = padded.indexOf('\n');

		if (padded.indexOf(',') < cutIndex && padded.indexOf(',') != -1)
			cutIndex = padded.indexOf(',');

		if (padded.indexOf('.') < cutIndex && padded.indexOf('.') != -1)
			cutIndex = padded.indexOf('.');

		if (padded.indexOf('?') < cutIndex && padded.indexOf('?') != -1)
			cutIndex = padded.indexOf('?');

		if (padded.indexOf('!') < cutIndex && padded.indexOf('!') != -1)
			cutIndex = padded.indexOf('!');

		String chunk = "";

		// For a word wider than the remaining width: on a partly filled line it returns empty so
		// the caller wraps, and on a fresh line it cuts character by character to what fits.
		if (Font.getDefaultFont().stringWidth(
				padded.substring(0, cutIndex)) > width) {
			if (width != this.width)
				return "";

			for (int i = 0; i < padded.substring(0, cutIndex).length()
					&& Font.getDefaultFont().stringWidth(
							chunk + padded.substring(0, cutIndex).charAt(i)) < width; i++)
				chunk += padded.substring(0, cutIndex).charAt(i);
		} else
			chunk = padded.substring(0, cutIndex + 1);

		return chunk;
	}

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		// clear screen
		g.fillRect(0, 0, width, height);
		// print header
		g.drawString(title, 1, 1, Graphics.TOP | Graphics.LEFT);
		// draw line
		g.drawLine(0, lineHeight + 2, width, lineHeight + 2);

		// scrollOffset3 shifts every line, so lowering it scrolls the text up.
		int offset = 2 + scrollOffset3;

		contentHeight = 2 + scrollOffset3;

		Enumeration en = lines.elements();
		g.setColor(0x0);

		while (en.hasMoreElements()) {
			// print messages
			g.drawString((String) en.nextElement(), 1, offset,
					Graphics.TOP | Graphics.LEFT);
			offset += lineHeight + 1;
			contentHeight += lineHeight + 1;
		}

		// The header is redrawn after the lines so that text scrolled up under it is covered.
		g.setColor(0xFFFFFF);
		// clear header
		g.fillRect(0, 0, width, lineHeight + 1);
		// print header
		g.setColor(0x0);
		g.drawString(title, 1, 1, Graphics.TOP | Graphics.LEFT);
		// draw line
		g.drawLine(0, lineHeight + 1, width, lineHeight + 1);
	}

	private void clearLines() {
		lines.removeAllElements();
		repaint();
	}

	public void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == Canvas.DOWN) {
			// Down is allowed only while the drawn content is taller than the screen.
			if (contentHeight > height) {
				scrollOffset3 -= lineHeight;
				repaint();
			}
		} else if ((getGameAction(keyCode) == Canvas.UP)
				&& (scrollOffset3 < lineHeight + 1)) {
			// Up is allowed only while the offset is below lineHeight + 1, so it never passes the
			// start. With lineHeight 12, the offset goes 16, then Down gives 4, Up gives 16, and a
			// further Up is refused.
			scrollOffset3 += lineHeight;

			repaint();
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// Cancels any pending timeout before switching back, so the timer does not set the
			// screen a second time.
			hideNotify();
			IMLoader.getDisplay().setCurrent(previous);
		}
	}

	public void showNotify() {
		// Rebuilt here because hideNotify sets timer to null.
		if (timer == null)
			timer = new Timer();

		if (timeout > 0) {
			timer.schedule(new TimerTask() {
				public final void run() {
					IMLoader.getDisplay().setCurrent(previous);
				}
			}, timeout);
		}
	}

	public void hideNotify() {
		try {
			timer.cancel();
		} catch (Exception e) {
		} finally {
			timer = null;
		}
	}
}
