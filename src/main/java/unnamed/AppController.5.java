package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Display;

public final class AppController implements Dispatchable, Identifiable, ActionHandler, ResultListener, ResponseHandler
{
	protected static InfoScreen controller;
	private static Connection2 connection;
	private static int port;
	private static int timeoutSeconds = 60;
	private static int retryCount;
	private static Nimbuzz app;
	private static ChatController mainChatController;
	private static BaseScreen currentScreen;
	private static BaseScreen currentScreen2;
	private static ContactListScreen2 alertScreen2;
	private static RosterGroupForm rosterGroupForm;
	private static TextInputBox chatScreen;
	private static RosterScreen formScreen;
	private static AccountWizardScreen fileHandler;
	private static RoomListScreen menuScreen;
	private static InitialScreen formScreen2;
	private static int counter; 
	private static ChatController chatController;
	private static ChatRequest connectionHandler;
	private static MainCanvas canvas;
	private static Display display;
	private static short connectState;
	private static Suggestion[] suggestions;
	private static boolean alertPending;
	private static String pendingArg1;
	private static String lastError;
	private static short pendingAction;
	private static short maxRetry;
	private static boolean chatOnly;
	private static boolean bookmarksReady;
	public static boolean flagA3;
	public static String cachedListText;
	public static int hFlag;
	public static int[] flagsArray;
	public static boolean audioEnabled;
	public static boolean connected2;
	private Vector pendingStanzas;
	private Contact[] heldItems;
	private int lastIndex;
	private String accountJid;
	private boolean connected;
	private EventEditForm alertForm;
	private Timer timer;
	private Contact[] contacts;
	private FileBrowser activityTimer;
	private boolean awaitingReply;
	private boolean awaitingAuth;
	private boolean amrSupported;
	private T9InputItem pendingInput;
	private boolean flagAq;
	private boolean flagAr;
	private boolean authorized;
	private long lastActivity;
	private boolean hasProfile;
	private int pendingCommand;
	public int avatarHeight;
	public long startTime;
	
	public void handleLocation(IqStanza iq)
	{
		String from= null;
		releaseMain();
		from= getNicknameText((DataBlock)iq);
		if (from== null) from= "";
		
		// latitude, longitude, accuracy
		String[] location= new String[]{"","","0"};
		DataBlock geoloc= iq.getChild("geoloc");
		if (geoloc!= null)
		{
			location= new String[]{"","","0"};
			DataBlock lat= geoloc.getChild("lat");
			if (lat!= null) location[0]= lat.getText();
			DataBlock lon= geoloc.getChild("lon");
			if (lon!= null) location[1]= lon.getText();
			DataBlock accuracy= geoloc.getChild("accuracy");
			if (accuracy!= null) location[2]= accuracy.getText();			
		}		
		if (location[0].equals("") || location[1].equals(""))
		{
			showWait(AppConfig.getString((short)225, from), true, false);			
		}
		else
		{
			currentScreen= currentScreen2= new MapImageScreen(from, location[0], location[1], location[2]);
			showGeoScreen();			
		}		
	}
	
	public static String[] getFileInfo(Message message, boolean withTag)
	{
		String[] array= null;
		DataBlock file= message.getChild("file");
		if (file!= null)
		{
			String jid= message.getAttribute("from");
			String name= file.getAttribute("name");
			String size= file.getAttribute("size");
			String description= null;
			DataBlock desc= file.getChild("desc");
			if (desc!= null)
			{
				description= desc.getText();
			}
			if (!withTag)
			{
				array= new String[4];
				array[0]= name;
				array[1]= size;
				array[2]= description== null ? "" : description;
				array[3]= jid;				
			}
			else
			{
				array= new String[6];
				array[0]= name;
				array[1]= size;
				array[2]= description== null ? "" : description;
				array[3]= jid;				
				DataBlock x= file.getChild("x");
				if (x!= null)
				{
					Hashtable att= parseAttributes(x);
					if (att!= null)
					{
						array[4]= (String)att.get("duration");
						array[5]= (String)att.get("timestamp");
					}
				}
			}
		}
		return array;
	}

