/*
 * Callbacks for typed text, confirmation and dismissal of text input.
 */
package unnamed;

public interface TextInputListener {

    void onInput(String ch);

    void onConfirm();

    void onDismiss();
}
