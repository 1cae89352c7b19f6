package unnamed;

import com.nimbuzz.Nimbuzz;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AppController implements Listener, ScreenListener, ActionHandler, ResultListener, Cancellable
{
  private static ServerConnectionController connectionController;
  private static int timeoutSeconds = 60;
  private static int retryCount;
  private static BaseScreen currentScreen2;
  private static RosterScreen formScreen;
  private static ChatController chatController;
  private static AppController instance;
  public static Vector ignored;

  public static int hFlag;
  public static int[] flagsArray;
  public static boolean audioEnabled;
  public static boolean connected2;
  public static boolean flagT;
  public static boolean flagV;

  private Object[] cachedObjects;
  private boolean awaitingAuth;
  private long lastActivity;
  public boolean flagL2;
  public long startTime;
  public boolean connecting;

  private static IqStanza sendProfileUpdate(String service, String from, Recipient[] recipients, String fileName, String fileSize, String description, String sid, boolean voiceMessage, long duration)
  {
    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("to", service + "." + AppState.getDomain());

    if (from != null)
    {
      iqStanza.setAttribute("from", from);
    }

    iqStanza.setAttribute("id", "NFTStrmInit_" + sid);

    Message siMessage = new Message("si");
    siMessage.setAttribute("xmlns", "http://jabber.org/protocol/si");
    siMessage.setAttribute("id", sid);
    siMessage.setAttribute("profile", "http://jabber.org/protocol/si/profile/file-transfer");

    if (fileName != null && fileName.endsWith(".amr"))
    {
      siMessage.setAttribute("mime-type", "audio/amr");
    }

    iqStanza.addChild(siMessage);

    // avatar uploads carry no recipient list
    if (!service.equals("avatar"))
    {
      Message addressesMessage = new Message("addresses");
      addressesMessage.setAttribute("xmlns", "http://jabber.org/protocol/address");
      siMessage.addChild(addressesMessage);

      for (int i = 0; i < recipients.length; i++)
      {
        Message addressMessage = new Message("address");
        addressMessage.setAttribute("type", "to");
        addressMessage.setAttribute("jid", recipients[i].jid);
        addressesMessage.addChild(addressMessage);
      }
    }

    Message fileMessage = new Message("file");
    fileMessage.setAttribute("xmlns", "http://jabber.org/protocol/si/profile/file-transfer");
    fileMessage.setAttribute("name", RosterList.escapeXml(fileName));
    fileMessage.setAttribute("size", fileSize);
    siMessage.addChild(fileMessage);

    if (description != null)
    {
      String escapedDescription = RosterList.escapeXml(description);
      Message descMessage = new Message("desc");
      descMessage.setText(RosterList.escapeXml(escapedDescription));
      fileMessage.addChild(descMessage);
    }

    if (voiceMessage)
    {
      Message xMessage = new Message("x");
      xMessage.setAttribute("xmlns", "jabber:x:data");
      xMessage.setAttribute("type", "result");
      fileMessage.addChild(xMessage);

      Message tagsField = new Message("field");
      tagsField.setAttribute("var", "tags");
      xMessage.addChild(tagsField);

      Message tagsValue = new Message("value");
      tagsValue.setText("voicemessage");
      tagsField.addChild(tagsValue);

      Message durationField = new Message("field");
      durationField.setAttribute("var", "duration");
      xMessage.addChild(durationField);

      Message durationValue = new Message("value");
      durationValue.setText(RosterList.formatDuration(duration));
      durationField.addChild(durationValue);
    }

    Message featureMessage = new Message("feature");
    featureMessage.setAttribute("xmlns", "http://jabber.org/protocol/feature-neg");
    siMessage.addChild(featureMessage);

    Message formMessage = new Message("x");
    formMessage.setAttribute("xmlns", "jabber:x:data");
    formMessage.setAttribute("type", "form");
    featureMessage.addChild(formMessage);

    Message methodField = new Message("field");
    methodField.setAttribute("var", "stream-method");

    if (!service.equals("avatar"))
    {
      methodField.setAttribute("type", "list-multi");
    }

    else
    {
      methodField.setAttribute("type", "list-single");
    }

    formMessage.addChild(methodField);

    Message optionMessage = new Message("option");
    methodField.addChild(optionMessage);

    Message optionValue = new Message("value");
    optionValue.setText("http://jabber.org/protocol/ibb");
    optionMessage.addChild(optionValue);

    return iqStanza;
  }

  public static IqStanza buildPhonebookMerge(String from, PhonebookEntry[] entries, Vector groupIds)
  {
    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("from", from);
    iqStanza.setAttribute("to", "friends." + AppState.getDomain());
    iqStanza.setAttribute("id", "ff-001");

    Message pbMessage = new Message("pb");
    pbMessage.setAttribute("xmlns", "nimbuzz:phonebook#merge");
    pbMessage.setAttribute("did", AppState.getDeviceId());

    Hashtable hashtable = getHashtable();
    String vendor = (String) hashtable.get("vendor");
    String model = (String) hashtable.get("model");
    pbMessage.setAttribute("dt", vendor + " " + model);

    if (entries != null)
    {
      for (int i = 0; i < entries.length; i++)
      {
        if (entries[i].status == 0)
        {
          Message entryMessage = new Message("e");
          entryMessage.setAttribute("l", String.valueOf(entries[i].hashCode()));

          for (int j = 0; j < entries[i].numbers.length; j++)
          {
            String number = entries[i].numbers[j];
            Message numberMessage = new Message("n");
            numberMessage.setText(number);
            entryMessage.addChild(numberMessage);
          }

          pbMessage.addChild(entryMessage);
        }
      }
    }

    if (groupIds != null)
    {
      Enumeration enumeration = groupIds.elements();

      while (enumeration.hasMoreElements())
      {
        int groupId = ((Integer) enumeration.nextElement()).intValue();
        Message entryMessage = new Message("e");
        entryMessage.setAttribute("g", String.valueOf(groupId));
        pbMessage.addChild(entryMessage);
      }
    }

    // nothing to merge: no request
    if (pbMessage.getChildren() != null && pbMessage.getChildren().size() != 0)
    {
      iqStanza.addChild(pbMessage);
      return iqStanza;
    }

    return null;
  }

  public static IqStanza buildPhonebook(String from, PhonebookEntry[] entries)
  {
    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("from", from);
    iqStanza.setAttribute("to", "friends." + AppState.getDomain());
    iqStanza.setAttribute("id", "ff-001");

    Message pbMessage = new Message("pb");
    pbMessage.setAttribute("xmlns", "nimbuzz:phonebook");
    pbMessage.setAttribute("did", AppState.getDeviceId());

    Hashtable hashtable = getHashtable();
    String vendor = (String) hashtable.get("vendor");
    String model = (String) hashtable.get("model");
    pbMessage.setAttribute("dt", vendor + " " + model);

    try
    {
      for (int i = 0; i < entries.length; i++)
      {
        Message entryMessage = new Message("e");
        entryMessage.setAttribute("l", String.valueOf(entries[i].hashCode()));

        for (int j = 0; j < entries[i].numbers.length; j++)
        {
          String number = entries[i].numbers[j];
          Message numberMessage = new Message("n");
          numberMessage.setText(number);
          entryMessage.addChild(numberMessage);
        }

        pbMessage.addChild(entryMessage);
      }
    }

    catch (IndexOutOfBoundsException e)
    {
    }

    iqStanza.addChild(pbMessage);
    return iqStanza;
  }

  public static void sendRoomIgnoreList(String roomName)
  {
    Vector ignoredNicks = ignored;
    Vector roomNicks = RosterScreen.joinedNicks;
    int ignoredCount;

    if (ignoredNicks == null)
    {
      ignoredCount = 0;
    }
    else
    {
      ignoredCount = ignoredNicks.size();
    }

    Vector allNicks = new Vector();

    int i;

    if (ignoredNicks != null)
    {
      for (i = 0; i < ignoredNicks.size(); i++)
      {
        allNicks.addElement(ignoredNicks.elementAt(i));
      }
    }

    if (roomNicks != null)
    {
      for (i = 0; i < roomNicks.size(); i++)
      {
        allNicks.addElement(roomNicks.elementAt(i));
      }
    }

    IqStanza iqStanza = new IqStanza();

    iqStanza.setAttribute("from", AppState.getUserJid());
    iqStanza.setAttribute("id", "NIgRoomU");
    iqStanza.setAttribute("to", roomName + "@conference." + AppState.getDomain());
    iqStanza.setAttribute("type", "set");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "http://jabber.org/protocol/muc#ignore");
    iqStanza.addChild(queryMessage);

    for (i = 0; i < allNicks.size(); i++)
    {
      Message itemMessage = new Message("item");
      queryMessage.addChild(itemMessage);
      itemMessage.setAttribute("ignore", allNicks.elementAt(i).toString());
      // nicks from the own ignore list get "0", those from the room list "1"
      itemMessage.setAttribute("value", i < ignoredCount ? "0" : "1");
    }

    dispatch(iqStanza);
  }

  public void requestShopToken()
  {
    connecting = false;
    AppState.beginRequest();

    showPopup(1, null, AppState.getString((short) 781), this);

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "get");
    iqStanza.setAttribute("to", "token." + AppState.getDomain());
    iqStanza.setAttribute("id", "NWorldToken");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "nimbuzz:token");
    iqStanza.addChild(queryMessage);

    Message typeMessage = new Message("type");
    typeMessage.setText("shop");
    queryMessage.addChild(typeMessage);

    Message branchMessage = new Message("branch");
    branchMessage.setText(Nimbuzz.getBranch());
    queryMessage.addChild(branchMessage);

    Message versionMessage = new Message("version");
    queryMessage.addChild(versionMessage);

    String version = Nimbuzz.getVersion();
    if (version == null || version.length() == 0)
    {
      version = "0.0.0";
    }

    String[] versionArray = AppState.split(version, '.');

    Message majorMessage = new Message("major");
    majorMessage.setText(versionArray[0]);
    versionMessage.addChild(majorMessage);

    Message minorMessage = new Message("minor");
    minorMessage.setText(versionArray[1]);
    versionMessage.addChild(minorMessage);

    Message categoryMessage = new Message("category");
    categoryMessage.setText("");
    queryMessage.addChild(categoryMessage);

    dispatch(iqStanza);
  }

  public static void requestVersionCheck()
  {
    String version = Nimbuzz.getVersion();
    if (version == null || version.length() == 0)
    {
      version = "0.0.0";
    }

    String brand = Nimbuzz.getBrand();
    String model = Nimbuzz.getModel();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("to", "update." + AppState.getDomain());
    iqStanza.setAttribute("type", "get");
    iqStanza.setAttribute("id", "NVM");

    Message vmMessage = new Message("vm");
    vmMessage.setAttribute("xmlns", "http://nimbuzz.com/protocol/versionmanagement");
    vmMessage.setAttribute("type", "short");

    Message variantMessage = new Message("variant");

    Message branchMessage = new Message("branch");
    branchMessage.setText(Nimbuzz.getBranch());
    variantMessage.addChild(branchMessage);

    Message brandMessage = new Message("brand");
    brandMessage.setText(brand);
    variantMessage.addChild(brandMessage);

    Message modelMessage = new Message("model");
    modelMessage.setText(model);
    variantMessage.addChild(modelMessage);

    vmMessage.addChild(variantMessage);

    Message versionMessage = new Message("version");

    String[] versionArray = AppState.split(version, '.');

    Message majorMessage = new Message("major");
    majorMessage.setText(versionArray[0]);
    versionMessage.addChild(majorMessage);

    Message minorMessage = new Message("minor");
    minorMessage.setText(versionArray[1]);
    versionMessage.addChild(minorMessage);

    Message buildMessage = new Message("build");
    buildMessage.setText(versionArray[2]);
    versionMessage.addChild(buildMessage);

    vmMessage.addChild(versionMessage);

    iqStanza.addChild(vmMessage);

    dispatch(iqStanza);
  }

  public static void requestTellUsToken()
  {
    String version = Nimbuzz.getVersion();
    if (version == null || version.length() == 0)
    {
      version = "0.0.0";
    }

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "get");
    iqStanza.setAttribute("to", "token.nimbuzz.com");
    iqStanza.setAttribute("id", "token");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "nimbuzz:token");
    iqStanza.addChild(queryMessage);

    Message typeMessage = new Message("type");
    typeMessage.setText("tell-us");
    queryMessage.addChild(typeMessage);

    Message branchMessage = new Message("branch");
    branchMessage.setText(Nimbuzz.getBranch());
    queryMessage.addChild(branchMessage);

    Message versionMessage = new Message("version");
    queryMessage.addChild(versionMessage);

    String[] versionArray = AppState.split(version, '.');

    Message majorMessage = new Message("major");
    majorMessage.setText(versionArray[0]);
    versionMessage.addChild(majorMessage);

    Message minorMessage = new Message("minor");
    minorMessage.setText(versionArray[1]);
    versionMessage.addChild(minorMessage);

    dispatch(iqStanza);
  }

  public static void sendDiscoInfoResult(String to, String requestId)
  {
    String version = Nimbuzz.getVersion();
    if (version == null || version.length() == 0)
    {
      version = "0.0.0";
    }

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("id", requestId);
    iqStanza.setAttribute("type", "result");
    iqStanza.setAttribute("to", to);

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "http://jabber.org/protocol/disco#info");

    Message identityMessage = new Message("identity");
    identityMessage.setAttribute("category", "client");
    identityMessage.setAttribute("type", "phone");
    queryMessage.addChild(identityMessage);

    Message featureMessage = new Message("feature");
    featureMessage.setAttribute("var", "http://jabber.org/protocol/disco#info");
    queryMessage.addChild(featureMessage);

    Message featureMessage2 = new Message("feature");
    featureMessage2.setAttribute("var", "http://jabber.org/protocol/ibb");
    queryMessage.addChild(featureMessage2);

    iqStanza.addChild(queryMessage);

    Message xMessage = new Message("x");
    xMessage.setAttribute("type", "result");
    xMessage.setAttribute("xmlns", "jabber:x:data");
    queryMessage.addChild(xMessage);

    Message fieldMessage = new Message("field");
    fieldMessage.setAttribute("var", "FORM_TYPE");
    fieldMessage.setAttribute("type", "hidden");
    xMessage.addChild(fieldMessage);

    Message valueMessage = new Message("value");
    valueMessage.setText("http://www.nimbuzz.com/en/protocol/clientversion");
    fieldMessage.addChild(valueMessage);

    String language = UiHelper.getLocaleCode();

    String[] versionArray = AppState.split(version, '.');

    addField(xMessage, "label", "branch", Nimbuzz.getBranch());
    addField(xMessage, "label", "brand", Nimbuzz.getBrand());
    addField(xMessage, "label", "model", Nimbuzz.getModel());
    addField(xMessage, "label", "major", versionArray[0]);
    addField(xMessage, "label", "minor", versionArray[1]);
    addField(xMessage, "label", "build", versionArray[2]);
    addField(xMessage, "label", "language", language);

    dispatch(iqStanza);
  }

  public static void sendVersionResult(String to, String eventid)
  {
    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("id", eventid);
    iqStanza.setAttribute("type", "result");
    iqStanza.setAttribute("to", to);

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "jabber:iq:version");

    Message nameMessage = new Message("name");
    nameMessage.setText("Nimbuzz MIDP");

    Message versionMessage = new Message("version");
    versionMessage.setText(Nimbuzz.getVersion() + " " + Nimbuzz.getBrand() + "_" + Nimbuzz.getModel());

    queryMessage.addChild(nameMessage);
    queryMessage.addChild(versionMessage);

    iqStanza.addChild(queryMessage);

    dispatch(iqStanza);
  }

  public static void requestPhoneNormalization(String countryCode, String phoneNumber)
  {
    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("id", "NPhNrNorm");
    iqStanza.setAttribute("to", "validate." + AppState.getDomain());
    iqStanza.setAttribute("type", "get");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "nimbuzz:normalize");

    Message nMessage = new Message("n");
    nMessage.setAttribute("cc", countryCode);
    nMessage.setText(RosterList.escapeXml(phoneNumber));
    queryMessage.addChild(nMessage);

    iqStanza.addChild(queryMessage);

    dispatch(iqStanza);
  }

  public static void requestClientConfig()
  {
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("id", "NClntConf");
    iqStanza.setAttribute("to", "clientconf." + AppState.getDomain());
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("type", "get");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "nimbuzz:clientconf");
    iqStanza.addChild(queryMessage);

    dispatch(iqStanza);
  }

  public static void requestNotificationRoster()
  {
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("id", "NNfbleRst");
    iqStanza.setAttribute("type", "get");
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("to", "proxy." + AppState.getDomain());

    Message rosterMessage = new Message("roster");
    rosterMessage.setAttribute("xmlns", "nimbuzz:notifications");
    iqStanza.addChild(rosterMessage);

    dispatch(iqStanza);
  }

  public static void clearAvatar()
  {
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("to", "avatar." + AppState.getDomain());
    iqStanza.setAttribute("id", "NAvatR");

    Message avatarMessage = new Message("avatar");
    avatarMessage.setAttribute("xmlns", "nimbuzz:avatar");
    iqStanza.addChild(avatarMessage);

    dispatch(iqStanza);
  }

  public static void requestAvatar(String jid)
  {
    String userJid = AppState.getUserJid();

    int avatarSize = instance.getAvatarSize();

    if (avatarSize > 0)
    {
      String size = String.valueOf(AppState.getAvatarDimension(avatarSize));

      IqStanza iqStanza = new IqStanza();
      iqStanza.setAttribute("type", "get");
      iqStanza.setAttribute("from", userJid);
      iqStanza.setAttribute("to", "avatar." + AppState.getDomain());
      iqStanza.setAttribute("id", "NAvatReq");

      Message avatarMessage = new Message("avatar");
      avatarMessage.setAttribute("xmlns", "nimbuzz:avatar");
      avatarMessage.setAttribute("jid", jid);
      avatarMessage.setAttribute("height", size);
      avatarMessage.setAttribute("width", size);
      iqStanza.addChild(avatarMessage);

      dispatch(iqStanza);
    }
  }

  public static void checkAvatar(String jid, String avatarMd5)
  {
    int avatarSize = instance.getAvatarSize();
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "get");
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("to", "avatar." + AppState.getDomain());
    iqStanza.setAttribute("id", "NAvatChckU");

    String size = String.valueOf(AppState.getAvatarDimension(avatarSize));

    Message avatarMessage = new Message("avatar");
    avatarMessage.setAttribute("jid", jid);
    avatarMessage.setAttribute("md5", avatarMd5);
    avatarMessage.setAttribute("height", size);
    avatarMessage.setAttribute("width", size);
    avatarMessage.setAttribute("xmlns", "nimbuzz:avatar");
    iqStanza.addChild(avatarMessage);

    dispatch(iqStanza);
  }

  public static void openIbb(String receiver, String fileId)
  {
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("to", receiver + "." + AppState.getDomain());
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("id", "NFTInitIBB_" + fileId);

    Message openMessage = new Message("open");
    openMessage.setAttribute("xmlns", "http://jabber.org/protocol/ibb");
    openMessage.setAttribute("block-size", "4096");
    openMessage.setAttribute("sid", fileId);
    iqStanza.addChild(openMessage);

    dispatch(iqStanza);
  }

  public static void closeIbb(String chatNode, String actionId)
  {
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("to", chatNode + "." + AppState.getDomain());
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("id", "NFTCloseIBB_" + actionId);

    Message closeMessage = new Message("close");
    closeMessage.setAttribute("xmlns", "http://jabber.org/protocol/ibb");
    closeMessage.setAttribute("sid", actionId);
    iqStanza.addChild(closeMessage);

    dispatch(iqStanza);
  }

  public static void sendIbbData(String receiver, String data, int seqno, String id)
  {
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("id", "NFTPcktDat_" + id);
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("to", receiver + "." + AppState.getDomain());

    Message dataMessage = new Message("data");
    dataMessage.setAttribute("xmlns", "http://jabber.org/protocol/ibb");
    dataMessage.setAttribute("sid", "" + id);
    dataMessage.setAttribute("seq", "" + seqno);
    dataMessage.setText(data);
    iqStanza.addChild(dataMessage);

    dispatch(iqStanza);
  }

  public static void grantModerator(String roomName, String jid, String nick)
  {
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("from", userJid);

    roomName = RosterList.escapeXml(roomName.toLowerCase());

    iqStanza.setAttribute("to", roomName + "@conference." + AppState.getDomain());

    iqStanza.setAttribute("id", "NGMod");
    iqStanza.setAttribute("type", "set");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "http://jabber.org/protocol/muc#admin");

    Message itemMessage1 = new Message("item");
    itemMessage1.setAttribute("affiliation", "admin");
    itemMessage1.setAttribute("jid", jid);
    queryMessage.addChild(itemMessage1);

    Message itemMessage2 = new Message("item");
    itemMessage2.setAttribute("role", "moderator");
    itemMessage2.setAttribute("nick", nick);
    queryMessage.addChild(itemMessage2);

    iqStanza.addChild(queryMessage);

    dispatch(iqStanza);
  }

  private static IqStanza buildAdminSet(String roomName, String requestId, String[][] roleInfo, String reason)
  {
    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("to", RosterList.escapeXml(roomName.toLowerCase()) + "@" + "conference." + AppState.getDomain());
    iqStanza.setAttribute("id", requestId);
    iqStanza.setAttribute("type", "set");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "http://jabber.org/protocol/muc#admin");
    iqStanza.addChild(queryMessage);

    Message itemMessage = new Message("item");
    itemMessage.setAttribute(roleInfo[0][0], roleInfo[0][1]);
    itemMessage.setAttribute(roleInfo[1][0], roleInfo[1][1]);
    queryMessage.addChild(itemMessage);

    Message reasonMessage = new Message("reason");
    reasonMessage.setText(reason);
    itemMessage.addChild(reasonMessage);

    return iqStanza;
  }

  private static IqStanza buildAdminQuery(String roomName, String requestId, String key, String value)
  {
    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("to", RosterList.escapeXml(roomName.toLowerCase()) + "@" + "conference." + AppState.getDomain());
    iqStanza.setAttribute("id", requestId);
    iqStanza.setAttribute("type", "get");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "http://jabber.org/protocol/muc#admin");
    iqStanza.addChild(queryMessage);

    Message itemMessage = new Message("item");
    itemMessage.setAttribute(key, value);
    queryMessage.addChild(itemMessage);

    return iqStanza;
  }

  public static void requestRegistrationForm(String service)
  {
    IqStanza iqStanza = new IqStanza();

    iqStanza.setAttribute("type", "get");

    iqStanza.setAttribute("to", service + "." + AppState.getDomain());

    iqStanza.setAttribute("id", "NTReg");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "jabber:iq:register");
    iqStanza.addChild(queryMessage);

    dispatch(iqStanza);
  }

  public static void requestFileDownload(String filename)
  {
    IqStanza iqStanza = new IqStanza();

    iqStanza.setAttribute("type", "get");

    iqStanza.setAttribute("to", "saf." + AppState.getDomain());

    iqStanza.setAttribute("id", "NFTGIBBF");

    Message requestMessage = new Message("getfile");
    requestMessage.setAttribute("xmlns", "nimbuzz:filestore");
    filename = RosterList.escapeXml(filename);
    requestMessage.setAttribute("name", filename);
    iqStanza.addChild(requestMessage);

    dispatch(iqStanza);
  }

  public static void requestFileInfo(String filename)
  {
    IqStanza listIbb = new IqStanza();
    listIbb.setAttribute("type", "get");

    listIbb.setAttribute("id", "NFTGFL");
    listIbb.setAttribute("to", "saf." + AppState.getDomain());

    Message stoMsg = new Message("get");
    stoMsg.setAttribute("xmlns", "nimbuzz:filestore");
    filename = RosterList.escapeXml(filename);
    stoMsg.setAttribute("name", filename);
    listIbb.addChild(stoMsg);

    dispatch(listIbb);
  }

  public static void deleteFile(String filename)
  {
    IqStanza deleteIbbIq = new IqStanza();
    deleteIbbIq.setAttribute("type", "set");

    deleteIbbIq.setAttribute("id", "NFTDelF");

    deleteIbbIq.setAttribute("to", "saf." + AppState.getDomain());

    Message deleteMessage = new Message("delete");
    deleteMessage.setAttribute("xmlns", "nimbuzz:filestore");
    filename = RosterList.escapeXml(filename);
    deleteMessage.setAttribute("name", filename);
    deleteIbbIq.addChild(deleteMessage);

    dispatch(deleteIbbIq);
  }

}
