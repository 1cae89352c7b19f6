package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps the XMPP server connection over TCP or BOSH and dispatches the
 * incoming blocks.
 */
public final class ServerConnectionController implements ConnectionHandler, ConnectionListener, Connection2, AppConnection {

	private short connectionMode = -1;
	private short savedMode = -1;
	
	private boolean sessionEstablished;

	private boolean restarting;

	private boolean authStarted;

	private boolean connectInProgress;

	private boolean compressionPending;
	
	private boolean tcpFailed;
	
	private boolean boshFailed;
	
	
	private String domain = "chat.example";
	
	private String serverHost = "o.chat.example";

	private String boshUrl = "http://bosh.chat.example:80/http-bind/";
	
	public static final String clientResource = "Chatapp_MIDP"
			+ RosterList.randomInt(10000, System.currentTimeMillis());

	public static final String[] supportedFeatures = {"chatapp-mobile", "groupchat-v1", "chatapp-ack"};

	private TcpSessionHandler tcpSession;

	private AuthSessionHandler authSession;

	private ChatRequest httpConnection;

	private ChatController socketConnection;

	private ActionListener stanzaListener;
	private SettingChange pendingChange;

	private ConnectionListener connectionListener;

	private RosterManager rosterManager;

	private AppController protocolHandler;

	private SaslAuthenticator authenticator;

	private Vector pendingStanzas;

	private IncomingMessageListener eventListener;

	public void onStreamOpened() {
	}

	public void flushOutgoing() {
		if (socketConnection != null) {
			socketConnection.resetStreams();
		}
	}

	public void disconnectSocket() {
		if (socketConnection != null) {
			socketConnection.startCompression();
		}
	}

	/** Singleton instance. */
	private static ServerConnectionController instance = null;

	/** Return singleton instance of this Connection manager. */
	public static ServerConnectionController getInstance(
			AppController mainController, RosterManager rosterManager) {

		if (instance == null)
			instance = new ServerConnectionController(mainController, rosterManager);

		return instance;
	}

	public void openTcp() {
		if (!connectInProgress) {
			tcpSession.start();
		}
	}

	public void resetSession() {
		if (connectInProgress || this.sessionEstablished) {
			tcpSession.stop();
		}

		if (restarting || this.sessionEstablished) {
			authSession.stop();
		}

		tcpSession.reset();
		authSession.reset();

		compressionPending = false;
		this.sessionEstablished = false;
		authStarted = false;
		connectInProgress = false;
		this.restarting = false;
		AppController.sessionActive = false;

		clearQueue();

		switch (connectionMode){
		case 1:
			if (this.socketConnection.isRunning()) {
				this.socketConnection.disconnect();
			}
			break;
		case 2:
			if (this.httpConnection.isReady()){
				this.httpConnection.flushPending();
			}
			break;
	}
	}