	public static Profile parseProfile(IqStanza iq)
	{
		Profile p= new Profile();
		String jid= iq.getAttribute("from");
		DataBlock profile= iq.getChild("profile");
		if (profile!= null)
		{
			DataBlock x= profile.getChild("x");
			if (x!= null)
			{
				Vector children= x.getChildren();
				if (children!= null && children.size()> 0)
				{
					for (int i= 0; i< children.size(); i++)
					{
						DataBlock item= (DataBlock)children.elementAt(i);
						String var= item.getAttribute("var");
						DataBlock value= item.getChild("value");
						if (value!= null)
						{
							String val= value.getText();
							if (val!= null)
							{
								p.setProfileField(var, val);
							}
						}
					}
				}
			}
		}
		if (jid!= null && jid.compareTo("")!= 0) p.sourceKey= jid;
		return p;
	}

	private void markItemChanged(Object item)
	{
		if (formScreen!= null)
		{
			RosterScreen rUi= formScreen;
			Vector items= RosterScreen.getItems();
			if (items!= null && items.size()> 0)
			{
				for (int i= 0; i< items.size(); i++)
				{
					Object o= items.elementAt(i);
					if (o== item)
					{
						if (o instanceof RosterItem)
						{
							// a contact 
							((RosterItem)o).setChanged(true);
						}
						else if (o instanceof AbstractGroup)
						{
							// a group
							((AbstractGroup)o).expanded = true;
						}
						else if (o instanceof RosterContact)
						{
							((RosterContact)o).pending = true;
						}
						break;
					}
				}
			}
		}
		if (item instanceof RosterContact)
		{
			RosterContact contact= (RosterContact)item;
			ContactListScreen2 cUi= alertScreen2;
			ContactListScreen2.rosterList.updateContact(contact, null, null);
		}
		if (item instanceof RosterItem)
		{
			RosterItem contact= (RosterItem)item;
			ContactListScreen2 cUi= alertScreen2;
			ContactListScreen2.rosterList.updateItem(contact);
		}
	}

	// Maps the first child of <error> to an error condition code; 1 when none matches
	public static int getErrorCondition(DataBlock element)
	{
		String condition= "";		
		int errorCondition= 1;
		DataBlock error= element.getChild("error");
		if (error!= null)
		{
			Vector children= error.getChildren();
			if (children!= null && children.size()> 0)
			{
				DataBlock child= (DataBlock)children.elementAt(0);
				condition= child.tagName;				
				if (condition.equals("service-unavailable"))
				{
					errorCondition= 2;
				}
				else if (condition.equals("recipient-unavailable"))
				{
					errorCondition= 3;
				}
				else if (condition.equals("resource-constraint"))
				{
					errorCondition= 4;
				}
				else if (condition.equals("not-acceptable"))
				{
					errorCondition= 5;
				}
				else if (condition.equals("registration-required"))
				{
					errorCondition= 6;
				}
				else if (condition.equals("not-authorized"))
				{
					errorCondition= 7;
				}
				else if (condition.equals("conflict"))
				{
					errorCondition= 8;
				}
				else if (condition.equals("forbidden"))
				{
					errorCondition= 9;
				}
				else if (condition.equals("item-not-found"))
				{
					errorCondition= 10;
				}
				else if (condition.equals("not-allowed"))
				{
					errorCondition= 11;
				}
				else if (condition.equals("jid-malformed"))
				{
					errorCondition= 12;
				}
				else if (condition.equals("remote-server-not-found"))
				{
					errorCondition= 13;
				}
				else if (condition.equals("unexpected-request"))
				{
					errorCondition= 14;
				}
				else if (condition.equals("remote-server-timeout"))
				{
					errorCondition= 15;
				}
				else if (condition.equals("bad-request"))
				{
					errorCondition= 17;
				}
				else if (condition.equals("internal-server-error"))
				{
					errorCondition= 16;
				}				
			}
		}
		return errorCondition;
	}

