package unnamed;

/** A screen that draws its own title bar instead of the common header (see BaseScreen.paintStatusBar). */
public interface CustomHeaderScreen {
    void paintTitleBar(MirroredGraphics graphics);
}
