/*
 * A focusable item that draws its own icon followed by a shared reload icon inside a filled box,
 * whose colour depends on isActive. Its height fits the taller of the two.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ReloadItem extends ContactListView
{
    private static Image reloadIcon;
    private Image icon;

    public final boolean handleKey(final int n, final int n2) {
        return false;
    }

    public final boolean isFocusable() {
        return true;
    }

    public final int getContentHeight() {
        return this.padding + this.contentHeight + this.delay;
    }

    public ReloadItem(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final BaseScreen baseScreen, final Image icon) {
        super(0, 20, 10, 0, 2, 2, baseScreen);
        // The reload icon is loaded once and shared by every instance.
        if (ReloadItem.reloadIcon == null) {
            ReloadItem.reloadIcon = UiHelper.loadIcon("reload");
        }
        this.icon = icon;
        this.contentHeight = Math.max(this.icon.getHeight(), ReloadItem.reloadIcon.getHeight() + 4);
    }

    public final void paint(final MirroredGraphics graphics) {
        // Centres the combined width of the icon, the 4-pixel box margin and the reload icon
        // within textWidth; anchor 6 centres the icon vertically on y.
        final int x = this.x + (this.textWidth - (this.icon.getWidth() + 4 + ReloadItem.reloadIcon.getWidth())) / 2;
        final int y = this.y + this.getContentHeight() / 2;
        graphics.drawImage(this.icon, x, y, 6);
        if (!this.isActive()) {
            graphics.setColor(16777215);
        }
        else {
            graphics.setColor(6724044);
        }
        final int n = x + this.icon.getWidth();
        final int n2 = y - ReloadItem.reloadIcon.getHeight() / 2;
        graphics.fillRect(n, n2, ReloadItem.reloadIcon.getWidth() + 4, ReloadItem.reloadIcon.getHeight() + 4);
        graphics.drawImage(ReloadItem.reloadIcon, n + 2, n2 + 2, 20);
    }
}
