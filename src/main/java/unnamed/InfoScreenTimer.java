/*
 * Runs once when the delay scheduled by InfoScreen.onRefresh expires. It cancels the owner's
 * Timer, then acts on the owner's current state through InfoScreen's static accessors. For 1, 18,
 * 79, 80 and 93 it replaces the panel entries with a single text and repaints; for 16 it asks the
 * listener to refresh; any other state gets nothing more.
 */
package unnamed;

import java.util.TimerTask;

final class InfoScreenTimer
  extends TimerTask
{
  private final InfoScreen owner;
  
  public final void run()
  {
    try
    {
      // Cancelling the owner's Timer lets its background thread end once this task returns.
      this.owner.timer.cancel();
      
      switch (InfoScreen.getState(this.owner))
      {
        case 1: 
          if (InfoScreen.getPanel(this.owner) != null) {
            if (InfoScreen.getPanel(this.owner).getTitleItem() != null) {
              InfoScreen.getPanel(this.owner).getTitleItem().uncheckAll();
            }
            InfoScreen.getPanel(this.owner).setItems(new String[] { AppState.getText((short)303) });
          }
          // For 79 and 93 the state is forced to 3, a new subtitle is set and onSoftLeft runs with
          // that new state.
          if ((InfoScreen.getState(this.owner) == 79) || (InfoScreen.getState(this.owner) == 93))
          {
            InfoScreen.resetState(this.owner, 3);
            
            this.owner.setSubtitle(AppState.getText((short)541));
            this.owner.onSoftLeft();
          }
          InfoScreen.getCounterValue(this.owner);
          AppController.repaintCanvas();
          InfoScreen.getCounter(this.owner).rawId = null;
          break;
        case 18: 
          
        case 79: 
          if (InfoScreen.getPanel(this.owner) != null) {
            if (InfoScreen.getPanel(this.owner).getTitleItem() != null) {
              InfoScreen.getPanel(this.owner).getTitleItem().uncheckAll();
            }
            InfoScreen.getPanel(this.owner).setItems(new String[] { AppState.getText((short)303) });
          }
          if ((InfoScreen.getState(this.owner) == 79) || (InfoScreen.getState(this.owner) == 93))
          {
            InfoScreen.resetState(this.owner, 3);
            this.owner.setSubtitle(AppState.getText((short)541));
            this.owner.onSoftLeft();
          }
          InfoScreen.getCounterValue(this.owner);
          AppController.repaintCanvas();
          InfoScreen.getCounter(this.owner).rawId = null;
          break;
        case 16: 
          InfoScreen.getListener(this.owner).onRefresh(InfoScreen.getState(this.owner));
          break;
        
        case 80: 
        case 93: 
          if (InfoScreen.getPanel(this.owner) != null) {
            if (InfoScreen.getPanel(this.owner).getTitleItem() != null) {
              InfoScreen.getPanel(this.owner).getTitleItem().uncheckAll();
            }
            InfoScreen.getPanel(this.owner).setItems(new String[] { AppState.getText((short)303) });
          }
          if ((InfoScreen.getState(this.owner) == 79) || (InfoScreen.getState(this.owner) == 93))
          {
            InfoScreen.resetState(this.owner, 3);
            this.owner.setSubtitle(AppState.getText((short)541));
            this.owner.onSoftLeft();
          }
          InfoScreen.getCounterValue(this.owner);
          AppController.repaintCanvas();
          InfoScreen.getCounter(this.owner).rawId = null;
          break;
        default: 
          return; }
    }
    catch (OutOfMemoryError oome)
    {
      // Out-of-memory errors are logged; any other Throwable is dropped silently.
      AppController.logError("InfoScreen");
    }
    catch (Throwable es) {}
  }
  
  private InfoScreenTimer(InfoScreen owner, byte flag)
  {
    this.owner = owner;
  }
  
  InfoScreenTimer(InfoScreen owner) {
    this(owner, (byte)0);
  }
}