	/**
	 * Dispatches an incoming XMPP block.
	 */
	public void processIncoming(Message stanza) {

			if (authenticator != null && authenticator.handle(stanza)) {
			} else if (stanza instanceof IqStanza) {
				IqStanza iq = (IqStanza) stanza;
				int type = iq.getType();
				try {
					if (!AppController.isAvatarFrom(iq)
							|| !protocolHandler.handleFileTransferIq(iq, type)) {

					switch (type) {
					case 1:
						if (AppController.isVersionQuery(iq)) {
							String from = iq.getAttribute("from");
							String id = iq.getAttribute("id");
							AppController.acceptSubscription(from, id);
						} else if (AppController.isDiscoInfo(iq)) {

							String target = iq.getAttribute("from");
							String id = iq.getAttribute("id");
							AppController.rejectSubscription(target, id);
						}
						break;
					case 2:
						// roster push
						if (AppController.isRosterQuery(iq)) {
							if (iq.hasPayload()) {
								RosterEntry[] entries = AppController.parseRosterEntries(iq);
								AppState.getRosterManager().applyEntries(
										entries);

								// ack. result
								Message result = AppController
										.buildIqResult(iq
												.getAttribute("id"));
								this.dispatchOrQueue(result);
							}

						} else if (AppController.isRosterX(iq)) {
							String from = iq.getAttribute("from");
							Vector rosterExt = AppController.getRosterVector(iq);
							if (rosterExt != null) {
								handleRosterUpdate(null, from, rosterExt);
							}
						} else if (this.stanzaListener != null) {
							stanzaListener.handleIqType(iq, type);
						}
						break;
					case 3:
						if (iq.hasPayload()) {
							if (AppController.isRoutable(iq)) {
								protocolHandler.dispatchStanza(iq, type);
							} else if (AppController.isFfReply(iq)) {
								Message pb = iq.getChild("pb");
								if (pb != null) {
									Enumeration items = pb.getChildren("e")
											.elements();
									while (items.hasMoreElements()) {
										Object o = items.nextElement();
										Message child = null;
										if (o instanceof Message) {
											child = (Message) o;
										}

										if (child != null) {
											int cl = 0;
											int pr = 0;

											try {
												cl = Integer.parseInt(child
														.getAttribute("l"));
											} catch (NumberFormatException nfe) {
											}
											try {
												pr = Integer.parseInt(child
														.getAttribute("g"));
											} catch (NumberFormatException nfe) {
											}

											for (int i = 0; AppController.getCsArray() != null
													&& i < AppController.getCsArray().length; i++) {
												// match hashCode
												if (AppController.getCsArray()[i]
														.hashCode() == cl) {
													AppController.getCsArray()[i].weight = pr;
												}
											}
										}
									}
								} else {
									protocolHandler.resetRoster();
									AppController.disableCache();
								}

								if (RosterSync.pendingSkips <= 0) {
									AppState
											.storeItems(AppController
													.getCsArray());
								} else {
									RosterSync.pendingSkips--;
								}

								AppState.getTimer().schedule(
										(short) 1, 10000,
										this);
							} else if (AppController.isPhonebookRoster(iq)) {
								Vector itemArray = null;
								Message roster = iq.getChild("phonebookroster");
								Vector newRo = null;

								if (roster != null) {
									Vector items = roster
											.getChildren("contact");
									if (items != null) {
										Enumeration e = items.elements();
										itemArray = new Vector(items.size());
										newRo = new Vector(items.size());
										Vector jidsExist = new Vector();
										while (e.hasMoreElements()) {
											Message item = (Message) e
													.nextElement();
											int pending = Integer.parseInt(item
													.getAttribute("guid"));

											Message contact = item
													.getChild("entry")
													.getChild("jid");
											if (contact != null) {
												String jid = contact.getText();

												RosterItem obj = new RosterItem(
														jid, jid.substring(0, jid.indexOf("@")),
														"none",
														"none",
														0, null);

												for (int i = 0; AppController.getCsArray() != null && i < AppController
														.getCsArray().length; i++) {
													if (AppController
															.getCsArray()[i].weight == pending) {
														obj.setNickname(AppController
																.getCsArray()[i]
																.describe());
														break;
													}
												}

												if (!jidsExist.contains(jid)) {
													jidsExist.addElement(jid);

													if (AppState
															.findContact(jid) == null) {
														newRo.addElement(obj);
													}
													
													itemArray.addElement(obj);
												}
											}

										}
									}
								}

								Object[] book = new Object[2];
								book[0] = itemArray;
								book[1] = newRo;

								TransactionManager.getInstance().enqueue(book,
										3,
										3);
							} else if (AppController.isServerDisco(iq)) {
								// the server's services: the gateways <network>.<domain> it offers
								Vector services = new Vector();
								Vector items = iq.getChild("query").getChildren("item");
								for (int i = 0; i < items.size(); i++) {
									services.addElement(((Message) items.elementAt(i)).getAttribute("jid"));
								}
								UiHelper.setEnabledProtocols(services);
							} else if (applyChange(iq)) {
							} else if (this.stanzaListener != null) {
								stanzaListener.handleIqType(iq, type);
							}
						}
						break;
					case 4:
						if (pendingChange != null && (AppController.isPhoneNormReply(iq) || AppController.isPhoneValidReply(iq))) {
							pendingChange = null;
						}
						if (AppController.isRoutable(iq)) {
							protocolHandler.dispatchStanza(iq, type);
						} else if (this.stanzaListener != null) {
							stanzaListener.handleIqType(iq, type);
						}
						break;
					}
					}

				} catch (OutOfMemoryError oome) {
					AppController
							.logError("ServerConnectionController.processIqBlock()");
				} catch (Exception e) {
				}
			} else if (stanza instanceof MessageStanza) {

				MessageStanza message = (MessageStanza) stanza;
				String body = message.getChildText("body");
				String from = message.getAttribute("from");
				String id = message.getId();

				try {
					boolean notify = (message.getChild("on-sender-server") != null);
					if (!notify) {
						notify = (message.getChild("received") != null);

						if (!notify) {

							RosterItem item = null;
							// set when the group chat message comes from the room itself
							boolean gm = false;

							if (message.getType() == 3) {
								int groupPos = from.indexOf("/");
								if (groupPos != -1) {
									String name = from.substring(groupPos + 1);
									String jid = name + "@" + domain;
									if (jid.compareTo(AppState.getLocalJid()) != 0) {
										if (AppState.findContact(jid) != null) {
											item = AppState.findContact(jid).rosterItem;
										}

										if (item == null) {
											item = new RosterItem(
													jid, name, null, null, 0, null);
										}
									}
								} else {
									gm = true;
								}
							} else {
								RosterEntry e = AppState.findContact(from);
								if (e != null) {
									item = e.rosterItem;
									if (item == null) {
										if (from.toLowerCase().indexOf("@conference") != -1) {
											if (AppState.findRoom(from) == null) {
												AppState.registerItem(new RosterItem(
																from, null, null, null, 0, null, false));
											}
										} else {
											new RosterItem(from,
															null, null, null, 0, null);
										}

										item = new RosterItem(
												e);
										e.rosterItem = item;
									}
								}
							}

							if (!AppController.hasNickTag(message)) {
								if (!AppController.hasAvatarTag(message)) {
									if (!AppController
											.isRosterXMessage(message)) {
										if (!AppController
												.hasInvite(message)) {
											if (!AppController
													.isVoicemailMessage(message)) {
												if (!AppController
														.isFileTransfer(message)) {
													if (!AppController
															.isVoicemail(message)) {
														switch (message.getType()) {
														case 1:
															// normal chat
															if (item != null) {
																int priority = message
																		.getPriority();
																if (priority != -1) {
																	item.available = (priority != -1);
																	protocolHandler.updateItem(
																					item,
																					null,
																					null,
																					priority);
																} else {
																	AppState
																			.clearPendingRequests();

																	if (body != null
																			&& body.length() > 0) {
																		AppController thatChatPacket = new AppController(0,
																				item.getJid(),
																				item.getDisplayName(),
																				id,
																				false);

																		AppState
																				.enqueueMessage(
																						1,
																						thatChatPacket,
																						body);

																		if (eventListener != null) {
																			eventListener.onEvent(1);
																			protocolHandler
																					.handleKey(3);
																		}
																	}
																}
															}
															break;

														case 2:
															if (item != null) {
																String idn = message
																		.getAttribute("id");
																if (idn != null) {
																	// send receipt
																	AppController
																			.sendReceipt(
																					item,
																					idn);
																}

																String key = RosterItem
																		.getResource(from);
																if (key != null) {
																	item
																			.setResource(key);
																}

																int priority = message
																		.getPriority();
																item.available = (priority != -1);
																protocolHandler
																		.updateItem(
																				item,
																				body,
																				id,
																				priority);

																if (body != null
																		&& body
																				.length() > 0) {
																	eventListener
																			.onEvent(2);
																	protocolHandler
																			.handleKey(2);
																}
															}
															break;

														case 3:

															String roomName = AppController
																	.getBodyText(message);
															Object room = null;
															if (AppController.getRoomRegistry() != null) {
																room = AppController.getRoomRegistry()
																		.findByName(
																				roomName);
															}

															if (room != null) {
																if (gm == false) {
																	if (item != null
																			&& !AppState
																					.getUsername()
																					.toLowerCase()
																					.startsWith(
																							item
																									.getJid()
																									.toLowerCase())) {
																		protocolHandler
																				.updateObject(
																						room,item, body,id);
																		if (body != null
																				&& body
																						.length() > 0) {
																			eventListener
																					.onEvent(3);
																			protocolHandler
																					.handleKey(2);
																		}
																	}
																} else {
																	AppController
																			.setRoomInfo(
																					room,
																					body);
																}
															}
															break;

														case 5:

															if (body != null
																	&& body
																			.compareTo("") != 0) {

																if (!AppController
																		.isNotifyMessage(message)) {
																	int err = 0;
																	Message childError = message
																			.getErrorChild();

																	if (childError != null) {
																		try {
																			err = Integer
																					.parseInt(childError
																							.getAttribute("code"));
																		} catch (NumberFormatException nfe) {
																		}
																	}

																	if (err == 406
																			&& AppController
																					.getErrorType(stanza) == 3
																			&& AppController
																					.getErrorCondition(stanza) == 5) {
																		break;
																	}

																	protocolHandler
																			.showWait(
																					body,
																					true,
																					true);
																} else {
																	protocolHandler
																			.requestInfo(body);
																}

															}
															break;
														}
													}
												} else {

													AppState.resetContacts();
													protocolHandler.onProfileReceived(message);

													String idn = message
															.getAttribute("id");
													RosterEntry entry = AppState
															.findContact(from);
													if (idn != null
															&& entry != null) {
														AppController
																.sendReceipt(
																		item,
																		idn);
													}
												}
											} else {
												AppState.clearRoster();
												protocolHandler
														.onProfileUpdated(message);
											}
										} else {

											String room = AppController
													.getGroupJid(message);

											RosterEntry entry = AppState.findContact(room);
											RosterItem groupItem = entry != null ? entry.rosterItem : null;

											if (groupItem != null) {
												String questioner = AppController
														.getBodyText(message);

												AppController
														.addGroupMember(
																questioner,
																rosterManager
																		.getRosterRoot().key,
																true,
																null);

												// strip room name
												int pos = room
														.indexOf("@");
												String groupNick = room
														.substring(0, pos);

												RosterGroup newGroup = new RosterGroup(
														groupNick); 
												newGroup.key = questioner;
												newGroup.label = room;
												protocolHandler
														.addGroupEntry(newGroup,
																groupItem);
											}
										}
									} else {
										AppState
												.resetSearch();
										Vector items = AppController.getRosterItems(message);
										if (items != null) {
											handleRosterUpdate(item != null ? item.getEntry() : null, from, items);
										}
									}
								} else {
									AppController.getAvatarManager()
											.requestAvatar(
													AppState.getLocalJid());
								}
							} else {

								if (item != null) {
									// update item
									String nick = AppController.getNickValue(message);
									if (nick != null) {
										item.setNickname(nick);
										AppState.removeEntry(item.getEntry());
										protocolHandler
												.getMainScreen().addRosterItem(
														item);
									}
								}
							}
						} else {
							NotificationManager.getInstance().remove(
									message.getAttribute("id"));
						}

					} else {
						NotificationManager.getInstance().acknowledge(
								message.getAttribute("id"));
					}
				} catch (OutOfMemoryError oome) {
					AppController
							.logError("ServerConnectionController.processMessageBlock()");
				}
			} else if (stanza instanceof PresenceStanza) {

				PresenceStanza prs = (PresenceStanza) stanza;

				try {
					AppState.handlePresence(prs, prs
							.getType());
				} catch (OutOfMemoryError oome) {
					AppController
							.logError("ServerConnectionController.processPresenceBlock()");
				} catch (Exception e) {
				}
			} else {

				try {

					if (AppController.isFeaturesStanza(stanza)) {

						if (!AppState.isDigestEnabled()) {
							String[] mechanisms = AppController.getMechanisms(stanza);
							
								if (mechanisms != null){
									for (int i = 0; i< mechanisms.length; i++){
										if (mechanisms[i].toUpperCase().equals("DIGEST-MD5")){
											AppState.enableDigest();
											break;
										}
									}
								}
						}

						if (connectionMode == 1 && this.socketConnection.isActive()) {
							String[] features = AppController.getFeatures(stanza);
							boolean active = false;
							
							if (features != null) {
								for (String str : features) {
									if (str.toLowerCase().compareTo("zlib") ==0) {
										active = true;
										break;
									}
								}
							}

							this.socketConnection.setAvailable(active);
						}

						if (!authStarted
								&& connectionMode == 1
								&& socketConnection.isAvailable()
								&& !socketConnection
										.isConnected()) {
							// request packet compression
							Message compressRequest = AppController
											.compressRequest("zlib");
							this.dispatchOrQueue(compressRequest);

						} else if (authStarted
								|| connectionMode != 2 || compressionPending) {
							// BOSH waits for the authentication success first
							connectionListener.resetHandshake();
						}

					} else if (AppController.isHandshakeChallenge(stanza)) {

						Message challengeResponse = AppController
								.buildHandshakeResponse(stanza);
						this.dispatchOrQueue(challengeResponse);

					} else if (!authStarted && AppController.isHandshakeSuccess(stanza)) {
						this.compressionPending = true;
						this.connectionListener.resetHandshake();
					} else {
						if (this.stanzaListener != null) {
							stanzaListener.onMessage(stanza);
						}
					}
				} catch (OutOfMemoryError oome) {
					AppController.logError("ServerConnectionController.processJabberDataBlock()");
				} catch (Exception e) {
				}
			}

			if (connectionMode == 1) {
				this.socketConnection.startTimer();
			}

			return;
		}

