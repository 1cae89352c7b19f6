/*
 * Runs one account form whose static screenMode decides everything: onRefresh builds the items for
 * that mode (registration in 2, sign-in in 3, phone entry in 4–7, a start menu in 8, a three-way
 * choice in 9), and onOk, onSoftLeft and onSoftRight dispatch on the same value. getInstance
 * reuses a single object, and static caches hold what the user typed so a rebuilt registration
 * form can refill it. Captcha images are requested from ChatController with this screen as
 * listener; pendingAction records which outcome caused the request, so onImage can show the
 * matching form message once the picture arrives. onFailure passes its code to setFormState, and
 * onSuccess with id 6 makes the entered credentials the active account.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AccountScreen extends BaseScreen implements Cancellable, ScreenListener, TextInputListener {
  
  /**
   * Last captcha picture delivered to onImage; a mode 2 rebuild adds the picture and the captcha
   * input only when this is non-null.
   */
  private static Image logo;
  /**
   * These caches are static, so they outlive each rebuild of the items. They are filled before
   * every captcha request and on every validation failure, and a mode 2 refresh puts back each one
   * that is not blank.
   */
  private static String usernameCache;
  private static String passwordCache;
  private static String confirmPasswordCache;
  private static String emailCache;
  private static String captchaCache;
  /**
   * Static, so getInstance can change it on the shared instance; onSoftLeft and onSoftRight also
   * switch between 3 and 9.
   */
  private static int screenMode;
  /**
   * In mode 2, errorKind 0 places this text under the username and 1 places it under the captcha
   * input; mode 3 shows it whatever the kind.
   */
  private static String errorText;
  private static short errorKind;
  /**
   * Failure code behind the current captcha request, or 0 when none; onImage reads it and then
   * resets it to 0.
   */
  private static int pendingAction;
  private static AccountScreen instance;
  
  /**
   * When set, the next mode 2 refresh blanks all five caches once and clears the flag.
   */
  public static boolean clearFields;
  public static boolean registered;
  
  private TextField usernameInput,passwordInput,confirmPasswordInput,emailInput,phoneInput;
  private TextField captchaInput;
  private WrappedTextItem phoneLabel;
  private ReloadItem logoItem;
  private IconTwoLineItem signInItem,createAccountItem;
  private ToggleItem createNewItem,rememberBox;
  private ToggleItem registerItem;
  private ToggleItem optionOneBox,optionTwoBox,optionThreeBox,optionFourBox;
  /**
   * Only created by a mode 2 refresh; it takes the keys while the captcha input is selected and
   * draws its own status and labels in paintForeground.
   */
  private T9InputItem progressBar;
  private AppConfig settings;
  private Account currentAccount;
  private ToggleItem statusOnlineBox,statusAwayBox,statusBusyBox;
  /**
   * Set when the captcha is reloaded from the form, so the next mode 2 build scrolls to and
   * selects the captcha input; a mode 3 build clears it instead of blanking captchaCache.
   */
  private boolean waitingForLogin=false;
  /**
   * restoreFields and the two saved values carry the sign-in username and password across a
   * rebuild or a switch to mode 9 and back; the mode 3 build applies them and then clears all
   * three.
   */
  private boolean restoreFields=false;
  private String savedUsername=null;
  private String savedPassword=null;
  
  /**
   * The first call creates the instance; later calls return the same object and only replace the
   * static mode, so the new items appear only once a refresh builds them.
   */
  public static AccountScreen getInstance(int mode){
    if(instance==null){
      instance=new AccountScreen(mode);
    }else{
      screenMode=mode;
    }
    return instance;
  }
  
  public static void setErrorText(String text){
    errorText=text;
  }
  
  public static void setErrorKind(short kind){
    errorKind=kind;
  }
  
  public static int getScreenMode(){
    return screenMode;
  }
  
  /**
   * Sets both soft-key labels from text ids for the current mode; a mode with no case here, such
   * as 0 or 1, keeps whatever labels were set before.
   */
  public final void onKeyClear(){
    switch(screenMode){
      case 9:
        setRightLabel(AppState.getText((short)6));
        setLeftLabel(AppState.getText((short)42));
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        setLeftLabel(AppState.getText((short)51));
        setRightLabel(AppState.getText((short)6));
        break;
      case 3:
        setLeftLabel(AppState.getText((short)57));
        setRightLabel(AppState.getText((short)6));
        break;
      case 8:
        setLeftLabel(AppState.getText((short)49));
        setRightLabel(AppState.getText((short)22));
        break;
      case 2:
        setLeftLabel(AppState.getText((short)14));
        setRightLabel(AppState.getText((short)8));
        break;
    }
  }

  /**
   * These listener callbacks have no effect on this screen.
   */
  public final void onShow(T9InputItem input) {}
  public final void onData(byte[] data) {}
  public final void handle(ChatController event) {}
  public final void onItems(Vector list) {}

  /**
   * While the captcha input is selected, every key goes to the T9 item and the canvas is redrawn;
   * a key pressed on any other item ends an active T9 input. It always returns false.
   */
  public final boolean handleKey(int keyCode, int repeatCount){
    if(getSelectedItem()==captchaInput){
      progressBar.handleKey(keyCode);
      display.repaintCanvas();
    }else if(progressBar!=null&&progressBar.isActive()){
      progressBar.stopInput();
    }

    return false;
  }

  /**
   * Draws only while T9 input is active: the item's status, then an orange bar bottomBarHeight
   * tall across the bottom, with the left label right-aligned 3 pixels from the right edge and the
   * action label at x=2 only when it is non-empty.
   */
  public final void paintForeground(MirroredGraphics canvas){
    if(progressBar!=null&&progressBar.isActive()){
      progressBar.paintStatus(canvas);
      UiHelper.drawOrangeBar(canvas,0,BaseScreen.screenHeight-bottomBarHeight,BaseScreen.screenWidth,bottomBarHeight);
      canvas.setColor(0xFFFFFF);
      canvas.drawText(progressBar.getLeftLabel(),BaseScreen.screenWidth-3,BaseScreen.screenHeight-bottomBarHeight+textBaseline+1,Graphics.RIGHT|Graphics.BASELINE);
      String actionLabel=progressBar.getActionLabel();
      if(actionLabel.compareTo("")!=0){
        canvas.drawText(actionLabel,2,BaseScreen.screenHeight-bottomBarHeight+textBaseline+1,Graphics.LEFT|Graphics.BASELINE);
      }
    }
  }

  /**
   * onDismiss and onConfirm move viewHeight by the same T9 top position in opposite directions, so
   * a dismiss following a confirm puts the height back.
   */
  public final synchronized void onDismiss(){
    viewHeight+=progressBar.getTopPosition();
  }

  public final synchronized void onConfirm(){
    viewHeight-=progressBar.getTopPosition();
  }

  /**
   * Called right after a switch to screen 3 once sign-in or registration has finished.
   */
  private void finishTransition(){
    display.clearResumeFlag();
  }
  
  public final synchronized void onInput(String text){
    captchaInput.updateDisplay(text);
  }
  
  public final void onCancel(int state){
    display.dismissDialog();
  }
  
  public final void onRefresh(int state){
    display.dismissDialog();
  }

  /**
   * Clears all four option boxes, then checks one: 0, 2, 4 and 5 map to the first to fourth box,
   * and any other type, for example 3, falls back to the first.
   */
  private void selectOption(int type){
    optionOneBox.selectFirst(false);
    optionTwoBox.selectFirst(false);
    optionThreeBox.selectFirst(false);
    optionFourBox.selectFirst(false);
    switch(type){
      case 0:
        optionOneBox.selectFirst(true);
        break;
      case 2:
        optionTwoBox.selectFirst(true);
        break;
      case 4:
        optionThreeBox.selectFirst(true);
        break;
      case 5:
        optionFourBox.selectFirst(true);
        break;
      default:
        optionOneBox.selectFirst(true);
        break;
    }
  }

  /**
   * Resets the shared errorText along with the instance fields, so an error from an earlier screen
   * does not show on a new instance.
   */
  private AccountScreen(int mode){
    screenMode=mode;
    logoItem=null;
    errorText=null;
    captchaInput=null;
    progressBar=null;
    showHint=true;
  }

  /**
   * Handles a choice from the mode 8 menu by the selected item; creating an account clears
   * waitingForLogin and fetches a fresh captcha first.
   */
  private void onFinish(){
    ContactListView item=getSelectedItem();
    if(item==signInItem){
      display.showError(3);
    }else if(item==createAccountItem){
      waitingForLogin=false;
      loadCaptcha();
    }else if(item==createNewItem){
      display.showError(5);
    }
  }

  /**
   * Type 76 is the confirmation that onOk shows in mode 3 for type 5 accounts; accepting it
   * continues to screen 3 just like a plain sign-in.
   */
  public final void onNavigate(int type){
    display.dismissDialog();
    if(type==76){
      display.showScreen((short)3);
      finishTransition();
    }
  }

  public final void onFailure(int code){
    setFormState(code);
  }

  /**
   * For id 6 the account is built from the lowercased username and the password with an empty
   * third value and true, stored and made active, and the old session data is wiped before screen
   * 3 opens. Case 6 falls into the empty default, and every other id does nothing.
   */
  public final void onSuccess(int id){
    switch(id){
      case 6:
        Account account=new Account(usernameInput.text.toLowerCase(),passwordInput.text,"",true);
        AppState.storeAccount(account);
        AppState.setActiveAccount(account);
        AppState.getConfig().keepAlive=false;
        display.markBookmarksReady(true);
        AppState.getConfig().keepAlive=false;
        resetSession();
        AppController.getInstance().showScreen((short)3);
        finishTransition();
      default:
        break;
    }
  }

  /**
   * Wipes the previous user's data: the roster, named record stores, config text and flags, open
   * chats and the group counter, then asks AppState for a full reset. Mode 3 calls it when the
   * signed-in name changes.
   */
  private void resetSession(){
    AppState.setRosterItems((RosterItem[])null);
    AppState.deleteStore("NInbx");
    AppState.deleteStore("NSnt");
    AppState.getConfig().title="";
    AppState.getConfig().subtitle="";
    AppState.getConfig().theme="";
    AppState.getConfig().animated=false;
    AppState.getConfig().enabled=false;
    AppState.clearStoredData();
    AppState.deleteStore("NPhnLst");
    AppState.deleteStore("NBtCnt");
    AppState.deleteStore("NSubscReq");
    AppState.deleteStore("NVisitCRooms");
    AppState.deleteStore("NIncomingFile");
    AppState.deleteStore("NVcclps");
    display.resetSessionState();
    AppController.clearChats();
    ChatController.groupCounter=0;
    AppState.completeReset();
  }

  /**
   * A plain reload, so pendingAction is 0 and onImage takes its default branch. The wait screen 10
   * is shown before the 120 by 50 image is requested.
   */
  private void loadCaptcha(){
    errorText=null;
    pendingAction=0;
    display.showScreen((short)10);
    display.updateScreen();
    // captcha image width and height
    int[] size={120,50};
    ChatController.requestImage(size[0],size[1],this);
  }

  /**
   * Keeps the picture for the next mode 2 build, then picks the form message by pendingAction.
   * Resetting it to 0 stops a later image from repeating the message.
   */
  public final void onImage(Image captcha){
    logo=captcha;
    switch(pendingAction){
      case 1:
        display.showForm(2,AppState.getText((short)226),(short)0);
        break;
      case 7:
        display.showForm(2,AppState.getText((short)387),(short)0);
        break;
      case 8:
        display.showForm(2,AppState.getText((short)589),(short)1);
        break;
      case 9:
        display.showForm(2,AppState.getText((short)303),(short)0);
        break;
      case 10:
        display.showForm(2,AppState.getText((short)226),(short)0);
        break;
      default:
        display.showError(2);
        break;
    }
    pendingAction=0;
  }

  /**
   * Maps a failure code to a follow-up. Codes 1, 8, 9 and 10 request a new 120 by 50 captcha and
   * leave pendingAction set for onImage. Code 7 shows its message at once and requests nothing.
   * Any other code does nothing.
   */
  public final void setFormState(int mode){
    int[] size={120,50};
    switch(mode){
      case 1:
        display.switchScreen((short)10,true);
        display.updateScreen();
        ChatController.requestImage(size[0],size[1],this);
        pendingAction=1;
        break;
      case 7:
        usernameCache=usernameInput.text;
        passwordCache=passwordInput.text;
        confirmPasswordCache=confirmPasswordInput.text;
        emailCache=emailInput.text;
        captchaCache=captchaInput!=null?captchaInput.text:null;
        pendingAction=7;
        display.showForm(2,AppState.getText((short)387),(short)0);
        break;
      case 8:
        display.showScreen((short)10);
        display.updateScreen();
        // Code 8 caches the typed fields but blanks captchaCache, since a new picture is on its
        // way; code 9 keeps the captcha text.
        usernameCache=usernameInput.text;
        passwordCache=passwordInput.text;
        confirmPasswordCache=confirmPasswordInput.text;
        emailCache=emailInput.text;
        captchaCache=null;
        ChatController.requestImage(size[0],size[1],this);
        pendingAction=8;
        break;
      case 9:
        display.showScreen((short)10);
        display.updateScreen();
        ChatController.requestImage(size[0],size[1],this);
        usernameCache=usernameInput.text;
        passwordCache=passwordInput.text;
        confirmPasswordCache=confirmPasswordInput.text;
        emailCache=emailInput.text;
        captchaCache=captchaInput!=null?captchaInput.text:null;
        pendingAction=9;
        break;
      case 10:
        display.switchScreen((short)10,true);
        display.updateScreen();
        ChatController.requestImage(size[0],size[1],this);
        pendingAction=10;
    }
  }

  public final void onRefresh(){
    switch(screenMode){
      case 2:
        // Recreated on every mode 2 build with this screen as its listener, replacing any earlier
        // T9 item.
        progressBar=new T9InputItem(1,5,this,true); 
        if(clearFields){
          usernameCache="";
          passwordCache="";
          confirmPasswordCache="";
          emailCache="";
          captchaCache="";
          clearFields=false;
        }
        setTitle(RosterList.truncateText(smallFont,BaseScreen.screenWidth,AppState.getText((short)98)));
        usernameInput=new TextField(0,20,10,0,2,2,this,mainFont,0x80000,64,AppState.getText((short)115));
        addItem(usernameInput);
        WrappedTextItem spacerLabel1=new WrappedTextItem(0,20,2,0,2,2,this,AppState.formatText((short)95,"3"),mainFont);
        spacerLabel1.color=0x999999;
        addItem(spacerLabel1);
        if(errorText!=null&&errorKind==0){
          WrappedTextItem errorLabel=new WrappedTextItem(0,20,2,0,2,2,this,errorText,mainFont);
          errorLabel.color=0xFF0000;
          addItem(errorLabel);
        }
        passwordInput=new TextField(0,20,10,0,2,2,this,mainFont,0x10000,32,AppState.getText((short)108));
        addItem(passwordInput);
        WrappedTextItem spacerLabel2=new WrappedTextItem(0,20,2,0,2,2,this,AppState.formatText((short)95,"5"),mainFont);
        spacerLabel2.color=0x999999;
        addItem(spacerLabel2);
        confirmPasswordInput=new TextField(0,20,10,0,2,2,this,mainFont,0x10000,32,AppState.getText((short)110));
        addItem(confirmPasswordInput);
        emailInput=new TextField(0,20,10,0,2,2,this,mainFont,0,32,AppState.getText((short)99));
        addItem(emailInput);
        // The captcha picture and its input exist only after an image has arrived, so before that
        // the form has no captcha and onOk skips the captcha checks.
        if(logo!=null){
          logoItem=new ReloadItem(0,20,10,0,2,2,this,logo);
          addItem(logoItem);
          captchaInput=new TextField(0,20,10,0,2,2,this,mainFont,0x80000,5,AppState.getText((short)592));
          addItem(captchaInput);
          if(errorText!=null&&errorKind==1){
            WrappedTextItem errorLabel=new WrappedTextItem(0,20,2,0,2,2,this,errorText,mainFont);
            errorLabel.color=0xFF0000;
            addItem(errorLabel);
            scrollToItem(errorLabel);
            selectItem(captchaInput);
          }
          captchaInput.scrollable=true;
          WrappedTextItem spacerLabel3=new WrappedTextItem(0,20,2,0,2,2,this,"",mainFont);
          addItem(spacerLabel3);
          if(waitingForLogin){
            scrollToItem(spacerLabel3);
            selectItem(captchaInput);
          }
        }
        // Cached values are restored after all items exist. A blank or null cache leaves its field
        // as it was built.
        if(!RosterList.isBlank(usernameCache)){
          usernameInput.updateDisplay(usernameCache);
        }
        if(!RosterList.isBlank(passwordCache)){
          passwordInput.updateDisplay(passwordCache);
        }
        if(!RosterList.isBlank(confirmPasswordCache)){
          confirmPasswordInput.updateDisplay(confirmPasswordCache);
        }
        if(!RosterList.isBlank(emailCache)){
          emailInput.updateDisplay(emailCache);
        }
        if(!RosterList.isBlank(captchaCache)){
          captchaInput.updateDisplay(captchaCache);
        }
        break;
      case 3:
        // Coming back from a captcha reload keeps the cached captcha text once; any other entry
        // into sign-in blanks it.
        if(waitingForLogin){
          waitingForLogin=false;
        }else{
          captchaCache="";
        }
        setTitle(RosterList.truncateText(smallFont,BaseScreen.screenWidth,AppState.getText((short)507)));
        usernameInput=new TextField(0,20,10,0,2,2,this,mainFont,0x80000,32,AppState.getText((short)115));
        addItem(usernameInput);
        if(errorText!=null){
          WrappedTextItem errorLabel=new WrappedTextItem(0,20,2,0,2,2,this,errorText,mainFont);
          errorLabel.color=0xFF0000;
          addItem(errorLabel);
        }
        passwordInput=new TextField(0,20,4,0,2,2,this,mainFont,0x10000,32,AppState.getText((short)108));
        addItem(passwordInput);
        rememberBox=new ToggleItem(0,20,8,0,2,2,this,mainFont,1,AppState.getText((short)114));
        // Remember defaults to checked; a stored account then overrides it, and the password is
        // filled in only when that account is marked active.
        rememberBox.selectFirst(true);
        addItem(rememberBox);
        registerItem=new ToggleItem(0,20,1,0,4,2,this,UiHelper.loadFont(mainFont.getFace(),4,mainFont.getSize()),null,null,null,AppState.getText((short)559));
        registerItem.highlighted=true;
        addItem(registerItem);
        WrappedTextItem infoLabel=new WrappedTextItem(0,20,10,0,2,2,this,AppState.getText((short)106),mainFont);
        addItem(infoLabel);
        optionOneBox=new ToggleItem(0,20,1,0,2,2,this,mainFont,2,AppState.getText((short)349));
        addItem(optionOneBox);
        optionTwoBox=new ToggleItem(0,20,1,0,2,2,this,mainFont,2,AppState.getText((short)313));
        addItem(optionTwoBox);
        optionThreeBox=new ToggleItem(0,20,1,0,2,2,this,mainFont,2,AppState.getText((short)329));
        addItem(optionThreeBox);
        optionFourBox=new ToggleItem(0,20,1,0,2,2,this,mainFont,2,AppState.getText((short)312));
        addItem(optionFourBox);
        Account accountData=AppState.getAccount();
        if(accountData!=null){
          if(accountData.name!=null){
            usernameInput.updateDisplay(accountData.name);
          }
          if(accountData.active){
            rememberBox.selectFirst(true);
            if(accountData.domain!=null){
              passwordInput.updateDisplay(accountData.domain);
            }
          }else{
            rememberBox.selectFirst(false);
          }
          selectOption(accountData.type);
        }else{
          rememberBox.selectFirst(true);
          selectOption(0);
        }
        // Because && binds tighter than ||, restoreFields forces both fields to the saved values
        // even if they are null; without it a saved value fills only an empty field. For example,
        // stored name "bob" and saved "amy" with restoreFields false keeps "bob".
        if(usernameInput.text.equals("")&&savedUsername!=null||restoreFields){
          usernameInput.updateDisplay(savedUsername);
        }
        if(passwordInput.text.equals("")&&savedPassword!=null||restoreFields){
          passwordInput.updateDisplay(savedPassword);
        }
        savedUsername=null;
        savedPassword=null;
        restoreFields=false;
        onKeyClear();
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        String titleText=AppState.getText((short)659);
        setTitle(RosterList.truncateText(smallFont,BaseScreen.screenWidth,titleText));
        String labelText=AppState.getText((short)660);
        phoneLabel=new WrappedTextItem(0,20,2,0,2,2,this,labelText,mainFont);
        addItem(phoneLabel);
        phoneInput=new TextField(0,20,6,0,2,2,this,mainFont,RosterList.getSeparatorWidth(),32,AppState.getText((short)582));
        // Prefilled with "+", so an untouched field trims to "+", which is not blank, and onOk
        // goes on to the length check.
        phoneInput.updateDisplay("+");
        addItem(phoneInput);
        WrappedTextItem hintLabel=new WrappedTextItem(0,20,2,0,2,2,this,AppState.getText((short)457),mainFont);
        hintLabel.color=0x999999;
        addItem(hintLabel);
        break;
      case 8:
        setTitle(RosterList.truncateText(smallFont,BaseScreen.screenWidth,AppState.getText((short)0)));
        signInItem=new IconTwoLineItem(0,0,0,0,0,20,this,UiHelper.loadIcon("icon_sign_in"),AppState.getText((short)57),AppState.getText((short)342),smallFont,mainFont,(short)5);
        addItem(signInItem);
        createAccountItem=new IconTwoLineItem(0,0,0,0,0,20,this,UiHelper.loadIcon("icon_create_new"),AppState.getText((short)98),AppState.getText((short)354),smallFont,mainFont,(short)5);
        addItem(createAccountItem);
        createNewItem=new ToggleItem(0,20,1,0,4,2,this,UiHelper.loadFont(mainFont.getFace(),4,mainFont.getSize()),null,null,null,AppState.getText((short)105));
        createNewItem.highlighted=true;
        addItem(createNewItem);
        onKeyClear();
        break;
      case 9:
        // Loaded once and then reused, so onOk writes the choice into this same config object.
        if(settings==null){
          settings=AppState.getConfig();
        }
        setTitle(RosterList.truncateText(smallFont,BaseScreen.screenWidth,AppState.getText((short)576)));
        WrappedTextItem infoText=new WrappedTextItem(0,20,4,0,2,2,this,AppState.getText((short)442),mainFont);
        addItem(infoText);
        statusOnlineBox=new ToggleItem(0,20,4,0,2,2,this,mainFont,2,AppState.getText((short)755));
        addItem(statusOnlineBox);
        statusAwayBox=new ToggleItem(0,20,4,0,2,2,this,mainFont,2,AppState.getText((short)476));
        addItem(statusAwayBox);
        statusBusyBox=new ToggleItem(0,20,2,0,2,2,this,mainFont,2,AppState.getText((short)455));
        addItem(statusBusyBox);
        // threadCount 1 checks away, 2 checks busy, and anything else checks online; onOk stores 4
        // for online, which lands in the default here.
        switch(AppState.getConfig().threadCount){
          case 1:
            statusAwayBox.selectFirst(true);
            break;
          case 2:
            statusBusyBox.selectFirst(true);
            break;
          default:
            statusOnlineBox.selectFirst(true);
            break;
        }
        onKeyClear();
        // Returns so the trailing label update below is skipped for this mode only.
        return;
    }
    onKeyClear();
  }

  public final void onSoftLeft(){
    switch(screenMode){
      case 2:
        // With T9 input active, the left key deletes a character; otherwise it drops every cached
        // field before showing error 8, so a later registration form starts empty.
        if(progressBar!=null&&progressBar.isActive()){
          progressBar.deleteChar();
        }else{
          usernameCache=null;
          passwordCache=null;
          confirmPasswordCache=null;
          emailCache=null;
          captchaCache=null;
          display.showError(8);
        }
        break;
      case 3:
        // Keeps the typed sign-in values, then falls through into the 4–7 case to show error 8.
        if(usernameInput!=null&&usernameInput.text!=null){
          savedUsername=usernameInput.text;
        }
        if(passwordInput!=null&&passwordInput.text!=null){
          savedPassword=passwordInput.text;
        }
        restoreFields=true;
      case 4:
      case 5:
      case 6:
      case 7:
        display.showError(8);
        break;
      // Rebuilds as the sign-in form; restoreFields, set when mode 9 was entered from sign-in,
      // brings the typed values back.
      case 9:
        screenMode=3;
        restart();
        break;
      case 8:
        Nimbuzz.exitApp();
        break;
    }
  }

  public final void onSoftRight(){
    switch(screenMode){
      case 2:
        // Reloading the captcha caches the other fields and sets waitingForLogin so the rebuilt
        // form returns to the captcha input.
        if(logoItem!=null&&logoItem.isActive()){
          waitingForLogin=true;
          usernameCache=usernameInput.text;
          passwordCache=passwordInput.text;
          confirmPasswordCache=confirmPasswordInput.text;
          emailCache=emailInput.text;
          loadCaptcha();
        }
        if(createNewItem!=null&&createNewItem.isActive()){
          display.showError(7);
        }
        if(getSelectedItem()==captchaInput){
          progressBar.resumeInput();
          display.repaintCanvas();
        }
        break;
      case 3:
        ContactListView selectedItem=getSelectedItem();
        // Clears the other three option boxes so at most one option remains checked along with the
        // selected one.
        if(selectedItem==optionOneBox){
          optionTwoBox.selectFirst(false);
          optionThreeBox.selectFirst(false);
          optionFourBox.selectFirst(false);
        }else if(selectedItem==optionTwoBox){
          optionOneBox.selectFirst(false);
          optionThreeBox.selectFirst(false);
          optionFourBox.selectFirst(false);
        }else if(selectedItem==optionThreeBox){
          optionOneBox.selectFirst(false);
          optionTwoBox.selectFirst(false);
          optionFourBox.selectFirst(false);
        }else if(selectedItem==optionFourBox){
          optionOneBox.selectFirst(false);
          optionTwoBox.selectFirst(false);
          optionThreeBox.selectFirst(false);
        }else if(selectedItem==registerItem){
          savedUsername=usernameInput.text;
          savedPassword=passwordInput.text;
          restoreFields=true;
          screenMode=9;
          restart();
        }
      case 4:
      case 5:
      case 6:
      case 7:
        break;
      case 9:
        ContactListView pinItem=getSelectedItem();
        // Same exclusivity for the three mode 9 boxes: choosing one clears the other two.
        if(pinItem==statusAwayBox){
          statusOnlineBox.selectFirst(false);
          statusBusyBox.selectFirst(false);
        }else if(pinItem==statusBusyBox){
          statusOnlineBox.selectFirst(false);
          statusAwayBox.selectFirst(false);
        }else if(pinItem==statusOnlineBox){
          statusAwayBox.selectFirst(false);
          statusBusyBox.selectFirst(false);
        }
        break;
      case 8:
        onFinish();
        break;
    }
  }

  public final void onOk(){
    switch(screenMode){
      case 2:
        // With T9 input active, OK clears its text rather than submitting the form.
        if(progressBar!=null&&progressBar.isActive()){
          progressBar.clearText();
          break;
        }
        String fields=usernameInput.text+passwordInput.text+emailInput.text+(captchaInput!=null?captchaInput.text:"");
        try{
          // Checks run in order and the first failure throws with its message. For example,
          // username "ab" passes the empty check but fails the length-3 minimum and reports text
          // 591. The password needs at least 5 characters after trimming, and an empty email is
          // accepted.
          if(usernameInput.text.length()==0){
            throw new Exception(AppState.formatText((short)107,AppState.getText((short)115)));
          }else if(usernameInput.text.trim().length()<3||!RosterList.isUnreservedOnly(usernameInput.text.trim())){
            String errorMsg=AppState.getText((short)591);
            throw new Exception(errorMsg);
          }else if(passwordInput.text.trim().length()==0){
            throw new Exception(AppState.formatText((short)107,AppState.getText((short)108)));
          }else if(passwordInput.text.trim().length()<5||!RosterList.isUnreservedOnly(passwordInput.text.trim())){
            throw new Exception(AppState.getText((short)111));
          }else if(confirmPasswordInput.text.length()==0){
            throw new Exception(AppState.formatText((short)107,AppState.getText((short)110)));
          }else if(!passwordInput.text.equals(confirmPasswordInput.text)){
            throw new Exception(AppState.getText((short)109));
          }else if(!emailInput.text.equals("")&&!RosterList.isValidEmail(emailInput.text)){
            throw new Exception(AppState.getText((short)100));
          }else if(captchaInput!=null&&captchaInput.text.trim().length()==0){
            throw new Exception(AppState.getText((short)590));
          }else if(fields.indexOf('\n')!=-1||fields.indexOf('\r')!=-1){
            throw new Exception(AppState.getText((short)226)); // a line break would start another field of the registration's body
          }
        }catch(Exception e){
          // On failure, every field is cached, the selection goes back to the first item and the
          // message is shown in alert 74 with this screen as listener.
          usernameCache=usernameInput.text;
          selectItem(usernameInput);
          passwordCache=passwordInput.text;
          confirmPasswordCache=confirmPasswordInput.text;
          emailCache=emailInput.text;
          captchaCache=captchaInput!=null?captchaInput.text:null;
          resetSelection();
          selectedIndex=0;
          display.repaintCanvas();
          String popupMsg=e.getMessage();
          display.showAlert(74,null,popupMsg,this);
          return;
        }
        usernameCache=usernameInput.text;
        passwordCache=passwordInput.text;
        confirmPasswordCache=confirmPasswordInput.text;
        emailCache=emailInput.text;
        captchaCache=captchaInput!=null?captchaInput.text:null;
        waitingForLogin=false;
        // Submits with an empty captcha when no picture was shown; screen 12 appears while the
        // request runs.
        ChatController.requestRegistration(usernameInput.text,passwordInput.text,emailInput.text,captchaInput!=null?captchaInput.text:"",this);
        display.showScreen((short)12);
        break;
      case 3:
        if(passwordInput!=null){
          String uname=usernameInput.text;
          String passwordValue=passwordInput.text;
          currentAccount=AppState.getAccount();
          if(currentAccount==null){
            // Marked when no account has been stored yet.
            display.markBookmarksReady(true);
          }
          if(uname==null||uname.length()==0){
            display.showAlert(3,null,AppState.getText((short)102),this);
            return;
          }else if(passwordValue!=null&&passwordValue.length()==0){
            display.showAlert(3,null,AppState.getText((short)101),this);
            return;
          }
          String domain=null;
          if(currentAccount!=null){
            domain=currentAccount.resource;
          }
          int type=0;
          // The type is taken from the first checked option box in order, and stays 0 when none is
          // checked.
          if(screenMode==3){
            if(optionOneBox!=null&&optionOneBox.checked2){
              type=0;
            }else if(optionTwoBox!=null&&optionTwoBox.checked2){
              type=2;
            }else if(optionThreeBox!=null&&optionThreeBox.checked2){
              type=4;
            }else if(optionFourBox!=null&&optionFourBox.checked2){
              type=5;
            }
          }
          Account newAccount=new Account(uname.toLowerCase(),passwordValue,domain,rememberBox.checked2);
          newAccount.type=type;
          AppState.storeAccount(newAccount);
          // Signing in under a different name wipes the previous user's session data before the
          // new account becomes active.
          if(currentAccount!=null&&!currentAccount.name.equals(newAccount.name)){
            resetSession();
            display.markBookmarksReady(true);
          }
          AppState.setActiveAccount(newAccount);
          // This reduces to type 5 with either no config or a config not marked encrypted; only
          // then is the user asked to confirm (76), and onNavigate continues. Any other account
          // goes straight to screen 3.
          if(newAccount.type==5&&(newAccount.type!=5||AppState.getConfig()==null||!AppState.getConfig().encrypted)){
            display.showConfirm(76,this);
            return;
          }else{
            display.showScreen((short)3);
            finishTransition();
            break;
          }
        }
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        String phoneNumber=phoneInput.text.trim();
        // A blank number shows message 112 and stays; a number that passes isLongString opens
        // screen 14 and requests the SMS; any other number shows message 113.
        if(!RosterList.isBlank(phoneNumber)){
          if(RosterList.isLongString(phoneNumber)){
            display.showScreen((short)14);
            ChatController.requestPasswordSms(phoneNumber,display.getGm());
          }else{
            display.showWait(AppState.getText((short)113),true,false);
          }
        }else{
          display.showWait(AppState.getText((short)112),true,false);
          return;
        }
        break;
      case 9:
        // Away stores 1, busy stores 2 and online stores 4, each also setting a connection mode;
        // with no box checked, 0 is saved and the connection mode is left as it was.
        settings.threadCount=0;
        if(statusAwayBox.checked2){
          settings.threadCount=1;
          AppState.getServerConnection().setConnectionMode(1);
        }else if(statusBusyBox.checked2){
          settings.threadCount=2;
          AppState.getServerConnection().setConnectionMode(2);
        }else if(statusOnlineBox.checked2){
          settings.threadCount=4;
          AppState.getServerConnection().setConnectionMode(1);
        }
        AppState.saveSettings(settings);
        display.showError(3);
        break;
      case 8:
        onFinish();
        break;
    }
  }
}
