package unnamed;

/** How the group view was last opened (1 = from a group row of the roster list). */
public final class ViewState {
    public static int openMode;
}