	private void handleRosterUpdate(RosterEntry e,
			String from, Vector rstItem) {
		// roster push set
		RosterEntry[] newEntries = AppController.extractEntries(rstItem, "add");
		// modify
		RosterEntry[] modEntries = AppController.extractEntries(rstItem, "modify");
		// remove
		RosterEntry[] remItems = AppController.extractEntries(rstItem, "delete");

		if (newEntries != null) {
			
			if (from.indexOf("@") == -1 && from.endsWith("." +domain)) {

				for (int i = 0; i < newEntries.length; i++) {
					RosterEntry rEntry=newEntries[i];
					RosterEntry entry=AppState.findContact(rEntry.jid);
					
					if (entry  ==  null) {
						AppController.updateContact(rEntry.jid,rEntry.name, 0, (String[]) null);

						AppController.queueRosterOp(5,
								rEntry.jid, "0", 0);
					}
				}
			} else if (e != null) {
					protocolHandler
						.handleRosterPush(
								6, e, newEntries);
			}
		} else if (modEntries != null) {
			for (int i = 0; i < modEntries.length; i++) {
				AppController.updateContact(
						modEntries[i].jid, modEntries[i].name,
						0, modEntries[i].groups);
				
						AppController.queueRosterOp(5,
						modEntries[i].jid, "0",
						0);

			}
		} else if (remItems != null) {
			for (int i = 0; i < remItems.length; i++) {
				AppController.updateContact(
						remItems[i].jid, (String) null,
						4, (String[]) null);
			}
		}
	}