	public static int getErrorType(DataBlock element)
	{
		String type= "";		
		int errorCondition= -1;
		DataBlock error= element.getChild("error");
		if (error!= null)
		{
			type= error.getAttribute("type");
			if (type!= null)
			{
				if (type.equals("cancel"))
				{
					errorCondition= 1; 
				}
				else if (type.equals("continue"))
				{
					errorCondition= 2; 
				}
				else if (type.equals("modify"))
				{
					errorCondition= 3; 
				}
				else if (type.equals("auth"))
				{
					errorCondition= 4; 
				}
				else if (type.equals("wait"))
				{
					errorCondition= 5; 
				}
			}
		}
		return errorCondition;
	}

	public static int getErrorCode(DataBlock element)
	{
		String code= "";		
		int errorCode= -1;
		DataBlock error= element.getChild("error");
		if (error!= null)
		{
			code= error.getAttribute("code");			
			if (code!= null)
			{
				errorCode= Integer.parseInt((String)code); 
			}
		}
		return errorCode;
	}

	public static int getStatusCode(Presence presence)
	{		
		DataBlock x= presence.getChild("x");
		if (x!= null)
		{
			DataBlock status= x.getChild("status");
			if (status!= null)
			{
				String code= status.getAttribute("code");
				if (code!= null)
				{
					return Integer.parseInt(code);
				}
			}
		}
		return -1;
	}

	public static long getFileSize(IqStanza iq)
	{
		DataBlock si= iq.getChild("si");
		if (si!= null)
		{
			DataBlock file= si.getChild("file");
			if (file!= null)
			{
				String sizeStr= file.getAttribute("size");
				if (sizeStr!= null)
				{
					return Long.parseLong(sizeStr);
				}
			}
		}
		return 0;
	}

	public static String getEmail(IqStanza iq)
	{
		DataBlock query= iq.getChild("query");
		if (query!= null)
		{
			DataBlock email= query.getChild("email");
			if (email!= null)
			{
				String uemail= email.getText();
				if (uemail!= null)
				{
					return uemail.trim();
				}
				return uemail;				
			}
		}
		return null;
	}

	public static String getData(IqStanza iq)
	{
		DataBlock data= iq.getChild("data");
		if (data!= null)
		{			
			String text= data.getText();
			if (text!= null)
			{
				return text;
			}
		}
		return "";
	}

	public static String getRole(DataBlock element)
	{
		DataBlock item= element.getChild("item");
		if (item!= null)
		{
			String role= item.getAttribute("role");
			if (role!= null)
			{
				return role;
			}
		}
		return null;
	}

	public static String getAffiliation(DataBlock element)
	{
		DataBlock item= element.getChild("item");
		if (item!= null)
		{
			String affiliation= item.getAttribute("affiliation");
			if (affiliation!= null)
			{
				return affiliation;
			}
		}
		return null;
	}

	public static char getSequence(IqStanza iq)
	{
		DataBlock data= iq.getChild("data");
		if (data!= null)
		{
			String text= data.getAttribute("seq");
			if (text!= null)
			{
				return (char)Integer.parseInt(text);
			}
		}
		return 0;
	}

