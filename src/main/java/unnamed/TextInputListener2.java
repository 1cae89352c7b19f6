package unnamed;

public abstract interface TextInputListener2
{
    public abstract void onTextEntered(String query);
}