	private ServerConnectionController(AppController controller, RosterManager rosterManager) {
		super();
		this.protocolHandler = controller;
		this.rosterManager = rosterManager;

		this.connectionListener = this;

		this.socketConnection = ChatController.getInstanceFor(this);
		this.httpConnection = ChatRequest.create(this);
		this.tcpSession = new TcpSessionHandler(this);
		this.authSession = new AuthSessionHandler(this);

		AppController.initialize(this, socketConnection, httpConnection);

		this.pendingStanzas = new Vector(100);
	}

	final void connect() {
		
		if (!sessionEstablished) {
			this.connectInProgress = true;
			try {
				switch (connectionMode) {
				case 1:
					this.socketConnection.connect(serverHost, 5222);
					break;
				case 2:
					this.httpConnection.connect(serverHost, boshUrl);
					break;
				}
			} catch (SecurityException se) {
				onLoginAborted();
			} catch (OutOfMemoryError oome) {
				AppController
						.logError("ServerConnectionController.connect()");
			} catch (Exception ie) {
			}
		}
	}

	public void onTransportFailed() {
		sessionEstablished = false;
		this.resetFlags();

		switch (connectionMode) {
		default:
			this.tcpFailed = true;

			if (!boshFailed) {
				this.connectionMode = 2;
				connect();
			}

			break;
		case 2:
			this.boshFailed = true;

			if (!tcpFailed) {
				this.connectionMode = 1;
				connect();
			}
			break;
	}

		if (tcpFailed && boshFailed) {
			onAllTransportsFailed();
		} else {
			if (AppController.getAvatarManager() != null) {
				AppController.getAvatarManager().closeSession();
			}
		}
	}

