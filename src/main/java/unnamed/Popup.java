package unnamed;

/** Receives the choice made on a picker opened from a text box. */
public interface Popup {
    void onInputEvent(StringPair pair);

    void onTextEntered(String input);
}
