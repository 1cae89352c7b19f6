package unnamed;

public abstract interface TextBoxListener
{
    public abstract void onTextEntered(String query);
}