	final void onLoginAborted() {
		this.sessionEstablished = false;
		this.authStarted = false;
		this.connectInProgress = false;
		this.restarting = false;

		rosterManager.clearResumeFlag();
	}

	final void onSessionEstablished() {
		this.restarting = false;
		this.authStarted = false;
		this.connectInProgress = false;
		this.sessionEstablished = true;

		rosterManager.resetSession();
	}

	public void resetHandshake() {
		this.tcpFailed = false;
		this.boshFailed = false;

		rosterManager.resetSession();
		if (!authStarted) {
			startAuth();
		}
	}

	final void onAllTransportsFailed() {
		this.tcpFailed = false;
		this.boshFailed = false;
		rosterManager.rebuildList();
	}

	final void resetFlags() {
		this.sessionEstablished = false;

		this.connectInProgress = false;
		this.restarting = false;

		rosterManager.pauseSession();
	}

	final void refreshRoster() {
		rosterManager.loadRoster();
	}

	final void onSessionInit() {
		rosterManager.reloadContacts();
	}

	final void onSessionTimeout() {

		rosterManager.syncContacts();
	}

	public void reconnect(boolean logout) {

		resetFlags();
		resetSession();

		this.restarting = true;

		rosterManager.reconnectState();

		authSession.start();
	}