	public static boolean isRosterHash(IqStanza iq)
	{
		DataBlock query= iq.getChild("query");
		if (query!= null)
		{
			String ns= query.getAttribute("xmlns");
			if (ns!= null)
			{
				if (ns.equals("http://nimbuzz.com/protocols/rosterhash"))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isVersionQuery(IqStanza iq)
	{
		DataBlock query= iq.getChild("query");
		if (query!= null)
		{
			String ns= query.getAttribute("xmlns");
			if (ns!= null)
			{
				if (ns.equals("jabber:iq:version"))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isMucPresence(Presence presence)
	{
		DataBlock x= presence.getChild("x");
		if (x!= null)
		{
			String xmlns= x.getAttribute("xmlns");
			if (xmlns!= null)
			{
				if (xmlns.startsWith("http://jabber.org/protocol/muc"))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isProfileNamespace(IqStanza iq)
	{
		DataBlock profile= iq.getChild("profile");
		if (profile!= null)
		{
			String xmlns= profile.getAttribute("xmlns");
			if (xmlns!= null)
			{
				if (xmlns.compareTo("http://jabber.org/protocol/profile")== 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isSmsPushError(IqStanza iq)
	{
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NVSMSPush"))
			{
				DataBlock error = iq.getChild("error");
				if (error != null)
				{
					if (error.getChild("remaining") != null)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isSmsPushUnverified(IqStanza iq)
	{
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NVSMSPush"))
			{
				DataBlock state = iq.getChild("state");
				if (state != null)
				{
					if (!state.getText().equals("verified"))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isSmsPushVerified(IqStanza iq)
	{
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NVSMSPush"))
			{
				DataBlock query = iq.getChild("query");
				if (query != null)
				{
					DataBlock state = query.getChild("state");
					if (state != null)
					{
						if (state.getText().equals("verified"))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	public static short getSmsPushWait(IqStanza iq)
	{
		short wait = 3;
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NVSMSPush"))
			{
				DataBlock error = iq.getChild("error");
				if (error != null)
				{
					DataBlock waitTime = error.getChild("wait");
					if (waitTime != null)
					{
						wait = Short.parseShort(waitTime.getText());
					}
				}
			}
		}
		return wait;
	}
	
	public static int getSmsPushRemaining(IqStanza iq)
	{
		int remaining = -1;
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NVSMSPush"))
			{
				DataBlock error = iq.getChild("error");
				if (error != null)
				{
					DataBlock attemptsRemaining = error.getChild("remaining");
					if (attemptsRemaining != null)
					{
						remaining = Integer.parseInt(attemptsRemaining.getText());
					}
				}
			}
		}
		return remaining;
	}
	
	public static boolean isSmsPush(IqStanza iq)
	{
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NVSMSPush"))
			{
				return true;
			}
		}
		return false;
	}
	
	public static boolean isFbleReset(IqStanza iq)
	{
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NNfbleRst"))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isFbleConfirm(IqStanza iq)
	{
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NNfbleConf"))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isTokenId(IqStanza iq)
	{
		if (iq.getAttribute("id").equals("token"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isAvatarRequest(IqStanza iq)
	{
		if (iq.getAttribute("id").equals("NAvatR"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isWorldTokenRequest(IqStanza iq)
	{
		if (iq.getAttribute("id").equals("NWorldToken"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isFf002(IqStanza iq)
	{
		if (iq.getAttribute("id").equals("ff-002"))
		{
			return true;
		}
		return false;
	}

	public static boolean isProfileSelf(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && (attribute.equals("NPrflS") || attribute.equals("NPrflWS") || attribute.equals("NPrflSSet")))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isOtherProfile(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && (attribute.equals("NOthrPrfl") || attribute.equals("NOthrPrflFS") || attribute.equals("NOthrPrflFR") || attribute.equals("NOthrPrflFCR")))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isProfileGroup(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && (attribute.equals("NPrflG") || attribute.equals("NPrflGdn") || attribute.equals("NPrflWG") || attribute.equals("NPrflSG") || attribute.equals("NPrflLG")))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isUserEmail(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NUEmail"))
		{
			return true;
		}
		return false;
	}

	public static boolean isIgnoreRoomUsers(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NIgRoomU"))
		{
			return true;
		}
		return false;
	}

	public static boolean isDeleteRoomUsers(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NDRoomU"))
		{
			return true;
		}
		return false;
	}

	public static boolean isServerDisco(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NSrvD"))
		{
			return true;
		}
		return false;
	}

	public static boolean isUsersToBan(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NUToBanL"))
		{
			return true;
		}
		return false;
	}

	public static boolean isNonModUsers(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NNonModUList"))
		{
			return true;
		}
		return false;
	}

	public static boolean isBannedUsersList(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NBUsersL"))
		{
			return true;
		}
		return false;
	}		

	public static boolean isUsersToKick(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NUToKickL"))
		{
			return true;
		}
		return false;
	}	

	public static boolean isGetRegistration(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NGetReg"))
		{
			return true;
		}
		return false;
	}

	public static boolean isIgnoreRoomList(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NIgRoomL"))
		{
			return true;
		}
		return false;
	}

	public static boolean isFtPacketData(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTPcktDat"))
		{
			return true;
		}
		return false;
	}

	public static boolean isStreamInit(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTStrmInit"))
		{
			return true;
		}
		return false;
	}

	public static boolean isCloseIbb(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTCloseIBB"))
		{
			return true;
		}
		return false;
	}

	public static boolean isFtGetFile(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTGFL"))
		{
			return true;
		}
		return false;
	}

	public static boolean isDeleteFile(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTDelF"))
		{
			return true;
		}
		return false;
	}

	public static boolean isStreamFileList(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTStrFL"))
		{
			return true;
		}
		return false;
	}

	public static boolean isInitIbb(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTInitIBB"))
		{
			return true;
		}
		return false;
	}

	public static boolean isRestoreHistoryUser(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NRstHU"))
		{
			return true;
		}
		return false;
	}

	public static boolean isFtForward(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTFwd"))
		{
			return true;
		}
		return false;
	}

	public static boolean isAvatarFrom(IqStanza iq)
	{
		String attribute= iq.getAttribute("from");
		if (attribute!= null && attribute.startsWith("avatar"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean hasInvite(Message message)
	{
		DataBlock child = message.getChild("x");
		if (child != null && child.getChild("invite") != null)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isVoicemail(Message message)
	{
		DataBlock child = message.getChild("voicemail");
		if (child != null && child.getAttribute("xmlns").equals("http://nimbuzz.com/protocol/voicemail"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isFileTransfer(Message message)
	{
		DataBlock child = message.getChild("file");
		if (child != null && child.getAttribute("xmlns").equals("http://jabber.org/protocol/si/profile/file-transfer"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isRosterXMessage(Message message)
	{
		DataBlock rosterX = message.getChild("x");
		if(rosterX!=null)
		{
			return rosterX.getAttribute("xmlns").equals("http://jabber.org/protocol/rosterx");
		}
		return false;
	}
	
	public static boolean isRosterX(IqStanza iq)
	{
		DataBlock rosterX= iq.getChild("x");
		if(rosterX!=null)
		{
			return rosterX.getAttribute("xmlns").equals("http://jabber.org/protocol/rosterx");
		}
		return false;
	}

	public static boolean isRosterQuery(IqStanza iq)
	{
		DataBlock query= iq.getChild("query");
		if (query!= null)
		{
			return query.getAttribute("xmlns").equals("jabber:iq:roster");
		}
		return false;
	}
	
	public static boolean isDiscoInfo(IqStanza iq)
	{
		try
		{
			DataBlock discoInfo = iq.getChild("query");
			if(discoInfo != null)
			{
				if(discoInfo.getAttribute("xmlns").equals("http://jabber.org/protocol/disco#info"))
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
		}
		return false;
	}
	
	public static String getValidateText(IqStanza iq)
	{
		try
		{
			DataBlock validate = iq.getChild("validate");
			if(validate != null)
			{
				DataBlock p = validate.getChild("p");
				if (p != null)
				{
					return p.getText();
				}
			}
		}
		catch(Exception e)
		{
		}
		return null;
	}
	
	public static String getErrorText(IqStanza iq)
	{
		DataBlock error = iq.getChild("error");
		if (error != null)
		{
			DataBlock text = error.getChild("text");
			if(text != null)
			{
				return text.getText();
			}
		}
		return null;
	}

	public static String getQueryHash(IqStanza iq)
	{
		DataBlock q = iq.getChild("query");
		if (q != null)
		{
			DataBlock hash = q.getChild("hash");
			if (hash != null)
			{
				return hash.getText();
			}
		}
		return null;
	}
	
	public static String getQueryBody(IqStanza iq)
	{
		DataBlock q = iq.getChild("query");
		if (q != null)
		{
			return q.getText();
		}
		return "";
	}
	
	public static String getQueryValue(IqStanza iq)
	{
		DataBlock q = iq.getChild("query");
		if (q != null)
		{
			return q.getText();
		}
		return "";
	}
	
	public static String getQueryChild(IqStanza iq, String ch)
	{
		try
		{		
			DataBlock q = iq.getChild("query");
			if (q != null)
			{
				DataBlock val = q.getChild(ch);
				if (val != null)
				{
					return val.getText();
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static String getNickname(IqStanza iq)
	{
		try
		{
			DataBlock n = iq.getChild("n");
			if (n==null)
			{
				DataBlock query= iq.getChild("query");
				n = query.getChild("n");
			}
			if (n != null)
			{
				return n.getText();
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static String getVoicemailVersion(IqStanza iq)
	{
		try
		{
			DataBlock vm = iq.getChild("vm");
			if (vm != null)
			{			
				DataBlock version = vm.getChild("version");
				if (version != null)
				{
					DataBlock major = version.getChild("major");
					DataBlock minor = version.getChild("minor");
					DataBlock build = version.getChild("build");
					return major.getText()+"."+minor.getText()+"."+build.getText();
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	public static String getVoicemailUrl(IqStanza iq)
	{
		try
		{
			DataBlock vm = iq.getChild("vm");
			if (vm != null)
			{			
				DataBlock version = vm.getChild("version");
				if (version != null)
				{
					DataBlock descriptiveUrl = version.getChild("descriptive_url");
					return descriptiveUrl.getText();
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static DataBlock getValidateChild(IqStanza iq)
	{
		try
		{
			DataBlock validate = iq.getChild("validate");
			if(validate != null)
			{
				DataBlock c = validate.getChild("c");
				if(c != null)
				{
					return c;
				}
			}
		}
		catch(Exception e)
		{
		}
		return null;
	}

	public static boolean isValidatedPhone(IqStanza iq)
	{
		try
		{
			DataBlock validate = iq.getChild("validate");
			if(validate != null)
			{
				DataBlock c = validate.getChild("p");
				if(c != null)
				{
					return c.getAttribute("state").equals("verified");
				}
			}
		}
		catch(Exception e)
		{
		}
		return false;
	}
	
	public static boolean isRegistered(IqStanza iq)
	{
		try
		{
			DataBlock query = iq.getChild("query");
			if(query != null)
			{
				if(query.getChild("registered") != null)
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
		}
		return false;
	}
	
	public static boolean isSmsPushEnabled(IqStanza iq)
	{
		DataBlock query = iq.getChild("query");
		if (query != null)
		{
			DataBlock x = query.getChild("x");
			if (x != null)
			{
				Hashtable att = parseAttributes((DataBlock)x);
				if (att != null && att.size()> 0)
				{
					String val = (String)att.get("sms.push.enabled");
					if (val != null && val.equals("true"))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static boolean isVoicemailMessage(Message message)
	{
		if (isFileTransfer(message))
		{
			DataBlock fileBlock = message.getChild("file");
			DataBlock x = fileBlock.getChild("x");
			if (x != null)
			{
				Hashtable att = parseAttributes(x);
				if (att != null)
				{
					String tags = (String)att.get("tags");
					if (tags != null && tags.toLowerCase().equals("voicemessage"))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
 
	// A moderator role held by someone who is neither admin nor owner
	private static boolean isModerator(Presence presence)
	{
		String affiliation = getAffiliation(presence.getChild("x"));
		String role = getRole(presence.getChild("x"));
		if (affiliation != null && role != null)
		{
			if (!(affiliation.equals("admin") || affiliation.equals("owner")))
			{
				if (role.equals("moderator"))
				{
					return true;
				}
			}
		}
		return false;
	}


}
