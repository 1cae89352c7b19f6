/*
 * Draws an optional row of animation frames with a line of text to their right, and cycles the
 * frames on a background AnimationThread. The public constructor slices a horizontal sprite strip
 * into equal frames, then wraps the text to the width left beside them. checkAll starts the
 * animation thread, which advances frameIndex and repaints until stopped is set. uncheckAll sets
 * both stopped and released, so once it is called the animation cannot be restarted. paint reads
 * frames and frameIndex without locking while the thread changes them.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationItem extends ContactListView
{
    private Font font2;
    private int fontAscent;
    private String wrappedText;
    private int textBlockHeight;
    private int frameHeight;
    private boolean fixedSize;
    private int frameWidth;
    private boolean released;
    Image[] frames;
    int frameDelay;
    int frameIndex;
    boolean stopped;
    
    {
        // Starts out stopped, so the first checkAll call is what launches the thread.
        this.frameWidth = 0;
        this.frameIndex = 0;
        this.stopped = true; 
    }

    /**
     * Обработчик событий клавиш. 
     * Данный компонент не обрабатывает нажатия клавиш.
     * 
     * @param keyCode код клавиши
     * @param gameAction игровое событие
     * 
     * @return false
     */
    public final boolean handleKey(final int keyCode, final int gameAction) {
        return false;
    }

    /**
     * Проверка возможности получения фокуса.
     * Данный компонент не может получать фокус.
     * 
     * @return false
     */
    public final boolean isFocusable() {
        return false;
    }

    public final int getContentHeight() {
        return this.frameHeight + this.padding + this.delay;
    }

    /**
     * Setting released as well as stopped blocks every later checkAll; the running thread ends
     * after its current sleep, when it next checks stopped.
     */
    public final void uncheckAll() {
        this.released = true;
        this.stopped = true;
    }

    public final void checkAll() {
        // Requiring stopped keeps a second thread from starting while one is already running.
        if (this.stopped && !this.released) {
            this.stopped = false;
            new Thread(new AnimationThread(this)).start();
        }
    }

    /**
     * The height comes from the first frame only; with no frames it is zero, so getContentHeight
     * reduces to padding plus delay.
     */
    private void updateFrameHeight() {
        this.frameHeight = 0;
        if (this.frames != null) {
            if (this.frames.length > 0) {
                this.frameHeight = this.frames[0].getHeight();
            }
        }
    }

    public final void setFrames(final Image[] frames, final int n) {
        // A non-null array must have at least one element, because frames[0] is read without a
        // length check.
        if (frames != null) {
            this.contentHeight = frames[0].getHeight();
            this.frameWidth = frames[0].getWidth();
            this.frames = frames;
            this.updateFrameHeight();
        }
    }

    /**
     * The argument is not used; every caller just triggers a full canvas repaint.
     */
    static void refresh(final AnimationItem animationItem) {
        AppController.getInstance();
        AppController.repaintCanvas();
    }

    public final void setText(final String text) {
        this.wrapText(text);
        AppController.getInstance();
        AppController.repaintCanvas();
    }

    /**
     * A null string leaves the previous wrapped text in place. The 4 subtracted matches the
     * 4-pixel gap that paint leaves between the frame and the text, so frameWidth must be set
     * before this runs.
     */
    private void wrapText(final String s) {
        if (s != null) {
            this.wrappedText = RosterList.truncateText(this.font2, this.textWidth - this.left - this.mode - 4 - this.frameWidth, s); // Обрезаем текст по доступной ширине
        }
    }

    public final void paintFrame(final MirroredGraphics graphics) {
        final Image image = this.frames[this.frameIndex];
        if (image != null) {
            graphics.drawImage(image, this.x, this.y + this.padding, this.top);
        }
    }

    public final void paint(final MirroredGraphics graphics) {
        int n = 0;
        // When fixedSize is set and the item sits at half of getStateA, both text and frame shift
        // left by half the pending state, rounded up: a pending value of 5 becomes 6 and gives an
        // offset of 3.
        if (this.fixedSize && this.display != null && this.x == AppController.getStateA() / 2) {
            int n2 = BaseScreen.getPendingState();
            if (n2 % 2 != 0) {
                ++n2;
            }
            n = n2 / 2;
        }
        if (this.wrappedText != null) {
            graphics.setColor(0);
            graphics.setFont(this.font2);
            // textBlockHeight minus 4 is the font height, so the text is centred vertically in
            // contentHeight: with contentHeight 24 and a 16-pixel font, the text sits 4 pixels
            // lower. Anchor 68 is BASELINE with LEFT.
            graphics.drawText(this.wrappedText, this.x + this.frameWidth + 4 - n, this.y + this.padding + this.fontAscent + ((this.contentHeight - (this.textBlockHeight - 4)) / 2), 68);
        }
        if (this.frames == null) {
            return;
        }
        final Image image = this.frames[this.frameIndex];
        if (image != null) {
            graphics.drawImage(image, this.x - n, this.y + this.padding, this.top);
        }
    }

    private AnimationItem(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final BaseScreen baseScreen, final Image[] frames, final int frameDelay) {
        super(n, n2, n3, n4, n5, n6, baseScreen);
        this.frameHeight = 0;
        this.fixedSize = false;
        this.released = false;
        this.frames = null;
        this.frameDelay = frameDelay;
        if (this.frames != null) {
            for (int i = 0; i < this.frames.length; ++i) {
                if (this.frames[i].getHeight() > this.contentHeight) {
                    this.contentHeight = this.frames[i].getHeight();
                }
                if (this.frames[i].getWidth() > this.frameWidth) {
                    this.frameWidth = this.frames[i].getWidth();
                }
            }
        }
        // Вычисляется ширина контента, учитывая отступы и границы
        this.textWidth = this.screen.getScreenWidth() - 5 - 1 - this.x;  
        // Bit 0 of top decides fixedSize, which turns on the horizontal shift in paint.
        final boolean fixedSize = (this.top & 0x1) == 0x1;
        this.fixedSize = fixedSize;
        this.updateFrameHeight();
    }

    /**
     * Конструктор анимированного компонента.
     * 
     * @param x координата X
     * @param y не используется
     * @param width ширина
     * @param height высота
     * @param padding не используется
     * @param delay не используется
     * @param baseScreen базовый экран
     * @param sprite изображение со спрайтом анимации
     * @param framesCount количество кадров
     * @param unused неиспользуемый флаг
     * @param unused2 неиспользуемый параметр
     * @param text текст
     * @param textFont шрифт текста
     */
    public AnimationItem(int x, int y, int width, int height, int padding,
            int delay, BaseScreen baseScreen, Image sprite, int framesCount, boolean unused, int unused2,
            String text, Font textFont) 
    {
        // Delegation fixes y at 20 and the frame delay at 250 ms; the frames are built below
        // instead of being passed through.
        this( x, 20, width, height, 0, 0, baseScreen, null, 250);
        
        // Устанавливаем шрифт
        if (textFont == null)
            this.font2 = UiHelper.getFontBySize(UiHelper.getLayoutScale());
        else
            this.font2 = textFont;
        
        // Получаем базовую линию шрифта
        this.fontAscent = UiHelper.getBaseline(this.font2);
        
        if ((sprite != null) && (framesCount > 0))
        {
            // Вычисление размеров кадра
            this.contentHeight = sprite.getHeight();
            // Integer division drops leftover columns: a 100-pixel strip with 6 frames gives
            // 16-pixel frames, and the last 4 columns are never shown.
            this.frameWidth = sprite.getWidth() / framesCount;
            // Нарезка спрайта на кадры
            this.frames = new Image[framesCount];
            for (int i = 0; i < framesCount; i++) {
                Image temp = Image.createImage(this.frameWidth, this.contentHeight);
                Graphics gc = temp.getGraphics();
                // Drawing the strip shifted left by i frame widths into a frame-sized image keeps
                // only the i-th frame, because the rest falls outside the image.
                gc.drawImage(sprite, -(i * this.frameWidth), 0, Graphics.TOP | Graphics.LEFT);
                this.frames[i] = temp;
            }
        }
        
        // Вычисляем высоту текста
        this.textBlockHeight = this.font2.getHeight() + 4;
        // Runs after slicing so that the wrap width accounts for frameWidth.
        this.wrapText(text);
        this.updateFrameHeight();
    }
}