	public void pollHttp() {
		if (connectionMode == 2) {
			this.httpConnection.poll();
		}
	}

	public void pingSocket() {
		if (connectionMode == 1) {
			this.socketConnection.touchTimer();
		}
	}

	public void setCompression(boolean active) {
		if (socketConnection != null) {
			this.socketConnection.setActive(active);
		}
	}

	final void switchMode(boolean stop) {
		if (stop) {
			this.savedMode = connectionMode;
		}
		rosterManager.applyMode(stop);
	}

	public void startAuth() {
		this.sessionEstablished = false;
		this.connectInProgress = false;
		this.restarting = false;

		this.authStarted = true;

		this.authenticator = new SaslAuthenticator();
		authenticator.begin(this);
	}

	private void dispatchOrQueue(Message m) {
		if (m != null) {
			if (sessionEstablished || connectInProgress || restarting) {
				AppController.dispatch(m);
			} else {
				enqueue(m);
				this.connectionListener.reconnect(false);
			}
		}
	}

	public void scheduleReconnect() {
		this.connectionListener.reconnect(false);
	}

	public void sendKeepAlive() {
		switch (connectionMode) {
			case 1:
				this.socketConnection.pingConnection();
				break;
			case 2:
				this.httpConnection.keepAlive();
				break;
		}
	}

	final int resolveConnectionMode() {
		short mode = this.connectionMode;
		
		if (mode == -1) {
			AppConfig config = AppState.getConfig();
			if (config != null) {
				switch (config.threadCount) {
				case 4:
					switch (config.connectionType) {
						case 1:
							mode = 1;
							break;
						case 2:
							mode = 2;
							break;
						default:
							mode = 1;
							break;
					}
					break;

				case 1:
					mode = 1;
					break;

				case 2:
					mode = 2;
					break;
				default:
					mode = 1;
					break;
				}
			}
			
			boolean auto = config != null && config.threadCount == 4;
			if (auto) {
				if (this.savedMode != -1) {
					mode =this.savedMode;
					this.savedMode = -1;
				}
			}
		}

		return mode;
	}

	public int getConnectionMode() {
		return connectionMode;
	}

	public boolean isConnectInProgress() {
		return connectInProgress;
	}

	public boolean isSessionEstablished() {
		return sessionEstablished;
	}

	public String getDomain() {
		return domain;
	}

	public ConnectionListener getConnectionListener() {
		return this.connectionListener;
	}

