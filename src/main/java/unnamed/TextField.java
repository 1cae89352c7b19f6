package unnamed;

import javax.microedition.lcdui.Font;

public final class TextField extends ContactListView implements TextBoxListener {
  private Font font;
  private int constraints;
  private int maxSize;
  /**
   * displayText is what gets drawn in the box (masked and possibly shortened), while text keeps
   * the trimmed value that is passed to the editor.
   */
  private String displayText = "";
  public String text = "";
  private String label; // label text with a trailing colon, used as the editor title
  private String[] labelLines;
  private int fontAdvance;
  /**
   * Set when the text editor is opened and cleared in onTextEntered, so repeated key presses
   * cannot open a second editor.
   */
  private boolean busy = false;
  public boolean editing = false;
  public FieldListener listener = null;
  private int rowHeight;

  public final void onTextEntered(String text) {
    busy = false;
    // A null result clears busy but leaves the current text and display unchanged.
    if (text != null) {
      updateDisplay(text.trim());
    }
  }

  public final boolean isFocusable() {
    return scrollable;
  }

  public final int getContentHeight() {
    return contentHeight+padding+delay;
  }

  public final void paint(MirroredGraphics canvas) {
    // cy moves down one font height per non-empty label line, so the input box is drawn just below
    // the label.
    int cy = y;
    
    canvas.setFont(font);
    if (labelLines != null) {
      for (int i = 0; i < labelLines.length; i++) {
        if (labelLines[i] != null && labelLines[i].length() > 0) {
          canvas.setColor(0);
          canvas.setFont(font);
          canvas.drawText(labelLines[i], x+left, cy+padding+fontAdvance, 68); // BASELINE|LEFT
          cy += this.font.getHeight();
        }
      }
    }
    
    // The active box is filled blue with white text, and the inactive box white with black text,
    // both with a black border.
    if (active) {
      canvas.setColor(0x6699CC);
      canvas.fillRect(x+left, cy+padding, textWidth-x-left-mode-1, rowHeight);
    } else {
      canvas.setColor(0xFFFFFF);
      canvas.fillRect(x+left, cy+padding, textWidth-x-left-mode-1, rowHeight);
    }
    canvas.setColor(0x000000);
    canvas.drawRect(x+left, cy+padding, textWidth-x-left-mode-1, rowHeight);
    if (!active)
      canvas.setColor(0x000000);
    else
      canvas.setColor(0xFFFFFF);
    canvas.setFont(font);
    // Centres the text vertically; since rowHeight is font height plus 4, the offset is 2 pixels.
    canvas.drawText(displayText, x+left+4, cy+padding+(rowHeight-this.font.getHeight())/2, 20); // TOP|LEFT
  }

  public final boolean handleKey(int keyCode, int action) {
    boolean digite = false;
    if (listener == null) {
      // Digit keys open the editor only when no listener is attached.
      digite = '1' <= keyCode && keyCode <= '9';
    }
    // action 8 is FIRE, 53 is the '5' key
    if (action == 8 && keyCode != 53
        || digite) {
      if (isActive() && !editing && !busy) {
        busy = true;
        String title = (label == null) ? " " : label;
        // If opening the editor throws, the field is emptied and the editor is opened again with
        // blank text.
        try {
          AppController.showTextInput(null, this, title, text, maxSize, constraints, false, null, null, false);
        } catch (Exception e) {
          text = "";
          displayText = "";
          AppController.showTextInput(null, this, title, text, maxSize, constraints, false, null, null, false);
        }
      }
      if (editing && listener != null) {
        listener.onActivate();
      }
    }
    // Always returns false, whether or not the key opened the editor.
    return false;
  }

  public final void updateDisplay(String txt) {
    String txt2;
    if (txt != null)
      text = txt.trim();
    else
      text = "";
    if (constraints == 65536) { // password field: mask every character
      char[] txt1 = text.toCharArray();
      for (int i = 0; i < txt1.length; i++) {
        txt1[i] = '*';
      }
      txt2 = String.valueOf(txt1);
    } else {
      txt2 = text;
    }
    
    String[] wrappedText = RosterList.wrapText(txt2, this.font, textWidth-x-left-mode-1, 
      textWidth-x-left-mode-1, false);
    // Text needing more than one line at the box width is cut: a first line "HelloWorld" becomes
    // "HelloWo...".
    if (wrappedText.length >= 2) {
      String str = wrappedText[0];
      displayText = str.substring(0, str.length() - 3) + "...";
    } else {
      displayText = txt2;
    }
    AppController.getInstance().repaintCanvas();
  }

  public TextField(int x, int y, int textWidth, int textHeight, int scrollbarWidth,
      int circleSize, BaseScreen container, Font font, int constraints, int maxSize, String label) {
    super(0, 20, textWidth, textHeight, 2, 2, container);
    if (font == null)
      this.font = UiHelper.getDefaultFont();
    else
      this.font = font;
    this.constraints = constraints;
    this.maxSize = maxSize;
    if (label != null && label.length() > 0) {
      this.label = label+":";
      // The label is wrapped without its colon, while the stored title keeps it.
      this.labelLines = RosterList.wrapText(label, this.font, this.textWidth-left-mode,
        this.textWidth-left-mode, true);
    }
    this.rowHeight = this.font.getHeight()+4;
    if (this.label != null && this.label.length() > 0) {
      // For example, with two label lines and a 12-pixel font, rowHeight is 16 and contentHeight
      // is 2*12+16+1 = 41.
      this.contentHeight = this.labelLines.length*this.font.getHeight()+this.rowHeight+1;
    } else {
      this.contentHeight = this.rowHeight+1;
    }
    this.fontAdvance = UiHelper.getBaseline(this.font);
    // This makes isFocusable report true.
    this.scrollable = true;
  }
}
