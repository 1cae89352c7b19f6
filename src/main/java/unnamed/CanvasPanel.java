package unnamed;

/** The drawing area of the main canvas: whether it is shown mirrored (right to left). */
public final class CanvasPanel {
    private final boolean mirrored;

    public CanvasPanel(final boolean mirrored) {
        this.mirrored = mirrored;
    }
}