	/**
	 * @return the stream info of the socket connection, or null
	 */
	public int[] getSocketInfo() {
		if (this.socketConnection != null) {
			return socketConnection.getConnectionStats();
		}
		return null;
	}

	/**
	 * @return the input stream of the socket connection, or null
	 */
	public InputStream getInputStream() {
		if (this.socketConnection != null) {
			return socketConnection.getInputStream();
		}
		return null;
	}

	final boolean isBusy() {
		return (this.sessionEstablished || this.connectInProgress || this.restarting);
	}

	final void enqueue(Message m) {
		synchronized (this.pendingStanzas) {
			this.pendingStanzas.addElement(m);
		}
	}

	final void clearQueue() {
		synchronized (this.pendingStanzas) {
			this.pendingStanzas.removeAllElements();
			this.pendingStanzas.notify();
		}
	}

	
	public void drainQueue() {
		try {
			synchronized (this.pendingStanzas) {
				while (this.pendingStanzas.size() > 0) {
					this.dispatchOrQueue((Message) this.pendingStanzas
							.elementAt(0));
					this.pendingStanzas.removeElementAt(0);
				}
			}
		} catch (Exception e) {
		}
	}

	public void setConnectionMode(int connectionMode) {
		this.connectionMode = (short) connectionMode;
	}

	public void setListener(ActionListener subscriptionManager) {
		this.stanzaListener = subscriptionManager;
	}

	public void setConnectionListener(ConnectionListener connectionManager) {
		this.connectionListener = connectionManager;
	}

	public void setEventListener(IncomingMessageListener eventListener) {
		this.eventListener = eventListener;
	}

	public void addListener(ActionListener listener) {
		setListener(listener);
	}

	/** The reply to the settings change goes to its screen. */
	public void enqueue(SettingChange change) {
		pendingChange = change;
		if (change.callback instanceof ActionListener) {
			setListener((ActionListener) change.callback);
		}
	}

	/**
	 * The own mobile number (AccountSetupScreen): the number the server normalised is set on validate., then
	 * the number the server keeps is stored in the settings (jid: number, nickname: country) and the screen goes on.
	 */
	private boolean applyChange(IqStanza iq) {
		SettingChange change = pendingChange;
		if (change == null || !(AppController.isPhoneNormReply(iq) || AppController.isPhoneValidReply(iq))) {
			return false;
		}
		if (AppController.isPhoneNormReply(iq)) {
			String number = AppController.getNickname(iq);
			change.trimmedValue = number != null ? number : change.trimmedValue;
			AppController.sendValidateRequest("set", change.trimmedValue, null, change.key);
			return true;
		}
		pendingChange = null;
		AppConfig settings = AppState.getSettings();
		String number = AppController.getValidateText(iq);
		Message p = iq.getChild("validate") != null ? iq.getChild("validate").getChild("p") : null;
		settings.jid = number != null ? number : "";
		settings.userJid = settings.jid;
		settings.title = settings.jid; // the number find friends (ContactListScreen 53) reads
		settings.nickname = p != null && p.getAttribute("cc") != null ? p.getAttribute("cc") : "";
		settings.password = settings.nickname;
		AppState.saveSettings();
		if (change.trimmedValue == null) { // the number asked for (Settings, Account): its form
			AppController.getInstance().showAccountScreen((short) 2, null);
		} else if (change.callback instanceof AccountSetupScreen) {
			((AccountSetupScreen) change.callback).clearPopupStack();
		}
		return true;
	}

	public int getType() {
		return connectionMode;
	}

	public ConnectionListener getSession() {
		return connectionListener;
	}

	/** The compressed stream starts again: its features are read anew. */
	public void onCompressionEnabled() {
		AppState.prepareStream();
	}

	public void requeue(Message message) {
		enqueue(message);
	}

	/** Runs an HTTP request in its own thread; its listener is told the response. */
	public void enqueue(HttpResponse request) {
		new Thread(request).start();
	}

	public void onTimeout(int action) {
		switch (action) {

		case 1:
			IqStanza auth = 
					AppController.createPhonebookRosterRequest(AppState.getFullJid());

			AppState.prepareStream();
			dispatchOrQueue(auth);
			break;
		}
	}
	
}
