/*
 * Shows one contact's conversation on a canvas. addMessage prefixes each message with a nick tag,
 * wraps it into width-limited strings kept in lines, and paint redraws all of them from
 * scrollOffset downward on every repaint. drawLines colours the nick or bracketed prefix and
 * replaces emoticon sequences with cached smiley images, while hasSmiley and measureWidth make the
 * wrapping widths match that drawing. showNotify starts a one-second timer that flashes the unread
 * indicator in the header, and hideNotify stops it. Keys and commands scroll, switch conversations
 * or open other screens.
 */
package unnamed;

import core.IMLoader;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChatScreen extends Canvas implements CommandListener
{
  public Contact2 contact;
  /**
   * Y at which the first stored line is drawn; it starts just below the header and goes down, past
   * zero, as lines are added or DOWN is pressed.
   */
  private int scrollOffset;
  /**
   * Y of the next line while drawLines runs; after a paint it holds the bottom of the text, which
   * keyPressed reads to decide whether DOWN may scroll.
   */
  private int lineY;
  private int lineCount;
  private int height, width;
  /**
   * Each element is one wrapped display line; only the first line of a message carries its
   * "<nick>: " or "[nick]: " prefix.
   */
  private Vector lines;
  private Font font;
  private int lineHeight;
  /**
   * availWidth is the pixels left on the line addMessage is building; drawX is the x of the next
   * glyph in drawLines and is reset at each line.
   */
  private int availWidth = 0, drawX = 0;
  /**
   * Carried from character to character, and from line to line, so that a nick is coloured until
   * its closing ">:".
   */
  private boolean inNick = false, isOwnNick = false;
  private Command callCommand, writeCommand, backCommand, clearCommand, historyCommand, activeChatsCommand, closeCommand;
  /**
   * Every smiley image is assumed this wide; drawLines and measureWidth both advance by it, so
   * drawing and wrapping agree.
   */
  private int smileyWidth = 0;
  private int anchor = Graphics.LEFT;
  /**
   * Flipped by the timer; the indicator is drawn only while it is true.
   */
  private boolean blinking = false;
  private Timer timer;

  public ChatScreen(Contact2 contact)
  {
    this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // Line height is the taller of the font and the smiley image plus one, e.g. font 12 and smiley
    // 14 give 15, while font 16 and smiley 14 give 16.
    this.lineHeight = (font.getHeight() < ((ImageCache.getCachedImage("smiley_amused").getHeight())) ? ((ImageCache.getCachedImage("smiley_amused").getHeight()) + 1) : font.getHeight());
    // The header takes the font height plus the bubble image height plus one pixel, so the first
    // text line starts below it; the clear command resets to this same value.
    scrollOffset = (1 + font.getHeight() + ((ConversationList.getInstance().leftBubble).getHeight()));

    this.lineY = 0;
    this.height = getHeight();
    this.width = getWidth();
    this.smileyWidth = ((ImageCache.getCachedImage("smiley_amused")).getWidth());
    this.lines = new Vector();

    this.contact = contact;

    this.createCommands();
    this.addCommands();

    this.setCommandListener(this);
  }

  private void createCommands()
  {
    writeCommand = new Command(Strings.get(77), Command.SCREEN, 10);
    backCommand = new Command(Strings.get(14), Command.BACK, 20);
    callCommand = new Command(Strings.get(86), Command.SCREEN, 30);
    activeChatsCommand = new Command("Active Chats", Command.SCREEN, 35);
    historyCommand = new Command(Strings.get(55), Command.SCREEN, 40);
    closeCommand = new Command(Strings.get(85), Command.SCREEN, 50);
    clearCommand = new Command("Clear Chat", Command.SCREEN, 60);
  }

  private void addCommands()
  {
    this.addCommand(writeCommand);
    this.addCommand(backCommand);
    this.addCommand(callCommand);
    this.addCommand(historyCommand);
    this.addCommand(closeCommand);
    this.addCommand(clearCommand);
    this.addCommand(activeChatsCommand);
  }

  /**
   * Direction byte 2 is the same value addMessage treats as the user's own messages.
   */
  public final void sendText(String message)
  {
    ConversationList.sendMessage(contact, message);
    IMLoader.getStorage().storeMessage(contact, (byte) 2, message);
  }

  public final void paint(Graphics g)
  {
    // Each paint lays out every stored line again from the current scroll position.
    lineY = scrollOffset;

    g.setColor(0xffffff);
    g.fillRect(0, 0, width, height);

    g.setFont(font);

    lineCount = lines.size();
    
    // An exception while drawing the text is swallowed so the header is still drawn.
    try
    {
      drawLines(g);
    }
    catch(Exception ex)
    {
    }

    // The header is painted after the text, so its white band covers lines that have scrolled
    // above the top.
    g.setColor(0xffffff);
    g.fillRect(0, 0, width, lineHeight + 3);
    g.setColor(0x000000);
    g.drawString(contact.nick, 8, 1, Graphics.TOP | anchor);

    g.drawLine(7, lineHeight+1, (width - 8), lineHeight+1);

    // The previous and next bubbles are shown only when the conversation list reports more than
    // one contact.
    if(ConversationList.getInstance().hasMultipleContacts())
    {
      g.drawImage(ConversationList.getInstance().leftBubble, 1, (lineHeight - 2), Graphics.TOP | Graphics.LEFT);

      g.drawImage(ConversationList.getInstance().rightBubble, (width - 5), (lineHeight - 2), Graphics.TOP | Graphics.LEFT);
    }

    // With the timer flipping blinking every second, the icon appears on alternate ticks.
    if(blinking)
    {
      drawIndicator(g);
    }
  }

  private void drawIndicator(Graphics g)
  {
    if(ConversationList.getInstance().hasUnread)
    {
      g.drawImage(IMLoader.getMainScreen().messageIcon, (width - 2), 1, Graphics.TOP | Graphics.RIGHT);
    }
  }

  /**
   * Opening the chat clears this contact's unread mark; the timer then repaints only the header
   * strip each second and flips blinking while the list still has unread messages.
   */
  public final void showNotify()
  {
    if(IMLoader.getConversations().hasUnreadMessages(contact))
    {
      IMLoader.getConversations().clearUnread(contact);
    }

    blinking = true;
    // A new Timer is created on each show, so hideNotify must cancel it to stop the previous one.
    timer = new Timer();
    timer.schedule(new TimerTask()
    {
      public final void run()
      {
        if(ConversationList.getInstance().hasUnread)
        {
          repaint(0, 1, width, ((lineHeight - 2) + (ConversationList.getInstance().leftBubble).getHeight()));
          blinking = !blinking;
        }
      }
    }, 1000, 1000);
  }

  /**
   * The try absorbs a NullPointerException when no timer is running, for instance on a second
   * hideNotify in a row.
   */
  public final void hideNotify()
  {
    blinking = false;

    try
    {
      timer.cancel();
      timer = null;
    }
    catch(Exception e)
    {
    }
  }

  /**
   * Walks each stored line character by character, choosing a colour from the prefix state and
   * drawing either the glyph or a smiley image at drawX.
   */
  private void drawLines(Graphics g)
  {
    boolean drewSmiley = false;
    boolean inInfo = false;
    // The user's own name, the same string addMessage puts in the prefix of own messages.
    String me = Strings.get(47);

    for(int j = 0; j < lineCount; j++)
    {
      String lineAt = (String) lines.elementAt(j);
      drawX = 0;
      boolean lineHasSmiley = hasSmiley(lineAt);

      int i = 0;
      while(i < lineAt.length())
      {
        // A prefix is recognised only at index 0, e.g. with own name "Me" the line "<Me>: hi"
        // matches because substring(1, 3) is "Me".
        if (i == 0 && (lineAt.charAt(i) == '<' || lineAt.charAt(i) == '[')
                && ((lineAt.length() >= (me.length() + 1) && lineAt.substring(1, (me.length() + 1)).equals(me))
                || (lineAt.length() >= (contact.nick.length() + 1) && lineAt.substring(1, (contact.nick.length() + 1)).equals(contact.nick))))
        {
          if(lineAt.charAt(i) == '[')
          {
            // A '[' prefix switches to grey info text, which inInfo keeps for the following lines
            // of this pass until a '<' prefix clears it.
            inInfo = true;
            inNick = false;
            g.setColor(0xCBCACF);
            g.drawChar(lineAt.charAt(i), drawX, lineY, Graphics.TOP | anchor);
          }
          else
          {
            inNick = true;
            inInfo = false;

            // For "<Me>: hi" the substring(0, 4) is "<Me>", so the nick characters that follow use
            // the own-nick colour in the inNick branch.
            if(me.length() + 2 < lineAt.length() && lineAt.substring(i, (me.length() + 2)).equals("<" + me + ">"))
            {
              isOwnNick = true;
              g.setColor(0x2496DD);
            }
            else
            {
              isOwnNick = false;
              g.setColor(0xFF0000);
            }

            g.setColor(0x000000);
            g.drawChar(lineAt.charAt(i), drawX, lineY, Graphics.TOP | anchor);
          }
        }
        else if(inNick && lineAt.charAt(i) == '>' && lineAt.length() > i + 1 && lineAt.charAt(i+1) == ':')
        {
          inNick = false;
          g.setColor(0x000000);
          g.drawChar(lineAt.charAt(i), drawX, lineY, Graphics.TOP | anchor);
        }
        else if(inNick)
        {
          if (isOwnNick)
          {
            g.setColor(0x2496DD);
          }
          else
          {
            g.setColor(0xFF0000);
          }

          g.drawChar(lineAt.charAt(i), drawX, lineY, Graphics.TOP | anchor);
        }
        else if(inInfo)
        {
          g.setColor(0xCBCACF);
          g.drawChar(lineAt.charAt(i), drawX, lineY, Graphics.TOP | anchor);
        }
        else
        {
          g.setColor(0x000000);

          // CR and LF are not drawn, yet they still advance drawX by their character width below.
          if (lineAt.charAt(i) != '\r' && lineAt.charAt(i) != '\n')
          {
            boolean isSmileys = true;

            // Each recognised sequence draws one image and moves i to its last character; the i++
            // at the end of the loop then steps past it, e.g. ":-)" at i draws one image and
            // resumes at i+3.
            if(lineHasSmiley)
            {
              try
              {
                if(lineAt.charAt(i) == ':')
                {
                  if(lineAt.charAt(i + 1) == ')')
                  {
                    g.drawImage(ImageCache.getCachedImage("smiley_amused"), drawX, lineY, Graphics.TOP | anchor);
                    i++;
                  }
                  else if(lineAt.charAt(i + 1) == '(')
                  {
                    g.drawImage(ImageCache.getCachedImage("smiley_sad"), drawX, lineY, Graphics.TOP | anchor);
                    i++;
                  }
                  else if(lineAt.charAt(i + 1) == '$')
                  {
                    g.drawImage(ImageCache.getCachedImage("smiley_ablush"), drawX, lineY, Graphics.TOP | anchor);
                    i++;
                  }
                  else if(lineAt.charAt(i + 1) == '@')
                  {
                    g.drawImage(ImageCache.getCachedImage("smiley_wicked"), drawX, lineY, Graphics.TOP | anchor);
                    i++;
                  }
                  else if(lineAt.charAt(i + 1) == 'D')
                  {
                    g.drawImage(ImageCache.getCachedImage("smiley_laughing"), drawX, lineY, Graphics.TOP | anchor);
                    i++;
                  }
                  else if(lineAt.charAt(i + 1) == 'P')
                  {
                    g.drawImage(ImageCache.getCachedImage("smiley_tongueout"), drawX, lineY, Graphics.TOP | anchor);
                    i++;
                  }
                  else if(lineAt.charAt(i + 1) == '\'')
                  {
                    if(lineAt.charAt(i + 2) == '(')
                    {
                      g.drawImage(ImageCache.getCachedImage("smiley_crying"), drawX, lineY, Graphics.TOP | anchor);
                      i += 2;
                    }
                    else
                    {
                      isSmileys = false;
                    }
                  }
                  else if(lineAt.charAt(i + 1) == '-')
                  {
                    if(lineAt.charAt(i + 2) == ')')
                    {
                      g.drawImage(ImageCache.getCachedImage("smiley_amused"), drawX, lineY, Graphics.TOP | anchor);
                    }
                    else if(lineAt.charAt(i + 2) == '(')
                    {
                      g.drawImage(ImageCache.getCachedImage("smiley_sad"), drawX, lineY, Graphics.TOP | anchor);
                    }
                    else if(lineAt.charAt(i + 2) == 'D')
                    {
                      g.drawImage(ImageCache.getCachedImage("smiley_laughing"), drawX, lineY, Graphics.TOP | anchor);
                    }
                    else if(lineAt.charAt(i + 2) == 'P')
                    {
                      g.drawImage(ImageCache.getCachedImage("smiley_tongueout"), drawX, lineY, Graphics.TOP | anchor);
                    }
                    else if(lineAt.charAt(i + 2) == 'o' || lineAt.charAt(i + 2) == 'O')
                    {
                      g.drawImage(ImageCache.getCachedImage("smiley_surprised"), drawX, lineY, Graphics.TOP | anchor);
                    }
                    else
                    {
                      isSmileys = false;
                      // Cancels the i += 2 below, so an unmatched ":-" draws only the ':'.
                      i -= 2;
                    }

                    i += 2;
                  }
                  else
                  {
                    isSmileys = false;
                  }
                }
                else if(lineAt.charAt(i) == ';')
                {
                  if(lineAt.charAt(i + 1) == ')')
                  {
                    g.drawImage(ImageCache.getCachedImage("smiley_wink"), drawX, lineY, Graphics.TOP | anchor);
                    i++;
                  }
                  else if(lineAt.charAt(i + 1) == '-' && lineAt.charAt(i + 2) == ')')
                  {
                    g.drawImage(ImageCache.getCachedImage("smiley_wink"), drawX, lineY, Graphics.TOP | anchor);
                    i += 2;
                  }
                  else
                  {
                    isSmileys = false;
                  }
                }
                else
                {
                  isSmileys = false;
                }
              }
              catch(IndexOutOfBoundsException e)
              {
                isSmileys = false;
              }
            }
            else
            {
              isSmileys = false;
            }

            if (!isSmileys)
            {
              drewSmiley = false;
              g.drawChar(lineAt.charAt(i), drawX, lineY, Graphics.TOP | anchor);
            }
            else
            {
              drewSmiley = true;
            }
          }
        }

        if(drewSmiley)
        {
          drewSmiley = false;
          drawX += smileyWidth;
        }
        else
        {
          drawX += font.charWidth(lineAt.charAt(i));
        }

        i++;
     }

      // Lines holding a smiley advance by the smiley height plus one, others by lineHeight.
      lineY += (lineHasSmiley ? ((ImageCache.getCachedImage("smiley_amused")).getHeight() + 1) : lineHeight);
    }
  }

  /**
   * byWho 2 uses the user's own name and any other value the contact's nick; 3 gives the grey
   * "[nick]: " form, everything else "<nick>: ".
   */
  public final void addMessage(int byWho, String message)
  {
    String who = ((byWho == 2) ? Strings.get(47) : contact.nick);

    message = message.trim();

    String tempString;
    // A message that is empty after trimming is dropped without adding a line or repainting.
    if((tempString = message.replace('\t', ' ')).length() == 0)
    {
      return;
    }

    if(byWho == 3)
    {
      message = "[" + who + "]: " + tempString;
    }
    else
    {
      message = "<" + who + ">: " + tempString;
    }

    String _lineText = "";
    String lineText = null;
    int i = 0;

    // Each outer pass builds one display line by appending nextChunk pieces while more than 17
    // pixels remain, e.g. "<Bob>: hello there" yields "<Bob>: ", "hello ", "there " on one line if
    // they fit.
    while(i < message.length())
    {
      for(availWidth = width; availWidth > 17; )
      {
        if (i >= message.length())
        {
          break;
        }

        lineText = nextChunk((message.substring(i, (message.length()))), availWidth);
        i += lineText.length();
        _lineText += lineText;

        if(!hasSmiley(lineText))
        {
          availWidth -= font.stringWidth(lineText);
        }
        else
        {
          availWidth -= measureWidth(lineText, font);
        }

        // An empty chunk means the next word does not fit on the partly filled line, and a newline
        // ends the line as well.
        if (lineText.endsWith("\n") || lineText.equals(""))
        {
          break;
        }
      }

      lines.addElement(_lineText);

      // Once lines exceed the screen's rows minus two, each new line scrolls up by lineHeight,
      // e.g. height 208 and lineHeight 16 allow 11 lines before scrolling starts.
      if(lines.size() > ((height / lineHeight) - 2))
      {
        scrollOffset -= lineHeight;
      }

      _lineText = "";
    }

    repaint();
  }

  /**
   * Returns the start of text up to and including the earliest space, newline, comma, period, '?',
   * '!', '(' or ')'; the appended space makes sure a delimiter is always found.
   */
  private String nextChunk(String text, int width)
  {
    String upToSpace = "";
    int iEnd = 0;
    String s = text + ' ';

    // A leading space leaves iEnd at 0, and the piece returned is that single space.
    if(s.indexOf(' ') > 0 && s.indexOf(' ') != -1)
    {
      iEnd = s.indexOf(' ');
    }

    if(s.indexOf('\n') < iEnd && s.indexOf('\n') != -1)
    {
      iEnd = s.indexOf('\n');
    }
    
    if(s.indexOf(',') < iEnd && s.indexOf(',') != -1)
    {
      iEnd = s.indexOf(',');
    }
    
    if(s.indexOf('.') < iEnd && s.indexOf('.') != -1)
    {
      iEnd = s.indexOf('.');
    }
    
    if(s.indexOf('?') < iEnd && s.indexOf('?') != -1)
    {
      iEnd = s.indexOf('?');
    }
    
    if(s.indexOf('!') < iEnd && s.indexOf('!') != -1)
    {
      iEnd = s.indexOf('!');
    }
    
    if(s.indexOf('(') < iEnd && s.indexOf('(') != -1)
    {
      iEnd = s.indexOf('(');
    }
    
    if(s.indexOf(')') < iEnd && s.indexOf(')') != -1)
    {
      iEnd = s.indexOf(')');
    }

    // On a partly filled line (width below the full screen width) a piece that is too wide gives
    // "" to start a new line; on an empty line the word is cut to the characters that fit, e.g. a
    // 250 px word on a 176 px screen is cut below 176 px.
    if(measureWidth(s.substring(0, iEnd), font) > width)
    {
      if(width != this.width)
      {
        return "";
      }
      
      for(int i = 0, temp = 0; i < s.substring(0, iEnd).length() && temp < width; i++)
      {
        String newSubstring = upToSpace + s.substring(0, iEnd).charAt(i);
        temp = measureWidth(newSubstring, font);

        if(temp < width)
        {
          upToSpace += s.substring(0, iEnd).charAt(i);
        }
      }
    }
    else
    {
      upToSpace = s.substring(0, (iEnd+1));
    }

    return upToSpace;
  }

  /**
   * True when any known emoticon occurs; drawLines then tries image matching and addMessage
   * measures with measureWidth.
   */
  private static boolean hasSmiley(String line)
  {
    return !(line.indexOf(":)") == -1 && line.indexOf(":@") == -1 && line.indexOf(":$") == -1 && line.indexOf(":-)") == -1
            && line.indexOf(":(") == -1 && line.indexOf(":'(") == -1 && line.indexOf(":-(") == -1 && line.indexOf(";)") == -1
            && line.indexOf(";-)") == -1 && line.indexOf(":-D") == -1 && line.indexOf(":D") == -1 && line.indexOf(":P") == -1
            && line.indexOf(":-P") == -1 && line.indexOf(":-o") == -1 && line.indexOf(":-O") == -1);
  }

  /**
   * Sums character widths but counts each emoticon that drawLines would draw as one smileyWidth,
   * e.g. "hi :)" is the width of 'h', 'i' and ' ' plus smileyWidth.
   */
  private int measureWidth(String line, Font f)
  {
    StringBuffer s = new StringBuffer(line);
    int width = 0;
    boolean isSmiley = false;

    try
    {
      for(int i = 0; i < s.length();i++)
      {
        isSmiley = false;

        if(s.charAt(i) == ':')
        {
          if((s.charAt(i + 1) == ')') || (s.charAt(i + 1) == '(') || (s.charAt(i + 1) == '$') || (s.charAt(i + 1) == '@') || (s.charAt(i + 1) == 'D') || (s.charAt(i + 1) == 'P'))
          {
            width += smileyWidth;
            i++;
            isSmiley = true;
          }
          else if(s.charAt(i + 1) == '\'')
          {
            if(s.charAt(i + 2) == '(')
            {
              width += smileyWidth;
              i += 2;
              isSmiley = true;
            }
          }
          else if(s.charAt(i + 1) == '-')
          {
            if(s.charAt(i + 2) == ')' || s.charAt(i + 2) == '(' || s.charAt(i + 2) == 'P' || s.charAt(i + 2) == 'D' || s.charAt(i + 2) == 'o' || s.charAt(i + 2) == 'O')
            {
              width += smileyWidth;
              i += 2;
              isSmiley = true;
            }
          }
        }
        else if (s.charAt(i) == ';')
        {
          if (s.charAt(i + 1) == ')')
          {
            width += smileyWidth;
            i++;
            isSmiley = true;
          }
          else if (s.charAt(i + 1) == '-' && s.charAt(i + 2) == ')')
          {
            width += smileyWidth;
            i += 2;
            isSmiley = true;
          }
        }

        if (!isSmiley)
        {
          width += f.charWidth(s.charAt(i));
        }
      }
    }
    catch(IndexOutOfBoundsException e)
    {
    }

    return width;
  }

  public final void keyPressed(int keyCode)
  {
    // On platforms whose name starts with "SE", key code -11 acts as Back; the game-action checks
    // below still run.
    if (IMLoader.getInstance().platform != null)
    {
      if (IMLoader.getInstance().platform.startsWith("SE"))
      {
        if(keyCode == -11)
        {
          commandAction(backCommand, this);
        }
      }
    }

    if(getGameAction(keyCode) == Canvas.DOWN)
    {
      // DOWN scrolls only while the text bottom from the last paint is below the screen.
      if(lineY > height)
      {
        scrollOffset -= lineHeight;
        repaint();
      }
    }
    else if(getGameAction(keyCode) == Canvas.UP)
    {
      // UP scrolls back until the offset reaches 10 or more, e.g. with a start offset of 21 and
      // lineHeight 16, one DOWN gives 5 and one UP returns to 21.
      if(scrollOffset < 10)
      {
        scrollOffset += lineHeight;
        repaint();
      }
    }
    else if(getGameAction(keyCode) == Canvas.FIRE)
    {
      commandAction(writeCommand, this);

      return;
    }
    else if(getGameAction(keyCode) == Canvas.LEFT)
    {
      ConversationList.getInstance().showPrevious();

      return;
    }
    else if(getGameAction(keyCode) == Canvas.RIGHT)
    {
      ConversationList.getInstance().showNext();

      return;
    }
  }

  public final void keyRepeated(int keyCode)
  {
    // Held keys repeat the same scrolling and switching as single presses.
    this.keyPressed(keyCode);
  }

  public final void commandAction(Command c, Displayable d)
  {
    if(c == writeCommand)
    {
      IMLoader.setScreen(new MessageInputBox(this));
    }
    else if(c == backCommand)
    {
      // The main screen's title is refreshed before it is shown again.
      IMLoader.getMainScreen().updateTitle();
      IMLoader.setScreen(IMLoader.getMainScreen());
    }
    else if(c == historyCommand)
    {
      IMLoader.setScreen(new ItemListForm(contact));
    }
    else if(c == callCommand)
    {
      IMLoader.getMainScreen().callContact(contact.getKey());
    }
    else if(c == clearCommand)
    {
      lines.removeAllElements();
      scrollOffset = (1 + font.getHeight() + ((ConversationList.getInstance().leftBubble).getHeight()));
      repaint();
    }
    else if(c == closeCommand)
    {
      // The screen moves to another conversation or to the main screen before this contact is
      // removed from the list.
      if(ConversationList.getInstance().hasMultipleContacts())
      {
        ConversationList.getInstance().showNext();
      }
      else
      {
        IMLoader.setScreen(IMLoader.getMainScreen());
      }
      ConversationList.getInstance().removeFromList(contact);
    }
    else if(c == activeChatsCommand)
    {
      ChatWindow.getInstance().show(this);
    }
  }
}
