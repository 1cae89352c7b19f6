/*
 * Shows wrapped text under an AnimationItem title in one of three layouts chosen by layoutMode.
 * Mode 0 draws only the selected item with an optional icon, mode 1 draws wrapped lines followed
 * by a SegmentBar, and mode 2 stacks every item with a blank line between items. During
 * construction, setItems wraps the strings, then layoutItem and layoutContent compute topOffset
 * and maxScroll, which handleKey uses to bound scrolling. The first paint starts the title
 * animation and a 500 ms BoxBlinkTask timer that drives blinking and progress, and in paged mode
 * paintItem starts worker threads. selectFirst and uncheckAll drop the worker and cancel the
 * timer.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class BoxItem extends ContactListView
{
    public int color;
    public boolean blinkEnabled;
    public boolean progressEnabled;
    public SegmentBar scroller;
    public boolean hidden;
    boolean reloading = false;
    boolean focused;
    boolean blinkOn;
    /**
     * Set by pause; BoxBlinkTask compares elapsed against it.
     */
    long duration;
    boolean hasDuration;
    boolean countUp;
    private AnimationItem titleItem;
    int scrollOffset = 0;
    boolean running;
    /**
     * Filled with the first content y drawn in layout 0 and kept after that.
     */
    int selectedLine;
    Vector items2;
    int selected2;
    private Font font3;
    private int fontWidth;
    private int lineHeight2;
    public boolean paged;
    private boolean anim2;
    /**
     * Picks the branch taken in layoutContent and paint: 0, 1 or 2.
     */
    private short layoutMode;
    private boolean leftAlign;
    private boolean centered;
    private int contentTop;
    private int contentBottom;
    private ImageTextItem listener;
    private Image[] icons;
    private String[] lines;
    private int bodyHeight;
    private int iconHeight = 0;
    private int iconPadding = 0;
    /**
     * Extra vertical space that centres the content below the title; computed in layoutItem or in
     * the SegmentBar constructor.
     */
    private int topOffset = 0;
    private Image titleFrames;
    private boolean threadStarted = false;
    private Thread thread;
    private boolean titleStarted = false;
    private boolean scrolledOnce = false;
    private Timer timer;
    /**
     * Stays true after uncheckAll cancels the timer, so paint never schedules a second one.
     */
    private boolean timerStarted = false;
    /**
     * Milliseconds counted by BoxBlinkTask in 500 ms steps.
     */
    long elapsed;
    /**
     * Both stay at -1 until pause chooses one of them.
     */
    int progressScale;
    int progressFactor;
    boolean finished;

    /**
     * The argument is ignored; both static helpers only repaint the canvas.
     */
    static void refresh(final BoxItem boxItem) {
        AppController.getInstance();
        AppController.repaintCanvas();
    }

    /**
     * Принудительное обновление.
     * 
     * @param boxItem элемент
     */
    static void refreshAll(final BoxItem boxItem) {
        AppController.getInstance();
        AppController.repaintCanvas();
    }

    public final boolean isFocusable() {
        return false;
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }

    public final AnimationItem getTitleItem() {
        return this.titleItem;
    }

    public final void setTitle(final String text) {
        if (this.titleItem != null) {
            this.titleItem.setText(text);
        }
    }

    /**
     * Cancelling stops further BoxBlinkTask runs; because timerStarted stays set, paint does not
     * recreate the timer.
     */
    public final synchronized void uncheckAll() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Запуск потока.
     */
    private void startThread() {
        
        // threadStarted limits paging to one worker until selectFirst clears it.
        if (this.thread == null && !this.threadStarted) {
            this.threadStarted = true;
            this.reloading = true;
            
            // The worker is a ContactListView built from this box with the arguments 1 and 2000.
            this.thread = new Thread(new ContactListView(this, 1, 2000));
            this.thread.start();
        }
    }

    /**
     * Останов потока.
     * 
     * @param b если значение истинно, останавливается и анимация заголовка
     */
    public final synchronized void selectFirst(final boolean b) {
        // Setting finished stops BoxBlinkTask from reporting progress.
        this.finished = true;
        // The worker thread is only forgotten here, not interrupted; clearing threadStarted lets
        // startThread launch a new one.
        if (this.thread != null) {
            this.threadStarted = false;
            this.reloading = false;
            this.thread = null;
        }
        // Only a true argument also clears running and stops the title animation; the blink and
        // progress timer is cancelled in either case.
        if(b) this.running = false;        
        if (titleItem != null && b) {
            this.titleItem.uncheckAll();
        }
        this.uncheckAll();
    }

    static int resetScroll(BoxItem boxItem, int n) {
        boxItem.scrollY = 0;
        return 0;
    }

    /**
     * The boolean is ignored; the item at index n is always measured.
     */
    static void relayout(final BoxItem boxItem, final boolean b, final int n) {
        boxItem.layoutItem(true, n);
    }

    /**
     * gameAction 1 and 6 are the MIDP Canvas UP and DOWN actions, and the keyCode checks exclude
     * the '2' and '8' keys. Each press moves the content by at most one font height.
     */
    public final boolean handleKey(final int keyCode, final int gameAction) {

        // В постраничном режиме клавиши не обрабатываются
        if (this.paged) {
            return false;
        }
        
        // Прокрутка не нужна, если содержимое помещается на экране
        if (this.maxScroll <= this.screen.getViewHeight()) {
            return false;
        }
        
        // Прокрутка вверх
        if (gameAction == 1 && keyCode != '2') {
            
            // -scrollY is how far the content has been pushed up: with scrollY at -40 and a
            // 16-pixel font, one press brings it to -24.
            int scroll = -scrollY;
            
            // Если прокрутка возможна
            if (scroll > 0) {
                int height = font3.getHeight(); // Получение высоты шрифта
                if (height <= scroll) {
                    scroll = height;
                }
                scrollY += scroll; // Прокручиваем контент
                return true;
            }

            return false;
        }
        
        // Прокрутка вниз
        if (gameAction == 6 && keyCode != '8') {
            
            // The remaining distance is maxScroll plus scrollY, minus the visible height below the
            // title. With maxScroll 200, scrollY 0, contentHeight 120 and a 20-pixel title, 101
            // pixels remain and scrollY becomes -16.
            int scroll = maxScroll + scrollY - (contentHeight - titleItem.getContentHeight() - 1);
            
            // Если прокрутка возможна
            if (scroll > 0) {
                final int height = font3.getHeight(); // Получение высоты шрифта
                if (height <= scroll) {
                    scroll = height;
                }
                scrollY -= scroll; // Прокручиваем контент
                return true;
            }
            
            return false;
        }
        
        return false;
    }

    /**
     * Picks an integer ratio that maps elapsed milliseconds onto the bar's preferred width, so
     * BoxBlinkTask needs no fractions. When the duration exceeds the width, progressScale is ten
     * times the milliseconds per pixel: 10000 ms over 100 pixels gives 1000, and 5000 ms elapsed
     * maps to 5000*10/1000 = 50 pixels. Otherwise progressFactor holds ten times the pixels per
     * millisecond.
     */
    public final void pause(final long n) {
        this.duration = n;
        this.hasDuration = true;
        
        if (this.duration > this.scroller.getPreferredWidth()) {
            this.countUp = true;
        }
        
        if (this.countUp) {
            this.progressScale = (int)this.duration * 10 / this.scroller.getPreferredWidth();
            return;
        }
        
        this.progressFactor = (int)(this.scroller.getPreferredWidth() * 10 / this.duration);
    }

    public BoxItem(final short n, final int n2, final int n3, final BaseScreen baseScreen, final int n4, final int n5, final Font font, final String s, final String s2) {
        // Wraps a single string and fixes layout mode 2; n2 and n3 are replaced by 2, while n4 and
        // n5 are kept.
        this((short)2, 2, 2, baseScreen, n4, n5, font, new String[] { s }, s2);
    }

    public BoxItem(final boolean b, final int n, final int n2, final BaseScreen baseScreen, final int n3, final int n4, final Font font, final String s, final Image image, final boolean b2, final boolean b3, final ImageTextItem imageTextItem, final boolean b4, final String s2) {
        // Builds one item with a null icon that is not paged and is left aligned. The image, flag
        // and listener arguments are replaced, and b4 selects the six-frame title animation.
        this(b, n, n2, baseScreen, n3, n4, font, new String[] { s }, new Image[] { null }, false, true, null, b4, s2);
    }

    public BoxItem(final boolean b, final int n, final int n2, final BaseScreen baseScreen, final int n3, final int n4, final Font font, final String[] array, final Image[] array2, final ImageTextItem imageTextItem, final boolean b2, final String s) {
        // Builds a box that is paged, centred and left aligned, with no icons or listener; b, n,
        // n2 and b2 are replaced by fixed values.
        this(true, 2, 2, baseScreen, n3, n4, font, array, null, true, true, null, false, s);
    }

    public BoxItem(final short n, final int n2, final int n3, final BaseScreen baseScreen, final int n4, final int n5, final Font font, final String[] array, final String s) {
        this(false, n2, n3, baseScreen, n4, n5, font, array, null, false, false, null, false, s);
        // The layout mode is assigned after setItems has already run layoutContent with mode 0, so
        // layoutContent runs again here.
        this.layoutMode = n;
        this.layoutContent();
    }

    private BoxItem(final boolean b, final int n, final int n2, final BaseScreen baseScreen, final int n3, final int n4, final Font font, final String[] array, final Image[] icons, final boolean paged, final boolean leftAlign, final ImageTextItem listener, final boolean anim2, final String text) {
        // The order of setup matters: titleItem must exist before setItems, because layoutItem
        // reads the title height.
        super(0, 68, n, n2, 0, 0, baseScreen);
        this.topOffset = 0;
        this.threadStarted = false;
        this.running = false;
        this.titleStarted = false;
        this.selectedLine = -1;
        this.selected2 = -1;
        this.focused = false;
        this.layoutMode = -1;
        this.scrolledOnce = false;
        this.color = 0;
        this.blinkEnabled = false;
        this.timerStarted = false;
        this.blinkOn = true;
        this.progressEnabled = false;
        this.elapsed = 0L;
        this.duration = 0L;
        this.hasDuration = false;
        this.countUp = false;
        this.progressScale = -1;
        this.progressFactor = -1;
        this.finished = false;
        this.hidden = false;
        this.leftAlign = false;
        this.centered = false;
        this.layoutMode = 0;
        this.leftAlign = leftAlign;
        this.centered = b;
        this.contentHeight = n4;
        // Centred boxes use anchor 65, which is HCENTER with BASELINE; paintItem otherwise sets
        // 68.
        if (b) {
            this.top = 65;
        }
        this.x = AppController.getStateA() / 2;
        this.gap = (this.width = n3);
        this.updateWidth();
        if (font == null) {
            this.font3 = UiHelper.getDefaultFont();
        }
        else {
            this.font3 = font;
        }
        this.fontWidth = UiHelper.getBaseline(this.font3);
        this.lineHeight2 = this.font3.getHeight();
        this.icons = icons;
        this.paged = paged;
        this.listener = listener;
        int n5 = 1;
        // Without anim2, the wait icon becomes a six-frame image passed as a single frame, so it
        // does not animate. With anim2, the raw icon is sliced into six frames and paint starts
        // the title animation.
        if (!(this.anim2 = anim2)) {
            this.titleFrames = UiHelper.createFrameImage(UiHelper.getWaitIcon(), 6);
        }
        else {
            n5 = 6;
            this.titleFrames = UiHelper.getWaitIcon();
        }
        String s = text;
        // A null title falls back to default text 0 from AppState.
        if (text == null) {
            s = AppState.getDefaultText((short)0);
        }
        this.titleItem = new AnimationItem(5, 20, 3, 3, 0, 0, this.screen, this.titleFrames, n5, false, 250, s, this.font3);
        this.setItems(array);
    }

    /**
     * Trims the caller's array in place and skips null entries, so list positions can differ from
     * array positions. Each kept string is wrapped to the width minus 4, and icons are matched by
     * list position. The layout is then measured for the first item, or left as it was if the list
     * is empty.
     */
    public final void setItems(final String[] array) {
        this.selected2 = 0;
        if (array != null && array.length > 0) {
            this.items2 = new Vector();
            for (int n = 0; n < array.length; ++n) {
                if (array[n] != null) {
                    array[n] = array[n].trim();
                    final String[] wrapText = RosterList.wrapText(array[n], this.font3, this.width - 4, this.width - 4, true);
                    this.items2.addElement(new RowLayout(this, array[n], wrapText, null));
                }
            }
        }
        else {
            this.items2 = null;
        }
        if (this.icons != null && this.icons.length > 0) {
            if (this.items2 == null) {
                this.items2 = new Vector();
            }
            for (int i = 0; i < this.items2.size(); ++i) {
                final RowLayout chatRequest = (RowLayout)this.items2.elementAt(i);
                chatRequest.icon = this.icons[i];
            }
        }
        this.layoutItem(this.items2 != null && this.items2.size() > 0, 0);
    }

    private void layoutContent() {
        switch (this.layoutMode) {
            case 0: {
                // Mode 0 sums the padding, the 2-pixel margins, the icon, the body, the delay and
                // topOffset.
                this.maxScroll = this.padding + 2 + 2 + this.iconHeight + this.iconPadding + this.bodyHeight + this.delay + this.topOffset - 1;
                break;
            }
            case 1: {
                // Mode 1 sums the text lines, a 4-pixel margin, the SegmentBar segment height and
                // topOffset.
                this.maxScroll = this.lines.length * this.font3.getHeight() + 4 + this.scroller.segmentHeight + this.topOffset - 1;
                break;
            }
            case 2: {
                // Mode 2 mirrors the drawing loop in paint: 2 pixels, each item's lines, and one
                // blank line between items. Items that wrap to 2 and 3 lines with a 15-pixel line
                // height give 2 + 30 + 15 + 45 = 92.
                int n4 = 2;
                if (this.items2 != null && this.items2.size() > 0) {
                    for (int i = 0; i < this.items2.size(); ++i) {
                        if (i != 0) {
                            n4 += this.lineHeight2;
                        }
                        final String[] wrappedLines = ((RowLayout)this.items2.elementAt(i)).wrappedLines;
                        if (wrappedLines != null && wrappedLines.length > 0) {
                            n4 += wrappedLines.length * this.lineHeight2;
                        }
                    }
                }
                this.maxScroll = n4;
                break;
            }
        }
    }

    /**
     * Measures item n's icon and wrapped body, then centres them in the space below the title.
     * With 100 pixels available and 60 needed, topOffset becomes (100-60)/2 - 1 = 19. If the
     * content does not fit, topOffset keeps its previous value.
     */
    private void layoutItem(final boolean b, final int n) {
        if (b) {
            final RowLayout chatRequest = (RowLayout)this.items2.elementAt(n);
            if (chatRequest.icon != null) {
                this.iconHeight = chatRequest.icon.getHeight();
                this.iconPadding = 4;
            }
            else {
                this.iconHeight = 0;
                this.iconPadding = 0;
            }
        }
        final ImageTextItem listener = this.listener;
        if (b) {
            final String[] wrappedLines = ((RowLayout)this.items2.elementAt(n)).wrappedLines;
            if (wrappedLines != null) {
                this.bodyHeight = wrappedLines.length * this.lineHeight2;
            }
        }
        if (this.items2 != null) {
            final int n2 = this.contentHeight - this.titleItem.getContentHeight() - 1 - 0;
            final int n3 = this.iconHeight + this.iconPadding + this.bodyHeight + this.padding + this.delay + 4;
            if (n3 < n2) {
                this.topOffset = (n2 - n3) / 2 - 1;
            }
        }
        this.layoutContent();
    }

    public BoxItem(final BaseScreen baseScreen, final int n, final int n2, final Font font, final SegmentBar scroller, final boolean b, final String text, final String s) {
        // Builds a layout-1 box: a single empty item, text wrapped from s, and the given
        // SegmentBar centred horizontally and vertically below the title.
        this(false, 0, 0, baseScreen, n, n2, font, "", null, false, true, null, b, text);
        this.layoutMode = 1;
        this.scroller = scroller;
        int textHeight = 0;
        if (s != null) {
            this.lines = RosterList.wrapText(s, this.font3, this.width - 4, this.width - 4, true);
            textHeight = this.lines.length * this.font3.getHeight() + 4;
        }
        final int n3 = this.scroller.getContentHeight() + textHeight;
        // Centres the block of text and bar in the view below the title, clamped so that it starts
        // at least one pixel under the title: a 20-pixel title, a view height of 200 and a
        // 60-pixel block give 20 + 89 - 30 = 79.
        this.topOffset = this.titleItem.getContentHeight() + (this.screen.getViewHeight() - this.titleItem.getContentHeight() - 1) / 2 - n3 / 2;
        if (this.topOffset < this.titleItem.getContentHeight() + 1) {
            this.topOffset = this.titleItem.getContentHeight() + 1;
        }
        // Half the free horizontal space, worked out from the bar's width and margins, moves the
        // bar towards the centre.
        final int n4 = (this.screen.getScreenWidth() - this.scroller.getPreferredWidth() - this.scroller.resetScroll() - this.scroller.getRightMargin()) / 2;
        int topOffset = this.topOffset;
        this.scroller.setViewTop(this.scroller.getViewTop() + topOffset + textHeight);
        this.scroller.setX(this.scroller.getX() + n4);
        this.layoutContent();
    }

    public final void paint(final MirroredGraphics graphics) {
        graphics.setFont(this.font3);
        // Recomputes contentBottom and the title position on every call, so both follow screen
        // changes.
        this.contentBottom = this.screen.getScreenHeight() - this.screen.getBottomBarHeight() - 1;
        this.titleItem.setViewTop(this.screen.getTop() + 1);
        this.titleItem.paint(graphics);
        // The title animation and the timer start lazily here, each only once.
        if (this.anim2 && !this.titleStarted) {
            this.titleStarted = true;
            this.titleItem.checkAll();
        }
        if ((this.hasDuration || this.blinkEnabled) && !this.timerStarted) {
            this.timer = new Timer();
            this.timer.scheduleAtFixedRate(new BoxBlinkTask(this), 500L, 500L);
            this.timerStarted = true;
        }
        int contentTop = this.screen.getTop() + this.titleItem.getContentHeight() + 2;
        graphics.setColor(13448192);
        graphics.drawLine(0, contentTop, BaseScreen.getScreenWidth(), contentTop);
        // With an icon, the clipping top moves below the icon so the text cannot overlap it.
        if (this.iconHeight != 0) {
            this.contentTop = contentTop + 2 + this.topOffset + this.iconHeight + 2;
        }
        else {
            this.contentTop = contentTop;
        }
        switch (this.layoutMode) {
            case 0: {
                contentTop = 0;
                int contentTop2 = this.y + this.padding + this.titleItem.getContentHeight() + this.scrollY + 2;
                // The same shift as in AnimationItem.paint: half the pending state, rounded up,
                // when the box sits at half of getStateA.
                if (this.display != null && this.x == AppController.getStateA() / 2) {
                    int n5 = BaseScreen.getPendingState();
                    if (n5 % 2 != 0) {
                        ++n5;
                    }
                    contentTop = n5 / 2;
                }
                int n6 = this.x - contentTop - this.width / 2;
                if (this.selectedLine == -1) {
                    this.selectedLine = contentTop2;
                }
                graphics.setClip(0, this.contentTop + 1, BaseScreen.getScreenWidth(), 0 + contentTop2 - (this.contentTop + 1) + 1 + this.scrollOffset);
                final ImageTextItem listener = this.listener;
                graphics.setFont(this.font3);
                graphics.setColor(this.color);
                contentTop2 += 0;
                // Text is skipped during the off phase of blinking or while hidden, but the icon
                // is still drawn.
                if (this.items2 != null && this.items2.size() > 0 && this.blinkOn && !this.hidden) {
                    this.paintItem(graphics, contentTop2, contentTop, n6, this.selected2);
                }
                contentTop2 += 2 + this.topOffset;
                if (this.items2 != null && this.items2.size() > 0 && ((RowLayout)this.items2.elementAt(this.selected2)).icon != null) {
                    // Anchor 17 is TOP with HCENTER, which centres the icon on x.
                    graphics.drawImage(((RowLayout)this.items2.elementAt(this.selected2)).icon, this.x - contentTop, contentTop2, 17);
                    break;
                }
                break;
            }
            case 1: {
                graphics.setClip(0, this.contentTop + 1, this.width - 1, this.contentBottom - 1 - (this.contentTop + 1));
                if (this.scroller == null) {
                    break;
                }
                int i = 0;
                if (this.lines != null) {
                    graphics.setColor(this.color);
                    i = this.topOffset + this.screen.getTop() + this.scrollY;
                    // y still advances while the text is hidden, so the bar does not jump during
                    // blinking.
                    for (int j = 0; j < this.lines.length; ++j) {
                        if (this.blinkOn && !this.hidden) {
                            graphics.drawText(this.lines[j], this.screen.getScreenWidth() / 2, i, 17);
                        }
                        i += this.font3.getHeight();
                    }
                }
                graphics.setColor(0);
                // The first time the screen reports progress, the bar moves 3 pixels left, once
                // only.
                if (this.screen.getProgress() > 0 && !this.scrolledOnce) {
                    this.scrolledOnce = true;
                    if (this.scroller != null) {
                        this.scroller.setX(this.scroller.getX() - 3);
                    }
                }
                if (this.scroller != null) {
                    // The bar is placed directly under the last text line.
                    this.scroller.setViewTop(i);
                    this.scroller.paint(graphics);
                    break;
                }
                break;
            }
            case 2: {
                if (this.items2 == null || this.items2.size() <= 0) {
                    break;
                }
                contentTop = this.titleItem.getContentHeight() + 2 + this.y + this.padding + this.scrollY;
                int contentTop2 = 0;
                if (this.display != null && this.x == AppController.getStateA() / 2) {
                    int n7 = BaseScreen.getPendingState();
                    if (n7 % 2 != 0) {
                        ++n7;
                    }
                    contentTop2 = n7 / 2;
                }
                final int n8 = this.x - contentTop2 - this.width / 2;
                graphics.setColor(this.color);
                for (int k = 0; k < this.items2.size(); ++k) {
                    if (k != 0) {
                        contentTop += this.lineHeight2;
                    }
                    final String[] wrappedLines = ((RowLayout)this.items2.elementAt(k)).wrappedLines;
                    if (wrappedLines != null && wrappedLines.length > 0) {
                        this.paintItem(graphics, contentTop, contentTop2, n8, k);
                        contentTop += wrappedLines.length * this.lineHeight2;
                    }
                }
                break;
            }
        }
        graphics.setClip(0, 0, AppController.getStateA(), AppController.getStateB());
    }

    /**
     * contentTop is the top y, x is the horizontal shift and clip is the left edge. The baseline
     * starts at y + 2 plus the font baseline, or, when leftAlign is set, below the icon and
     * topOffset. Lines within 3 pixels of the visible band are drawn; the others only advance y.
     */
    private void paintItem(final MirroredGraphics graphics, int contentTop, int x, int clip, final int n) {
        int n2 = contentTop + 2 + this.fontWidth;
        int n3 = clip + 2;
        if (this.leftAlign) {
            n2 = contentTop + 2 + this.scrollOffset + this.iconPadding + this.iconHeight + this.topOffset;
        }
        // Changes the shared anchor: uncentred boxes draw with BASELINE and LEFT at the left edge
        // plus 2.
        if (!this.centered) {
            this.top = 68;
        }
        else {
            n3 = this.x - x;
        }
        final int clipTop = this.contentTop + 1;
        graphics.setClip(clip, clipTop, this.width - 1, this.contentBottom - 1 - clipTop);
        final String[] wrappedLines = ((RowLayout)this.items2.elementAt(n)).wrappedLines;
        for (int i = 0; i < wrappedLines.length; ++i) {
            if (n2 + 3 > this.contentTop && n2 - 3 < this.contentBottom) {
                graphics.drawText(wrappedLines[i], n3, n2, this.top);
                // In paged mode, text that reaches the bottom edge starts the paging worker.
                if (n2 >= this.contentBottom && this.paged) {
                    this.startThread();
                }
                else if (i == wrappedLines.length - 1 && n2 + 3 < this.contentBottom && this.paged) {
                    final boolean reloading = this.reloading;
                    this.selectFirst(false);
                    if (!this.focused && this.items2 != null && (this.items2.size() > 1 || reloading)) {
                        this.focused = true;
                        this.running = true;
                        (this.thread = new Thread(new ContactListView(this, 2, 15000))).start();
                    }
                }
                n2 += this.lineHeight2;
            }
            else {
                n2 += this.lineHeight2;
                if (n2 >= this.contentBottom && this.paged) {
                    this.startThread();
                    break;
                }
            }
        }
        graphics.setClip(0, 0, AppController.getStateA(), AppController.getStateB());
    }
}
