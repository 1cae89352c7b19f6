/*
 * Callbacks an InfoScreen fires, each with its state code.
 */
package unnamed;

public abstract interface ScreenListener
{
  public abstract void onNavigate(int state);
  
  public abstract void onRefresh(int state);
  
  public abstract void onCancel(int state);
}
