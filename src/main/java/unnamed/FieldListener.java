package unnamed;

/** Told when the fire key is pressed on a TextField that is in its editing state. */
public interface FieldListener {
    void onActivate();
}
