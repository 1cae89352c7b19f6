package unnamed;

/** A change of an account setting sent to the server; the screen in callback is told the answer. */
public final class SettingChange {
    public BaseScreen callback;
    public String key;
    public String newValue;
    public String oldValue;
    public String trimmedValue;
    public boolean silent;
    public boolean applied;

    public SettingChange(final boolean applied) {
        this.applied = applied;
    }
}
