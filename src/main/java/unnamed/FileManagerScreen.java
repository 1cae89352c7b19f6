/*
 * Drives one screen through many modes, chosen by the int field mode: browsing local folders,
 * viewing stored files and voice messages, camera capture, voice recording and playback, and
 * forwarding files to roster contacts. Each mode change is followed by updateScrollBar and
 * restart, which rebuilds the screen through onRefresh, and soft-key, OK and cancel handlers
 * branch on the same mode. Network replies come into handleResponse: type 2 carries an incoming
 * voice message chunk by chunk into chunkBuffer, while types 3 and 4 report results and errors of
 * sends, deletes, forwards and link requests. Before each outgoing request the screen registers
 * itself as listener. Camera and audio playback share the static cameraPlayer, which is released
 * through stopPlayer, closePlayer or stopPlayback.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class FileManagerScreen extends BaseScreen implements ResultListener, TextInputListener, ActionHandler, ScreenListener, PlayerListener, ActionListener {
	/**
	 * File shown in a detail mode or being sent; replaced by onItem, by list selection and when a
	 * snapshot or recording is packaged for upload.
	 */
	private FileEntry currentFile;
	private FileBrowser fileBrowser;
	/**
	 * True when the listed entries carry their full path; false lists get a leading ".." row,
	 * which shifts every list index by one.
	 */
	private boolean nestedList = false;
	/**
	 * Mode to go back to after the contact picker (mode 50); sendFileTo and onSoftLeft restore it.
	 */
	private int returnMode;
	/**
	 * Voice detail mode recorded while building it, so restoreMode can return to it after playback
	 * in mode 42.
	 */
	private int savedMode;
	private SelectList groupList;
	/**
	 * Used by returnToList in modes 11 and 14: when pendingIndex is not -1 this screen is reopened
	 * through openScreen, otherwise menu 8 opens.
	 */
	private AppController pendingInfo = null;
	private int pendingIndex = -1;
	/**
	 * Set by the constructors when the initial mode is 32 or 1; leaving then goes to the main
	 * screen instead of going back.
	 */
	private boolean fromHome = false;
	private SelectList fileList;
	private SelectList typeList;
	private Image[] fileIcons;
	private RosterEntry[] contacts;
	private TextField nameField;
	private TextField descriptionField;
	private ToggleItem deleteButton;
	private ToggleItem downloadButton;
	private ToggleItem forwardButton;
	private ToggleItem deleteVoiceButton;
	private ToggleItem sendVoiceButton;
	private ToggleItem stopButton;
	private ToggleItem cancelButton;
	/**
	 * Length of the recorded voice message in milliseconds, set from outside through setDuration
	 * and used for the send and preview dialogs.
	 */
	private long durationMillis = 0;
	/**
	 * Entries of the current list; in mode 0 these are local folder entries, in modes 20 and 21
	 * stored files.
	 */
	private Vector fileItems;
	/**
	 * Copy of the list taken when a detail view opens, so returnToList can put it back after a
	 * delete or on leaving.
	 */
	private Vector savedItems;
	/**
	 * Where the screen was opened from; 1 makes every exit show tab 2, any other value goes back.
	 */
	private int origin = -1;
	/**
	 * Sequence of the last accepted chunk; starting at 0xFFFF makes the first expected sequence
	 * (char)(0xFFFF + 1), which wraps to 0.
	 */
	private char chunkSeq = 0xFFFF;
	private StringBuffer chunkBuffer = null;
	/**
	 * Size announced by the stream-initiation stanza, used by the memory check on each data chunk.
	 */
	private long expectedSize = 0L;
	/**
	 * Number of chunks counted by outside helpers through the static accessors; cleared by
	 * resetDownload.
	 */
	private int chunkCount = 0;
	private DownloadTask downloadThread = null;
	private boolean playing = false;
	/**
	 * Set when a voice download is cancelled or fails; while true every further type 2 reply is
	 * ignored and resetDownload discards the buffer.
	 */
	private boolean aborted = false;
	private PlaybackProgressThread uploadThread = null;
	/**
	 * Bytes of the current media: a captured image, a recorded voice message or a downloaded one;
	 * a null value means nothing is loaded yet.
	 */
	private byte[] mediaData;
	/**
	 * Timestamp string of the current send; type 3 replies act only when their sender equals it,
	 * and cancelling sets it to "0" so late replies no longer match.
	 */
	private String requestId;
	private int mode;
	private int previousMode;
	private FileEntry previousFile = null;
	private boolean cameraStopped;
	private int selectedFileIndex;
	/**
	 * Static, so the camera capture and audio playback share one player; whichever path starts
	 * last owns it.
	 */
	private static Player cameraPlayer;
	/**
	 * Set by a player error event in camera mode; the next camera refresh without a video control
	 * then starts CameraCaptureThread and clears the flag.
	 */
	private static boolean cameraFailed;
	private VideoControl videoControl;
	private Image previewImage;
	/**
	 * Replaced by the id of each type 2 stanza; onCancel with command 67 sends its abort presence
	 * for this id.
	 */
	private String transferId = "NFTGIBBF";
	/**
	 * Set from the voice message duration in sendVoiceMessage and read by the playback progress
	 * thread through getFileSize.
	 */
	private int fileSize = 0;

	/**
	 * Static flag set when a voice download starts; while set, each accepted chunk wakes the
	 * download thread.
	 */
	private static boolean downloadPending;

	/**
	 * Handles no keys itself: returns false for every input.
	 */
	public final boolean handleKey(int inputType, int keyCode) {
		return false;
	}

	public final void handleIqType(IqStanza stanza, int messageType) {
		handleResponse(stanza, messageType);
	}

	/**
	 * Dispatches on the message type: 2 for the incoming voice-message transfer, 3 for results of
	 * requests this screen sent, 4 for errors. Branches that finish their work return early; the
	 * rest break out.
	 */
	public final void handleResponse(IqStanza stanza, int messageType) {
		switch (messageType) {
			case 2: {
				// Recorded before the abort check, so a later cancel always refers to the most
				// recent stanza.
				transferId = stanza.getAttribute("id");

				if (!aborted) {
					// Stream initiation: reads the announced size, starts the download thread and
					// acknowledges the offer.
					if (AppController.hasSiTag(stanza)) {
						expectedSize = AppController.getFileSize(stanza);
						downloadThread.start();
						AppState.getInstance().addListener(this);
						AppController.acknowledge(stanza.getAttribute("id"));
					} else if (AppController.hasOpenTag(stanza)) {
						AppState.getInstance().addListener(this);
						AppController.sendPresenceAlt(stanza.getAttribute("id"), false);
					} else if (AppController.hasDataTag(stanza)) {
						// Data chunk: garbage is collected first so the free-memory figure is as
						// high as it can be.
						char sequenceValue = AppController.getSequence(stanza);
						Runtime mainRuntime = Runtime.getRuntime();
						mainRuntime.gc();
						// Free memory must exceed twice the announced size: with expectedSize
						// 100000, more than 200000 bytes must be free.
						boolean memoryAvailable = (mainRuntime.freeMemory() * 100L) > (200L * expectedSize);

						if (memoryAvailable) {
							AppState.getInstance().addListener(this);

							// chunks must arrive in sequence, otherwise the download is aborted
							if (sequenceValue == (char) (chunkSeq + 1)) {
								// Example: after chunk 5 only sequence 6 is accepted; any other
								// value ends the transfer below.
								chunkSeq = sequenceValue;

								try { // one char per byte: the data comes back unchanged in resetDownload
									if (chunkBuffer == null) {
										// ISO-8859-1 maps each byte 0..255 to exactly one char, so
										// getBytes with the same charset in resetDownload restores
										// the original bytes.
										chunkBuffer = new StringBuffer(new String(
												ByteCodec.decode(AppController.getData(stanza)), "ISO-8859-1"));
									} else {
										chunkBuffer.append(new String(ByteCodec
												.decode(AppController.getData(stanza)), "ISO-8859-1"));
									}
								} catch (UnsupportedEncodingException e) {
								}
							} else {
								// Out-of-order chunk: the download state is cleared, listener 68
								// is shown and a presence with the true flag is sent for this
								// stanza.
								resetDownload();
								aborted = true;
								super.display.showListener(68, this);
								AppController.sendPresence(stanza.getAttribute("id"), true);
							}

							if (downloadPending) {
								// notify needs the monitor of the download thread object, so it is
								// taken here before waking the waiting thread.
								synchronized (downloadThread) {
									downloadThread.notify();
									AppController.sendPresence(stanza.getAttribute("id"), false);
								}
							}
						} else {
							// Not enough memory: the transfer is marked aborted before the reset
							// so the partial buffer is dropped, then listener 69 is shown.
							aborted = true;
							resetDownload();
							super.display.showListener(69, this);
							AppController.sendPresence(stanza.getAttribute("id"), true);
						}
					} else if (AppController.hasCloseTag(stanza)) {
						// Close of the stream: with aborted still false, resetDownload turns the
						// buffer into mediaData, which sendVoiceMessage then plays.
						resetDownload();
						sendVoiceMessage();
						AppState.getInstance().addListener(this);
						AppController.sendPresenceNormal(stanza.getAttribute("id"), false);
					}
				}

				break;
			}
			case 3: {
				// The peer accepted the offer for our requestId: storage is requested as "saf", or
				// as "avatar" when connected2 is set.
				if (AppController.isStreamInit(stanza)) {
					String sender = AppController.getFrom(stanza);

					if (requestId.equals(sender)) {
						String actionName = "saf";
						AppState.getInstance().addListener(this);

						if (AppController.connected2) {
							actionName = "avatar";
						}

						AppController.requestStore(actionName, requestId);
						return;
					}
				} else if (AppController.isInitIbb(stanza)) {
					String sender = AppController.getFrom(stanza);

					if (requestId.equals(sender)) {
						String peerId = requestId;
						RosterEntry[] entries = contacts;

						super.display.startWorker(peerId, entries);

						if (fileBrowser == null) {
							fileBrowser = new FileBrowser(this);
						}

						fileBrowser.attach(super.display);

						// Modes 2 and 3 send the chosen local file, mode 31 the snapshot bytes and
						// mode 40 the recorded voice bytes.
						if (mode == 2 || mode == 3) {
							fileBrowser.sendSelectedFile();
						}

						if (mode == 31) {
							fileBrowser.sendData(mediaData);
						}

						if (mode == 40) {
							fileBrowser.sendData(mediaData);
							return;
						}
					}
				} else if (AppController.isFtPacketData(stanza)) {
					super.display.updateProgress();
					return;
				} else if (AppController.isCloseIbb(stanza)) {
					// Transfer finished: the screen is left first, then the confirmation is built.
					if (fromHome) {
						super.display.showMainScreen();
					} else {
						super.display.goBack();
					}

					super.display.refreshDisplay();

					// An avatar upload ends here: the flag is cleared and AppState.exit is called
					// without any alert.
					if (AppController.connected2) {
						AppController.connected2 = false;
						AppState.exit();
						return;
					}

					String selectedName = "group", address = "";
					RosterEntry entry = null;

					// One recipient is shown by jid and name; more than one uses "group" with
					// string 200 as the label.
					if (contacts.length <= 1) {
						entry = contacts[0];
						selectedName = entry.jid;
						address = entry.getName();
					} else {
						address = AppState.getString((short) 200);
					}

					AppController target = new AppController(0, selectedName, address, null, true);

					// Every mode but 40 sends a file, so the alert names the file and adds the
					// description when its trimmed text is non-empty; mode 40 reports the voice
					// message length in seconds instead.
					if (mode != 40) {
						String alertMessage = AppState.getString((short) 384, currentFile.name);

						if (descriptionField != null && descriptionField.text != null
								&& descriptionField.text.trim().length() > 0) {
							String descriptionText = descriptionField.text.trim();
							alertMessage = alertMessage + "\n\n"
									+ AppState.getString((short) 385, descriptionText);
						}

						AppState.showAlert(2, target, alertMessage);
						super.display.showAlertFlag(AppState.getString((short) 240), false, false);
						return;
					}

					AppState.showAlert(2, target, AppState.getString((short) 386,
							RosterList.toSeconds(durationMillis)));
					super.display.showAlertFlag(AppState.getString((short) 506), false, false);
					return;
				} else if (AppController.isFtGetFile(stanza)) {
					// The download link is kept on the display and dialog 53 offers it.
					String downloadUrl = AppController.getLink(stanza);
					super.display.linkUrl = downloadUrl;
					super.display.showDialog(53, null, AppState.getString((short) 270), super.display);
					return;
				} else if (AppController.isDeleteFile(stanza)) {
					super.display.showAlertFlag(AppState.getString((short) 276), false, false);
					return;
				} else if (AppController.isFtForward(stanza)) {
					// The forward finished: a detail view returns to its list, and the alert names
					// the contacts still selected in groupList.
					if (isFileDetailMode()) {
						returnToList();
					}

					String selectedName = "group", address = "";
					RosterEntry entry = null;
					RosterEntry[] selected = getSelectedContacts(groupList.countSelected());

					if (selected.length <= 1) {
						entry = selected[0];
						selectedName = entry.jid;
						address = entry.getName();
					} else {
						address = AppState.getString((short) 200);
					}

					AppState.showAlert(2, new AppController(0, selectedName, address, null, true),
							AppState.getString((short) 384, currentFile.name));
					super.display.showAlertFlag(AppState.getString((short) 280), false, false);
					return;
				}

				break;
			}
			case 4: {
				// Any error clears the avatar flag.
				AppController.connected2 = false;

				// Routable error: send screens go back (or to the main screen when opened from
				// home), the voice screen goes back, then string 647 is shown and the queue
				// cleared.
				if (AppController.isRoutable(stanza)) {
					String errorMessage = AppState.getString((short) 647);

					if (mode == 2 || mode == 3) {
						if (!fromHome) {
							super.display.goBack();
						} else {
							super.display.showMainScreen();
						}
					}

					if (mode == 40) {
						super.display.goBack();
					}

					super.display.showAlertFlag(errorMessage, true, false);
					super.display.clearQueue();
					return;
				}

				// Error codes 10 and 1 end any voice download and return to the list with the same
				// message.
				if (AppController.getErrorCode((Message) stanza) == 10
						|| AppController.getErrorCode((Message) stanza) == 1) {
					resetDownload();
					returnToList();
					String errorMessage = AppState.getString((short) 647);
					super.display.showAlertFlag(errorMessage, true, false);
					return;
				}
				break;
			}
		}
	}

	/**
	 * Mode-dependent right soft-key action. In mode 0 it shows dialog 38, then either moves up a
	 * level or opens the focused entry.
	 */
	public final void onSoftRight() {
		if (mode == 0) {
			super.display.showDialog(38, null, AppState.getString((short) 293), super.display);

			int index = super.selectedIndex;
			String path = "";

			// In a non-nested list, row 0 is the ".." entry built by onRefresh.
			if (!nestedList && index == 0) {
				navigateRoot();
			} else {
				if (!nestedList) {
					// The ".." row shifts indexes, so row 3 maps to element 2; its path is the
					// entry path followed by its name, while nested entries already carry the full
					// path.
					FileEntry selectedAttachment = (FileEntry) fileItems.elementAt(index - 1);
					String attachmentName = selectedAttachment.name;
					path = selectedAttachment.path + attachmentName;
				} else {
					FileEntry selectedAttachment = (FileEntry) fileItems.elementAt(index);
					path = selectedAttachment.path;
				}

				if (fileBrowser == null) {
					fileBrowser = new FileBrowser(this);
				}

				fileBrowser.setPath(path);
				fileBrowser.listDirectory();
			}
		} else if (mode == 20 || mode == 21) {
			if (fileList != null && fileItems != null && fileItems.size() > 0) {
				// Opens the focused file in a detail mode: voice messages use 13, all other types
				// 10. The list, mode and file are saved first so returnToList and the list rebuild
				// can restore and refocus them.
				selectedFileIndex = fileList.focusIndex;

				if (selectedFileIndex != -1) {
					currentFile = (FileEntry) fileItems.elementAt(selectedFileIndex);
					AppState.playNotify(6, currentFile.id, true);
					previousMode = mode;
					savedItems = fileItems;
					previousFile = currentFile;

					if (currentFile.type != null && currentFile.type.equals("voicemessage")) {
						mode = 13;
					} else {
						mode = 10;
					}

					updateScrollBar();
					restart();
				}
			}
		} else if (mode == 30 && super.showHint) {
			if (super.leftLabel != null && !cameraStopped) {
				releaseCamera();
			}

			AppController.repaintEnabled = true;
		} else if (mode == 40) {
			// Recording preview: the cancel button plays the recording with dialog 60 timed to its
			// length; the stop button restarts recording.
			if (cancelButton != null && cancelButton.isChecked()) {
				playAudio();
				RosterItem contactItem = RosterItem.fromEntries(contacts);
				super.display.setTimeout(durationMillis);
				super.display.showDialog(60, contactItem, null, this);
				return;
			}

			if (stopButton != null && stopButton.isChecked()) {
				super.display.restartRecording();
				return;
			}
		} else if (mode == 41) {
			if (cancelButton != null && cancelButton.isChecked()) {
				startVoiceRecording();
			}
		} else if (mode == 51) {
			if (typeList != null) {
				// Focus rows follow the label order built in onRefresh for mode 51: 0 all, 1 voice
				// messages, 2 audio, 3 video, 4 images.
				switch (typeList.focusIndex) {
					case 0:
						super.display.folderName = "all";
						super.display.openFolder((ScreenListener) this);
						break;
					case 1:
						super.display.folderName = "voicemessage";
						super.display.openFolder((ScreenListener) this);
						break;
					case 2:
						super.display.folderName = "audio";
						super.display.openFolder((ScreenListener) this);
						break;
					case 3:
						super.display.folderName = "video";
						super.display.openFolder((ScreenListener) this);
						break;
					case 4:
						super.display.folderName = "image";
						super.display.openFolder((ScreenListener) this);
						break;
				}
			}
		} else if (isFileDetailMode()) {
			if (downloadButton != null && downloadButton.isChecked()) {
				returnToList();
				super.display.showDialog(1, null, AppState.getString((short) 278), this);
				AppState.getInstance().addListener(this);
				AppController.requestDownloadLink(currentFile.name);
				return;
			}

			if (deleteButton != null && deleteButton.isChecked()) {
				super.display.showDialog(7, null, AppState.getString((short) 268, currentFile.name), this);
				return;
			}

			if (forwardButton != null && forwardButton.isChecked()) {
				contacts = AppState.getRoster().getSelected();

				// The detail mode is kept so onSoftLeft and sendFileTo can return to it from mode
				// 50.
				returnMode = mode;
				mode = 50;
				updateScrollBar();
				restart();
				return;
			}
		} else if (isVoiceDetailMode()) {
			if (sendVoiceButton != null && sendVoiceButton.isChecked()) {
				// A downloaded message is played at once; otherwise a fresh download starts with
				// aborted cleared and downloadPending set, and a new DownloadTask that the
				// stream-initiation reply will start.
				if (mediaData != null) {
					sendVoiceMessage();
				} else {
					resetDownload();
					super.display.showListener(67, this);
					downloadPending = true;
					aborted = false;
					downloadThread = new DownloadTask(this);
					AppState.getInstance().addListener(this);
					AppController.startDownload(currentFile.name);
				}
			} else if (deleteVoiceButton != null && deleteVoiceButton.isChecked()) {
				// Voice message deletion is confirmed by sender and date instead of by file name.
				String[] dialogArguments = { currentFile.sender, currentFile.date };
				super.display.showDialog(7, null, AppState.getString((short) 494, dialogArguments), this);
				return;
			}
		}
	}

	/**
	 * Confirm action per mode: in mode 0 moves up a level only in a non-nested list; modes 2 and 3
	 * send the chosen file.
	 */
	public final void onOk() {
		if (mode == 0) {
			if (!nestedList) {
				navigateRoot();
			}
		} else if (mode == 2 || mode == 3) {
			startSend();
		} else if (mode == 20 || mode == 21) {
			if (fileList != null) {
				int itemIndex = fileList.focusIndex;

				if (fileItems != null && fileItems.size() > 0 && itemIndex != -1) {
					FileEntry selectedAttachment = (FileEntry) fileItems.elementAt(itemIndex);

					// Stored files are deleted after dialog 7; voice messages are described by
					// sender and date, other files by name.
					if (selectedAttachment.type.equals("voicemessage")) {
						String[] dialogArguments = { selectedAttachment.sender, selectedAttachment.date };
						super.display.showDialog(7, null, AppState.getString((short) 494, dialogArguments), this);
					} else {
						super.display.showDialog(7, null, AppState.getString((short) 268, selectedAttachment.name),
								this);
					}
				}
			}
		} else if (mode == 30) {
			// Camera view: takes a snapshot and turns canvas repainting back on.
			if (super.leftLabel != null && !cameraStopped) {
				releaseCamera();
			}

			AppController.repaintEnabled = true;
		} else if (mode == 31) {
			AppController.repaintEnabled = true;
			// Snapshot upload: an avatar upload keeps this generated name; a normal upload must
			// take a non-blank name without special characters from nameField.
			String fileId = "NIM" + System.currentTimeMillis();
			String descriptionText = null;

			if (!AppController.connected2) {
				if (RosterList.isBlank(nameField.text)) {
					super.display.showAlertFlag(AppState.getString((short) 237), true, false);
					return;
				}

				if (!RosterList.hasNoSpecialChars(nameField.text)) {
					super.display.showAlertFlag(AppState.getString((short) 238), true, false);
					return;
				}

				fileId = nameField.text;
				descriptionText = descriptionField.text;
			}

			// The file extension comes from the image format setting, or else from the snapshot
			// encoding the device reports.
			String imageExtension = AppState.getSettings().imageFormat;
			String format;

			if (imageExtension != null && !imageExtension.equals("")) {
				format = UiHelper.getImageFormat(imageExtension);
			} else {
				if (AppState.getSettings().probeEncoding) {
					UiHelper.getSnapshotEncoding();
				}

				format = UiHelper.getImageFormat(UiHelper.getSnapshotEncoding());
			}

			// The upload name is the id, a dot and the format.
			StringBuffer filePath = new StringBuffer();
			filePath.append(fileId);
			filePath.append(".");
			filePath.append(format);

			String filePathText = filePath.toString();
			// The size is passed as the decimal string of the captured byte count.
			currentFile = new FileEntry(filePathText, false, null, "" + mediaData.length, descriptionText);

			AppState.prepareUpload();
			startSend();

			previewImage = null;
		} else if (mode == 40) {
			// Voice messages get a generated name; at time 1000 it would be VM1000J.amr.
			String fileId = "VM" + System.currentTimeMillis() + "J.amr";

			currentFile = new FileEntry(fileId, false, null, "" + mediaData.length, null);
			startSend();
		} else if (mode == 41) {
			startVoiceRecording();
		} else if (mode == 50) {
			// Forwarding needs at least one selected contact, else string 202 is shown. From a
			// detail mode the current file is sent, otherwise the focused list entry.
			if (groupList != null) {
				int selectedCount = groupList.countSelected();

				if (selectedCount != 0) {
					if (returnMode == 10 || returnMode == 11 || returnMode == 12) {
						sendFileTo(selectedCount, currentFile);
						return;
					}

					if (fileList != null) {
						int itemIndex = fileList.focusIndex;

						if (fileItems != null && fileItems.size() > 0 && itemIndex != -1) {
							sendFileTo(selectedCount, (FileEntry) fileItems.elementAt(itemIndex));
							return;
						}
					}
				} else {
					super.display.showAlertFlag(AppState.getString((short) 202), true, false);
				}
			}
		}
	}

	/**
	 * Builds the screen for the current mode in two passes: the first switch sets the soft-key
	 * labels, the second sets the title and adds the items.
	 */
	public final void onRefresh() {
		switch (mode) {
			case 0:
				if (!nestedList) {
					setLeftLabel(AppState.getString((short) 6));
				} else {
					setLeftLabel((String) null);
				}

				setRightLabel(AppState.getString((short) 8));
				break;
			case 2:
				setLeftLabel(AppState.getString((short) 51));
				setRightLabel(AppState.getString((short) 8));
				break;
			case 3:
				setLeftLabel(AppState.getString((short) 40));
				setRightLabel(AppState.getString((short) 8));
				break;
			case 10:
			case 11:
			case 12:
				setLeftLabel((String) null);
				setRightLabel(AppState.getString((short) 6));
				break;
			case 20:
			case 21:
				if (fileItems != null && fileItems.size() > 0) {
					setLeftLabel(AppState.getString((short) 15));
				}

				setRightLabel(AppState.getString((short) 6));
				break;
			case 30:
				setLeftLabel(AppState.getString((short) 63));
				setRightLabel(AppState.getString((short) 6));
				break;
			case 13:
			case 14:
			case 15:
				setLeftLabel((String) null);
				setRightLabel(AppState.getString((short) 6));
				break;
			case 31: {
				if (!AppController.connected2) {
					setLeftLabel(AppState.getString((short) 51));
				} else {
					setLeftLabel(AppState.getString((short) 40));
				}

				setRightLabel(AppState.getString((short) 8));
				break;
			}
			case 40: {
				setLeftLabel(AppState.getString((short) 51));
				setRightLabel(AppState.getString((short) 8));
				break;
			}
			case 41: {
				setLeftLabel(AppState.getString((short) 36));
				setRightLabel(AppState.getString((short) 8));
				break;
			}
			case 50: {
				setLeftLabel(AppState.getString((short) 51));
				setRightLabel(AppState.getString((short) 6));
				break;
			}
			case 51: {
				setLeftLabel((String) null);
				setRightLabel(AppState.getString((short) 6));
				break;
			}
		}

		switch (mode) {
			case 0: {
				setTitle(RosterList.truncateText(super.mainFont, screenWidth, AppState.getString((short) 334)));

				if (!nestedList) {
					// The ".." row is added first only for non-nested lists, matching the index
					// shift in onSoftRight.
					addItem(new ToggleItem(0, 20, 1, 0, 2, 2, this, super.smallFont, null, null, null, ".."));
				}

				if (fileItems != null) {
					for (int index = 0; index < fileItems.size(); ++index) {
						FileEntry selectedAttachment = (FileEntry) fileItems.elementAt(index);
						addItem(new ToggleItem(0, 20, 1, 0, 2, 2, this, super.smallFont, null, null, null,
								selectedAttachment.name));
					}
				}

				break;
			}
			case 2: {
				setTitle(RosterList.truncateText(super.mainFont, screenWidth, AppState.getString((short) 532)));
				addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this,
						AppState.getString((short) 235, currentFile.name), super.smallFont));

				// Size in kilobytes by integer division: 5000 bytes show as 4.
				String size = Long.toString(currentFile.size / 0x400L);
				addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this,
						AppState.getString((short) 239, size), super.smallFont));
				addItem(new WrappedTextItem(0, 20, 8, 0, 2, 2, this,
						AppState.getString((short) 229), super.smallFont));

				descriptionField = new TextField(0, 20, 4, 0, 2, 2, this, super.smallFont, 0x80000, 200,
						AppState.getString((short) 228));
				addItem(descriptionField);
				addItem(new WrappedTextItem(0, 20, 8, 2, 2, 2, this,
						AppState.getString((short) 256), super.smallFont));
				break;
			}
			case 3: {
				setTitle(RosterList.truncateText(super.mainFont, screenWidth, AppState.getString((short) 558)));
				addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this,
						AppState.getString((short) 235, currentFile.name), super.smallFont));

				String size = Long.toString(currentFile.size / 0x400L);
				addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this,
						AppState.getString((short) 239, size), super.smallFont));
				break;
			}
			case 10:
			case 11:
			case 12: {
				setTitle(RosterList.truncateText(super.mainFont, screenWidth, AppState.getString((short) 526)));
				// rowTop gives the first row its top spacing: 6 when no sender line is shown,
				// otherwise 0 after the sender row.
				int rowTop = 0;
				String senderName = "";

				if (!RosterList.isBlank(currentFile.sender)) {
					senderName = currentFile.getSenderName();
				}

				// A null sender name is turned into an empty string so the checks below can
				// compare it.
				if (senderName != null) {
					if (senderName.equals("")) {
						senderName = "";
					}
				} else {
					senderName = "";
				}

				// Modes 11 and 12 always show a sender line through string 234; mode 10 shows one
				// only when a sender name exists.
				if (mode == 11 || mode == 12) {
					senderName = AppState.getString((short) 234, senderName);
					addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, senderName, super.smallFont));
				} else {
					if (!senderName.equals("")) {
						String senderText = AppState.getString((short) 243) + " " + senderName;
						addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, senderText, super.smallFont));
					} else {
						rowTop = 6;
					}
				}

				addItem(new WrappedTextItem(0, 20, rowTop, 0, 2, 2, this,
						AppState.getString((short) 235, currentFile.name), super.smallFont));

				String size = Long.toString(currentFile.size / 0x400L);
				addItem(new WrappedTextItem(0, 20, 0, 0, 2, 2, this,
						AppState.getString((short) 239, size), super.smallFont));

				if (currentFile.description != null && !currentFile.description.equals("")) {
					String descriptionText = AppState.getString((short) 228) + ": " + currentFile.description;
					addItem(new WrappedTextItem(0, 20, 0, 0, 2, 2, this, descriptionText, super.smallFont));
				}

				// The three action buttons share the small font face with style 4; onSoftRight
				// reads which one is checked.
				downloadButton = new ToggleItem(0, 20, 4, 0, 4, 2, this,
						UiHelper.loadFont(super.smallFont.getFace(), 4, super.smallFont.getSize()), null, null, null,
						AppState.getString((short) 331));

				downloadButton.highlighted = true;
				addItem(downloadButton);

				forwardButton = new ToggleItem(0, 20, 0, 0, 4, 2, this,
						UiHelper.loadFont(super.smallFont.getFace(), 4, super.smallFont.getSize()), null, null, null,
						AppState.getString((short) 335));

				forwardButton.highlighted = true;
				addItem(forwardButton);

				deleteButton = new ToggleItem(0, 20, 0, 0, 4, 2, this,
						UiHelper.loadFont(super.smallFont.getFace(), 4, super.smallFont.getSize()), null, null, null,
						AppState.getString((short) 325));

				deleteButton.highlighted = true;
				addItem(deleteButton);
				addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this,
						AppState.getString((short) 255), super.smallFont));
				break;
			}
			case 13:
			case 14:
			case 15: {
				// Remembered so playback in mode 42 can come back to this exact voice detail mode.
				savedMode = mode;
				setTitle(RosterList.truncateText(super.mainFont, screenWidth, AppState.getString((short) 527)));
				int rowTop = 0;
				String senderName = "";

				if (!RosterList.isBlank(currentFile.sender)) {
					senderName = currentFile.getSenderName();
				}

				if (senderName != null) {
					if (senderName.equals("")) {
						senderName = "";
					}
				} else {
					senderName = "";
				}

				if (!senderName.equals("")) {
					addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this,
							AppState.getString((short) 243) + " " + senderName, super.smallFont));
				} else {
					rowTop = 6;
				}

				String duration = String.valueOf(currentFile.duration);
				addItem(new WrappedTextItem(0, 20, rowTop, 0, 2, 2, this,
						AppState.getString((short) 233, duration), super.smallFont));
				addItem(new WrappedTextItem(0, 20, 0, 0, 2, 2, this,
						AppState.getString((short) 231, currentFile.date), super.smallFont));

				if (currentFile.description != null && !currentFile.description.equals("")) {
					String descriptionText = AppState.getString((short) 228) + ": " + currentFile.description;
					addItem(new WrappedTextItem(0, 20, 0, 0, 2, 2, this, descriptionText, super.smallFont));
				}

				// Once the message is downloaded, the send button shows string 352 instead of 330.
				String sendLabel = AppState.getString((short) 330);

				if (mediaData != null) {
					sendLabel = AppState.getString((short) 352);
				}

				sendVoiceButton = new ToggleItem(0, 20, 4, 0, 4, 2, this,
						UiHelper.loadFont(super.smallFont.getFace(), 4, super.smallFont.getSize()), null, null, null,
						sendLabel);

				sendVoiceButton.highlighted = true;
				addItem(sendVoiceButton);

				deleteVoiceButton = new ToggleItem(0, 20, 0, 0, 4, 2, this,
						UiHelper.loadFont(super.smallFont.getFace(), 4, super.smallFont.getSize()), null, null, null,
						AppState.getString((short) 325));

				deleteVoiceButton.highlighted = true;
				addItem(deleteVoiceButton);
				addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this,
						AppState.getString((short) 255), super.smallFont));
				break;
			}
			case 20:
			case 21: {
				// Entering the list drops any downloaded voice data, so opening a message again
				// starts a new download.
				mediaData = null;

				if (fileItems != null) {
					setTitle(RosterList.truncateText(super.mainFont, screenWidth, AppState.getString((short) 530)));

					if (fileIcons == null) {
						loadIcons();
					}

					String[] fileLabels = new String[fileItems.size()];
					String[] descriptionLabels = new String[fileItems.size()];
					int[] fileTypes = new int[fileItems.size()];
					int matchingIndex = -1;

					// Each row shows the sender, plus duration and date for voice messages;
					// descriptions go to a separate subtitle array.
					for (int index = 0; index < fileItems.size(); ++index) {
						FileEntry selectedAttachment = (FileEntry) fileItems.elementAt(index);

						if (selectedAttachment != null) {
							String sender = "";

							if (selectedAttachment.sender != null && !selectedAttachment.sender.equals("")) {
								sender = selectedAttachment.getSenderName();

								if (!RosterList.isBlank(sender)) {
									sender = AppState.getString((short) 243) + " " + sender;
								}
							}

							if (selectedAttachment.type != null
									&& selectedAttachment.type.equals("voicemessage")) {
								sender = sender + "\n" + selectedAttachment.duration + " s - "
										+ selectedAttachment.date;
							}

							fileLabels[index] = sender;

							if (selectedAttachment.description != null) {
								String descriptionText = AppState.getString((short) 228) + ": "
										+ selectedAttachment.description;
								descriptionLabels[index] = descriptionText;
							}

							String attachmentType = selectedAttachment.type == null ? "" : selectedAttachment.type;

							int iconIndex = -1;

							// Icon indexes follow the fileIcons order from loadIcons: 0 image, 1
							// sound, 2 video, 3 voice; any other type uses -1.
							switch (attachmentType) {
								case "audio":
									iconIndex = 1;
									break;
								case "image":
									iconIndex = 0;
									break;
								case "video":
									iconIndex = 2;
									break;
								case "voicemessage":
									iconIndex = 3;
									break;
							}

							fileTypes[index] = iconIndex;

							// The file opened last is found by name so the rebuilt list keeps
							// focus on it.
							if (previousFile != null && selectedAttachment.name.compareTo(previousFile.name) == 0) {
								matchingIndex = index;
							}
						}
					}

					fileList = new SelectList(screenWidth, super.viewHeight, 2, this,
							UiHelper.loadIcon("file"), fileIcons, fileTypes, super.smallFont);

					fileList.subtitles = descriptionLabels;
					fileList.setItems(fileLabels);
					addItem(fileList);

					if (matchingIndex != -1) {
						fileList.focusIndex = matchingIndex;
						fileList.scrollToFocus();
					}

					// descriptionLabels has one slot per entry, so the hint shows only for a
					// non-empty list.
					boolean hasEntries = false;

					if (descriptionLabels.length > 0) {
						hasEntries = true;
					}

					super.showHint = hasEntries;
				}

				break;
			}
			case 30: {
				setTitle(RosterList.truncateText(super.mainFont, screenWidth, AppState.getString((short) 533)));
				cameraStopped = false;

				// Opens image capture first; when that fails or leaves no player, video capture is
				// tried.
				try {
					try {
						cameraPlayer = Manager.createPlayer("capture://image");
						cameraPlayer.realize();
					} catch (Exception captureException) {
						closePlayer(cameraPlayer);
						cameraPlayer = createVideoPlayer();
					} finally {
						// fall back to the video capture locator when no player could be created
						if (cameraPlayer == null) {
							cameraPlayer = createVideoPlayer();

							if (cameraPlayer == null) {
								closePlayer(cameraPlayer);
								cameraPlayer = null;
							}
						}
					}

					// A player without a video control is closed and dropped, leaving videoControl
					// null.
					if (cameraPlayer != null) {
						cameraPlayer.addPlayerListener(this);

						try {
							videoControl = (VideoControl) ((Controllable) cameraPlayer).getControl("VideoControl");
						} catch (Exception e) {
							videoControl = null;

							try {
								cameraPlayer.removePlayerListener(this);
							} catch (Exception ignored) {
							}

							closePlayer(cameraPlayer);
							cameraPlayer = null;
						}
					} else {
						videoControl = null;
						closePlayer(cameraPlayer);
						cameraPlayer = null;
					}

					// After an earlier player error, capture runs through CameraCaptureThread
					// instead of the viewfinder.
					if (videoControl == null && cameraFailed) {
						new CameraCaptureThread(this).start();
						cameraFailed = false;
					} else if (videoControl != null) {
						super.display.prepareVideoDisplay();
						videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, AppController.getCanvas());
						AppController.repaintEnabled = false;

						int sourceWidth = videoControl.getSourceWidth();
						int sourceHeight = videoControl.getSourceHeight();

						try {
							// Scales are in thousandths with a 16-pixel margin. With a 240-pixel
							// screen and a 320-pixel source the width scale is 224000/320 = 700;
							// with a 300-pixel view and a 240-pixel source the height scale is
							// 1183. The smaller scale wins, giving 224 by 168. The preview only
							// shrinks: when both scales are at least 1000 its size stays.
							int widthScale = (screenWidth - 16) * 1000 / sourceWidth;
							int heightScale = (super.viewHeight - 16) * 1000 / sourceHeight;

							if (widthScale < 1000 || heightScale < 1000) {
								if (widthScale >= heightScale) {
									videoControl.setDisplaySize(sourceWidth * heightScale / 1000,
											sourceHeight * heightScale / 1000);
								} else {
									videoControl.setDisplaySize(sourceWidth * widthScale / 1000,
											sourceHeight * widthScale / 1000);
								}
							}
						} catch (MediaException ignored) {
						}

						// The preview is centred horizontally and vertically within the view,
						// below its top offset.
						int displayWidth = videoControl.getDisplayWidth();
						int displayHeight = videoControl.getDisplayHeight();
						int leftOffset = (screenWidth - displayWidth) / 2;
						int topOffset = super.top + (super.viewHeight - displayHeight) / 2;

						videoControl.setDisplayLocation(leftOffset, topOffset);

						if (cameraPlayer != null) {
							cameraPlayer.start();
						}

						videoControl.setVisible(true);
					} else {
						showCameraError();
					}
				} catch (OutOfMemoryError memoryError) {
					// Running out of memory is only logged; the screen keeps whatever items it
					// has.
					AppController.logError("FileManager.fileCameraScreen().2");
				} catch (Exception exception) {
					showCameraError();
				}

				break;
			}
			case 31: {
				setTitle(RosterList.truncateText(super.mainFont, screenWidth, AppState.getString((short) 531)));

				if (previewImage != null) {
					// The preview takes half the screen width, with the snapshot size in kilobytes
					// below it.
					int previewWidth = screenWidth / 2;
					addItem(new ImageTextItem(previewWidth, 17, 6, 4, 2, 0, this, previewImage));

					String size = Long.toString(mediaData.length / 0x400);
					addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this,
							AppState.getString((short) 239, size), super.smallFont));

					// Name and description fields appear only for a normal upload; an avatar
					// upload hides the hint instead.
					if (!AppController.connected2) {
						String defaultFileName = "NIM" + System.currentTimeMillis();
						nameField = new TextField(0, 20, 6, 0, 2, 2, this, super.smallFont, 0x80000, 200,
								AppState.getString((short) 236));
						nameField.updateDisplay(defaultFileName);
						addItem(nameField);

						addItem(new WrappedTextItem(0, 20, 8, 0, 2, 2, this,
								AppState.getString((short) 229), super.smallFont));

						descriptionField = new TextField(0, 20, 4, 0, 2, 2, this, super.smallFont, 0x80000, 200,
								AppState.getString((short) 228));
						addItem(descriptionField);
						addItem(new WrappedTextItem(0, 20, 8, 2, 2, 2, this,
								AppState.getString((short) 256), super.smallFont));
					} else {
						super.showHint = false;
					}
				}

				break;
			}
			case 40: {
				String contactName = AppState.getString((short) 200);

				// The title names the one recipient, or uses string 200 for several.
				if (contacts.length == 1) {
					contactName = contacts[0].getName();
				}

				setTitle(RosterList.truncateText(super.mainFont, screenWidth, AppState.getString((short) 509,
						contactName)));

				String size = RosterList.stripSuffix(RosterList.formatVersion(mediaData.length));
				String duration = RosterList.toSeconds(durationMillis);

				String[] dialogArguments = { contactName, duration, size };
				addItem(new WrappedTextItem(0, 20, 10, 0, 2, 2, this, AppState.getString((short) 503,
						dialogArguments), super.smallFont));

				cancelButton = new ToggleItem(0, 20, 0, 0, 4, 2, this,
						UiHelper.loadFont(super.smallFont.getFace(), 4, super.smallFont.getSize()), null, null, null,
						AppState.getString((short) 341));

				cancelButton.highlighted = true;
				addItem(cancelButton);

				stopButton = new ToggleItem(0, 20, 0, 0, 4, 2, this,
						UiHelper.loadFont(super.smallFont.getFace(), 4, super.smallFont.getSize()), null, null, null,
						AppState.getString((short) 353));

				stopButton.highlighted = true;
				addItem(stopButton);
				break;
			}
			case 41: {
				setTitle(RosterList.truncateText(super.mainFont, screenWidth, AppState.getString((short) 508)));
				String recordLabel = AppState.getString((short) 36);
				addItem(new WrappedTextItem(0, 20, 10, 0, 2, 2, this, AppState.getString((short) 490, recordLabel),
						super.smallFont));

				cancelButton = new ToggleItem(0, 20, 6, 0, 4, 2, this,
						UiHelper.loadFont(super.smallFont.getFace(), 4, super.smallFont.getSize()), null, null, null,
						recordLabel);

				cancelButton.highlighted = true;
				addItem(cancelButton);
				break;
			}
			case 50: {
				setTitle(RosterList.truncateText(super.mainFont, screenWidth, AppState.getString((short) 528)));

				if (contacts != null) {
					// Contact picker: each roster entry becomes a selectable row in the same order
					// as contacts, which getSelectedContacts relies on.
					groupList = new SelectList(screenWidth, super.viewHeight, 4, this, 1, super.smallFont);
					addItem(groupList);
					groupList.setHeader(AppState.getString((short) 242), super.smallFont);

					int contactCount = contacts.length;
					String[] entryLabels = new String[contactCount];

					for (int index = 0; index < contactCount; ++index) {
						RosterEntry entry = contacts[index];
						entryLabels[index] = entry.getName();

						// Contacts on a network other than the default one named in code get that
						// network name in parentheses.
						if (!entry.network.equals("nimbuzz")) {
							entryLabels[index] = entryLabels[index] + " ("
									+ UiHelper.getNetworkName(entry.network) + ")";
						}
					}

					groupList.setItems(entryLabels);
				}

				break;
			}
			case 51: {
				setTitle(RosterList.truncateText(super.mainFont, screenWidth, AppState.getString((short) 530)));
				loadIcons();

				// Icon per row: none for all files, then voice (3), sound (1), video (2) and image
				// (0), matching the folder names chosen in onSoftRight.
				int[] fileTypes = { -1, 3, 1, 2, 0 };
				typeList = new SelectList(screenWidth, super.viewHeight, 2, this, UiHelper.loadIcon("file"),
						fileIcons, fileTypes, super.smallFont);

				addItem(typeList);
				String[] typeLabels = { AppState.getString((short) 257), AppState.getString((short) 67),
						AppState.getString((short) 251), AppState.getString((short) 253),
						AppState.getString((short) 252) };

				typeList.setItems(typeLabels);
				break;
			}
		}
	}

	/**
	 * Starts an upload of currentFile. The progress listener depends on mode: 52 for voice, 77 for
	 * avatar, 51 otherwise.
	 */
	private void startSend() {
		super.display.transferSize = currentFile.size;
		boolean updateVoiceMessage = false;
		long duration = 0;

		if (mode != 40) {
			if (mode != 3) {
				super.display.showListener(51, this);
				AppState.prepareDownload();
			} else {
				super.display.showListener(77, this);
			}
		} else {
			// A voice send closes the recorder and passes its duration with the voice flag.
			AppState.closeRecorder();
			duration = durationMillis;
			updateVoiceMessage = true;
			super.display.showListener(52, this);
		}

		String imageUrl = null;
		// A fresh timestamp identifies this send; type 3 replies must carry it as sender.
		requestId = "" + System.currentTimeMillis();
		AppState.getInstance().addListener(this);

		if (descriptionField != null) {
			imageUrl = descriptionField.text;
		}

		// An avatar goes out on its own; anything else is announced to the chosen contacts with
		// its description.
		if (AppController.connected2) {
			AppController.sendAvatar(currentFile.name, "" + currentFile.size, requestId);
		} else {
			AppController.sendProfileUpdate(contacts, currentFile.name, "" + currentFile.size, imageUrl, requestId,
					updateVoiceMessage, duration);
		}
	}

	/**
	 * Handles confirmed dialog commands; command 1 does nothing.
	 */
	public final void onNavigate(int commandId) {
		if (commandId == 1) {
			return;
		}

		if (isFileDetailMode() || isVoiceDetailMode()) {
			// The entry is removed from the saved list before returnToList copies it back, so the
			// rebuilt list omits it.
			if (mode == 10 || mode == 13) {
				if (savedItems != null) {
					savedItems.removeElementAt(selectedFileIndex);
				}
			}

			FileEntry selectedAttachment = currentFile;
			returnToList();
			super.display.showDialog(79, null, AppState.getString((short) 277), this);
			AppState.getInstance().addListener(this);
			AppController.deleteFile(selectedAttachment.name);
		} else if (mode == 20 || mode == 21) {
			// Command 7 in a list deletes the focused entry locally at once, then asks the server
			// to delete it and rebuilds.
			if (commandId == 7 && fileList != null) {
				int itemIndex = fileList.focusIndex;

				if (fileItems != null && itemIndex != -1) {
					FileEntry selectedAttachment = (FileEntry) fileItems.elementAt(itemIndex);
					fileItems.removeElementAt(itemIndex);
					AppState.getInstance().addListener(this);
					AppController.deleteFile(selectedAttachment.name);
					super.display.showDialog(79, null, AppState.getString((short) 277), this);
					restart();
					return;
				}
			}
		} else if (mode == 30 && commandId == 40) {
			if (!fromHome) {
				super.display.goBack();
			} else {
				super.display.showMainScreen();
			}
		} else if (mode == 41 && commandId == 7) {
			super.display.finishVisibility(true, true);
		} else if (mode == 0 && commandId == 2) {
			super.display.closeDialog();
		}
	}

	/**
	 * Handles dialog cancel by command and mode. Command 18 is ignored; command 67 aborts a voice
	 * download, setting aborted first so resetDownload drops the partial data.
	 */
	public final void onCancel(int commandId) {
		if (commandId == 18) {
			return;
		}

		if (commandId == 67) {
			aborted = true;
			AppController.sendPresence(transferId, true);
			resetDownload();
		} else {
			int currentMode = mode;

			// Modes 2 and 3 cancel the send, 10 and 13 go back to the list mode they came from,
			// and 11, 12, 14 and 15 leave through returnToList.
			if (currentMode != 2 && currentMode != 3) {
				if (currentMode != 10 && currentMode != 13) {
					if (currentMode != 11 && currentMode != 12 && currentMode != 14 && currentMode != 15) {
						if (commandId != 52) {
							if (currentMode != 31) {
								// Cancelling playback stops the player if it is running; from mode
								// 42 the voice detail returns, while mode 41 asks again through
								// dialog 7 and keeps it open.
								if ((currentMode == 42 && commandId == 66) || (currentMode == 40 && commandId == 60)
										|| (currentMode == 41 && commandId == 64)) {
									if (cameraPlayer != null && cameraPlayer.getState() == Player.STARTED) {
										stopPlayback();
									}

									if (mode == 42 && commandId == 66) {
										restoreMode();
									} else if (mode == 41 && commandId == 64) {
										super.display.showDialog(7, null, AppState.getString((short) 492), this);
										return;
									}
								} else if (currentMode == 41 && commandId == 7) {
									super.display.onCancel();
									return;
								}
							} else {
								cancelTransfer();
							}
						} else {
							cancelTransfer();
						}
					} else {
						returnToList();
					}
				} else {
					mode = previousMode;
					updateScrollBar();
					restart();
				}
			} else {
				super.display.clearQueue();
				requestId = "0";

				if (fileBrowser != null) {
					fileBrowser.setTransferring(false);
				}
			}
		}

		// Command 1 clears the registered listener, and command 38 also leaves the screen, before
		// the dialog closes.
		if (commandId == 1) {
			AppState.getInstance().addListener((ActionListener) null);
		}

		if (commandId == 38) {
			onSoftLeft();
		}

		super.display.closeDialog();
	}

	/**
	 * Player events: an error in camera mode marks the camera as failed and reopens the screen so
	 * the next refresh takes the fallback capture path.
	 */
	public final void playerUpdate(Player sourcePlayer, String eventType, Object eventData) {
		if (mode == 30 && eventType.equals("error")) {
			cameraFailed = true;
			stopPlayer(true);
			super.display.reopenFileManager(mode, currentFile);
		}

		// At the end of playback the shared player is closed; the follow-up depends on whether the
		// mode was recording, voice playback or preview.
		if (eventType.equals("endOfMedia")) {
			if (cameraPlayer != null) {
				cameraPlayer.close();
				cameraPlayer = null;
			}

			playing = false;

			if (mode == 41) {
				super.display.showDialog(7, null, AppState.getString((short) 492), this);
			} else if (mode == 42) {
				restoreMode();
				super.display.closeDialog();
			} else if (mode == 40) {
				super.display.closeDialog();
			}
		}
	}

	/**
	 * Dialog cancel during a transfer: send modes drop the queue; in mode 41 with command 64,
	 * running playback is stopped and dialog 7 shown again.
	 */
	public final void onRefresh(int commandId) {
		if (mode == 2 || mode == 3) {
			cancelTransfer();
		}

		if (mode == 31) {
			cancelTransfer();
		}

		if (mode == 40) {
			cancelTransfer();
		} else if (mode == 41 && commandId == 64) {
			if (playing && cameraPlayer != null) {
				stopPlayback();
				super.display.showDialog(7, null, AppState.getString((short) 492), this);
				return;
			}

			if (playing && cameraPlayer == null) {
				super.display.showDialog(7, null, AppState.getString((short) 492), this);
				return;
			}
		}

		super.display.closeDialog();
	}

	/**
	 * Turns a playback failure into a message: modes 40 and 42 tell I/O errors from media errors,
	 * mode 41 shows dialog 7.
	 */
	private void handleMediaError(Exception ex) {
		switch (mode) {
			case 40:
			case 42:
				if (ex instanceof IOException) {
					super.display.showAlertFlag(AppState.getString((short) 497), true, false);
				} else if (ex instanceof MediaException) {
					super.display.showAlertFlag(AppState.getString((short) 495), true, false);
				}

				break;
			case 41:
				if (mode == 41) {
					super.display.showDialog(7, null, AppState.getString((short) 492), this);
				}

				break;
		}
	}

	/**
	 * A security error in camera mode shows dialog 40 with string 246; other errors depend on
	 * mode; a security error elsewhere shows string 249.
	 */
	public final void onError(Exception exception) {
		if (exception instanceof SecurityException && mode == 30) {
			stopPlayer(true);
			super.display.showDialog(40, null, AppState.getString((short) 246), this);
		} else if (!(exception instanceof SecurityException)) {
			if (mode == 2 || mode == 3) {
				super.display.clearQueue();

				if (fileBrowser != null) {
					fileBrowser.close();
				}

				super.display.closeDialog();
			} else if (mode == 30) {
				stopPlayer(true);
				super.display.showDialog(40, null, AppState.getString((short) 230), this);
			} else {
				super.display.showAlertFlag(AppState.getString((short) 226), true, false);
			}
		} else {
			super.display.showAlertFlag(AppState.getString((short) 249), false, false);
		}
	}

	/**
	 * Receives captured image bytes: hides the viewfinder, stops the camera and switches to the
	 * preview mode 31.
	 */
	public final void onBytes(byte[] captureData) {
		videoControl.setVisible(false);

		if (cameraPlayer.getState() == Player.STARTED) {
			try {
				cameraPlayer.stop();
			} catch (MediaException ignored) {
			}
		}

		mode = 31;
		updateScrollBar();
		mediaData = captureData;

		if (mediaData != null) {
			previewImage = Image.createImage(mediaData, 0, mediaData.length);

			// Narrow images show directly: with a 240-pixel screen any image under 218 pixels wide
			// skips the dialog.
			if (previewImage.getWidth() < screenWidth - 5 - 1 - 16) {
				restart();
				stopPlayer(false);
				return;
			}

			// Wider images show dialog 38 while SnapshotThread runs; join blocks the caller until
			// that thread ends.
			super.display.showDialog(38, null, AppState.getString((short) 248), this);
			SnapshotThread snapshotThread = new SnapshotThread(this);
			snapshotThread.start();

			try {
				snapshotThread.join();
			} catch (InterruptedException ignored) {
			}
		} else {
			restart();
			super.display.closeDialog();
		}

		stopPlayer(false);
	}

	/**
	 * Plays a downloaded voice message with a progress dialog; does nothing while playback is
	 * running.
	 */
	private void sendVoiceMessage() {
		if (!playing) {
			int originalMode = mode;
			// Mode 42 is set before playing so end-of-media and error handlers treat this as
			// message playback.
			mode = 42;

			if (mediaData == null) {
				restoreMode();
				super.display.closeDialog();
				return;
			}

			boolean canPlay = playAudio();

			// When playback cannot start the previous mode returns without a rebuild.
			if (!canPlay) {
				mode = originalMode;
				return;
			}

			RosterItem contactItem = new RosterItem(null, currentFile.getSenderName(), null, null, 0, null);
			super.display.showDialog(66, contactItem, null, this);

			// The message duration in seconds feeds the progress thread through getFileSize.
			fileSize = currentFile.duration;

			uploadThread = new PlaybackProgressThread(this);
			uploadThread.start();
		}
	}

	/**
	 * Leaves a detail view. From 10 or 13 the saved list returns in its list mode; when it is
	 * empty the list is cleared and the screen goes back instead.
	 */
	private void returnToList() {
		int currentMode = mode;

		if (currentMode == 10 || currentMode == 13) {
			fileItems = savedItems;

			if (fileItems == null || fileItems.size() <= 0) {
				currentFile = null;
				fileItems = null;
			} else {
				mode = previousMode;
				updateScrollBar();
				restart();
				return;
			}
		} else if (currentMode == 11 || currentMode == 14) {
			// Modes 11 and 14 reopen the pending screen when one was given, otherwise menu 8.
			if (pendingIndex != -1) {
				super.display.openScreen(pendingIndex, pendingInfo);
			} else {
				super.display.openMenu(8);
			}

			return;
		} else if (currentMode != 12 && currentMode != 15) {
			return;
		}

		super.display.goBack();
	}

	/**
	 * Back action per mode; the avatar flag is always cleared first so an unfinished avatar upload
	 * does not carry over.
	 */
	public final void onSoftLeft() {
		AppController.connected2 = false;
		int currentMode = mode;

		if (currentMode != 0 && currentMode != 2 && currentMode != 3) {
			if (currentMode == 10 || currentMode == 11 || currentMode == 12 || currentMode == 13
					|| currentMode == 14 || currentMode == 15) {
				returnToList();
			} else if (currentMode == 30) {
				// Ignored while a snapshot is being taken.
				if (cameraStopped) {
					return;
				}

				AppController.repaintEnabled = true;
				// Leaving the camera or preview stops the player, restores repainting, leaves by
				// origin and drops the captured data.
				stopPlayer(false);

				if (!fromHome) {
					switch (origin) {
						case 1:
							super.display.showTab(2);
							break;
						default:
							super.display.goBack();
							break;
					}
				} else {
					super.display.showMainScreen();
				}

				mediaData = null;
				previewImage = null;
			} else if (currentMode != 31) {
				if (currentMode != 20 && currentMode != 21) {
					if (currentMode != 40 && currentMode != 41) {
						if (currentMode != 50) {
							if (currentMode == 51) {
								super.display.goBack();
							}
						} else {
							mode = returnMode;
							updateScrollBar();
							restart();
						}
					} else {
						switch (origin) {
							case 1:
								super.display.showTab(2);
								break;
							default:
								super.display.goBack();
								break;
						}
					}
				} else if (fromHome) {
					super.display.showMainScreen();
				} else {
					mode = 51;
					updateScrollBar();
					restart();
				}
			} else {
				AppController.repaintEnabled = true;
				stopPlayer(false);

				if (!fromHome) {
					switch (origin) {
						case 1:
							super.display.showTab(2);
							break;
						default:
							super.display.goBack();
							break;
					}
				} else {
					super.display.showMainScreen();
				}

				mediaData = null;
				previewImage = null;
			}
		} else {
			if (fileBrowser != null) {
				fileBrowser.close();
			}

			if (!fromHome) {
				switch (origin) {
					case 1:
						super.display.showTab(2);
						break;
					default:
						super.display.goBack();
						break;
				}
			} else {
				super.display.showMainScreen();
			}
		}
	}

	/**
	 * The chosen contacts are collected before restart leaves the picker, then the file is
	 * forwarded with dialog 18 showing.
	 */
	private void sendFileTo(int selectedCount, FileEntry attachment) {
		RosterEntry[] selected = getSelectedContacts(selectedCount);

		if (attachment != null) {
			mode = returnMode;
			updateScrollBar();
			restart();
			super.display.showDialog(18, null, AppState.getString((short) 279), this);
			AppState.getInstance().addListener(this);
			AppController.forwardFiles(selected, attachment.name);
		}
	}

	/**
	 * Accepts a local file below 5242880 bytes (5 x 1024 x 1024) and opens the send view: mode 3
	 * for an avatar, 2 otherwise; larger files get dialog 2.
	 */
	public final void onItem(FileEntry file) {
		if (file.size < 5242880L) {
			currentFile = file;

			if (AppController.connected2) {
				mode = 3;
			} else {
				mode = 2;
			}

			updateScrollBar();
			restart();
			super.display.closeDialog();
		} else {
			super.display.showDialog(2, null, AppState.getString((short) 698), this);
		}
	}

	/**
	 * Shows a freshly listed folder; listing type 3 is treated as nested, so no ".." row is added.
	 */
	public final void onList(int fileType, Vector fileItems) {
		boolean nested = (fileType == 3);
		mode = 0;
		updateScrollBar();
		this.fileItems = fileItems;
		nestedList = nested;
		restart();
		super.display.closeDialog();
	}

	/**
	 * Opens with a given list and contacts; origin decides where exits lead.
	 */
	public FileManagerScreen(int initialMode, Vector items, boolean nested, RosterEntry[] contacts, int origin) {
		this.origin = -1;
		mode = initialMode;
		this.fileItems = items;
		this.contacts = contacts;
		this.origin = origin;
		nestedList = nested;
		updateScrollBar();
		super.showHint = true;
	}

	public FileManagerScreen(int initialMode, Vector items, boolean nested) {
		origin = -1;
		mode = initialMode;
		this.fileItems = items;
		nestedList = nested;
		updateScrollBar();
		super.showHint = true;
	}

	/**
	 * Initial modes 32 and 1 are entry points from home: they become the camera (30) and the local
	 * browser (0) with fromHome set.
	 */
	public FileManagerScreen(int initialMode, Vector items, boolean nested, RosterEntry[] entries) {
		origin = -1;
		mode = initialMode;
		this.fileItems = items;
		nestedList = nested;
		contacts = entries;

		if (mode == 32) {
			mode = 30;
			fromHome = true;
		}

		if (mode == 1) {
			mode = 0;
			fromHome = true;
		}

		updateScrollBar();
		super.showHint = true;
	}

	public FileManagerScreen(int initialMode, FileEntry file) {
		origin = -1;
		mode = initialMode;
		currentFile = file;

		if (mode == 32) {
			mode = 30;
			fromHome = true;
		}

		if (mode == 1) {
			mode = 0;
			fromHome = true;
		}

		updateScrollBar();
		super.showHint = true;
	}

	/**
	 * Ends a voice download: unless aborted, the chunk buffer becomes mediaData through
	 * ISO-8859-1, restoring the original bytes. All counters then reset so the next download again
	 * expects sequence 0.
	 */
	private void resetDownload() {
		try {
			if (!aborted) {
				if (downloadThread != null && chunkBuffer != null) {
					mediaData = chunkBuffer.toString().getBytes("ISO-8859-1");
				}
			} else {
				mediaData = null;
			}

			// Reset download state
			chunkSeq = 0xFFFF;
			downloadPending = false;
			chunkBuffer = null;
			expectedSize = 0L;
			chunkCount = 0;
			downloadThread = null;
			playing = false;
		} catch (OutOfMemoryError error) {
			// Running out of memory while converting is logged and the state is not reset.
			AppController.logError("FileManagerScreen.endFileDownloading");
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Releases the shared player and video control; with keepState false camera mode becomes -1,
	 * which matches no mode branch.
	 */
	public final synchronized void stopPlayer(boolean keepState) {
		if (cameraPlayer != null) {
			try {
				cameraPlayer.removePlayerListener(this);
			} catch (Exception ignored) {
			}

			closePlayer(cameraPlayer);
			cameraPlayer = null;
		}

		if (mode == 30 && !keepState) {
			mode = -1;
		}

		videoControl = null;
	}

	/**
	 * Stops, deallocates and closes a player, ignoring state errors so it works on a player in any
	 * state; null is ignored.
	 */
	public static void closePlayer(Player player) {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException | MediaException exception) {
			}

			try {
				player.deallocate();
			} catch (IllegalStateException ignored) {
			}

			player.close();
		}
	}

	/**
	 * Plays mediaData as AMR through the shared player and reports whether playback started. When
	 * the display is busy nothing new starts and the current playing flag is returned.
	 */
	private boolean playAudio() {
		boolean canPlay;

		if (!super.display.isBusy()) {
			try {
				try {
					cameraPlayer = Manager.createPlayer(new ByteArrayInputStream(mediaData), "audio/amr");
					cameraPlayer.realize();
					cameraPlayer.addPlayerListener(this);
					cameraPlayer.start();
					playing = true;
					canPlay = playing;
				} catch (IOException ioException) {
					playing = false;
					canPlay = playing;
					handleMediaError(ioException);
				} catch (MediaException mediaException) {
					playing = false;
					canPlay = playing;
					handleMediaError(mediaException);
				}
			} finally {
				canPlay = playing;
			}
		} else {
			canPlay = playing;
		}

		return canPlay;
	}

	/**
	 * List modes measure their SelectList and report 0 before it exists; other modes use the base
	 * height.
	 */
	protected final int getContentHeight() {
		int contentHeight;

		if (mode != 20 && mode != 21) {
			if (mode != 50) {
				if (mode != 51) {
					contentHeight = super.getContentHeight();
				} else if (typeList != null) {
					contentHeight = typeList.getContentHeight();
				} else {
					contentHeight = 0;
				}
			} else if (groupList != null) {
				contentHeight = groupList.getContentHeight();
			} else {
				contentHeight = 0;
			}
		} else if (fileList != null) {
			contentHeight = fileList.getContentHeight();
		} else {
			contentHeight = 0;
		}

		return contentHeight;
	}

	/**
	 * Scroll position follows the same per-mode choice as getContentHeight.
	 */
	protected final int getScrollOffset() {
		int scrollOffset;

		if (mode != 20 && mode != 21) {
			if (mode != 50) {
				if (mode != 51) {
					scrollOffset = super.getScrollOffset();
				} else if (typeList != null) {
					scrollOffset = typeList.getScrollY();
				} else {
					scrollOffset = 0;
				}
			} else if (groupList != null) {
				scrollOffset = groupList.getScrollY();
			} else {
				scrollOffset = 0;
			}
		} else if (fileList != null) {
			scrollOffset = fileList.getScrollY();
		} else {
			scrollOffset = 0;
		}

		return scrollOffset;
	}

	public final boolean isCameraMode() {
		boolean cameraMode;

		if (30 == mode) {
			cameraMode = true;
		} else {
			cameraMode = false;
		}

		return cameraMode;
	}

	public final boolean isScrollEnabled() {
		boolean scrollEnabled;

		// Scrolling is off only in the snapshot preview mode 31.
		if (mode == 31) {
			scrollEnabled = false;
		} else {
			scrollEnabled = true;
		}

		return scrollEnabled;
	}

	private boolean isFileDetailMode() {
		boolean attachmentSelected;

		if (mode != 10 && mode != 11 && mode != 12) {
			attachmentSelected = false;
		} else {
			attachmentSelected = true;
		}

		return attachmentSelected;
	}

	private boolean isVoiceDetailMode() {
		boolean voiceMessageSelected;

		if (mode != 13 && mode != 14 && mode != 15) {
			voiceMessageSelected = false;
		} else {
			voiceMessageSelected = true;
		}

		return voiceMessageSelected;
	}

	/**
	 * Camera or playback is active when either the player or the video control is still held.
	 */
	private synchronized boolean hasActiveMedia() {
		boolean activeMediaPresent;

		if (cameraPlayer == null && videoControl == null) {
			activeMediaPresent = false;
		} else {
			activeMediaPresent = true;
		}

		return activeMediaPresent;
	}

	/**
	 * Detail, list and picker modes accept focus; camera, send and recording modes do not.
	 */
	public final boolean isFocusable() {
		switch (mode) {
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 20:
			case 21:
			case 50:
			case 51:
				return true;
			default:
				return false;
		}
	}

	public final boolean isNotCapturing() {
		switch (mode) {
			case 30:
				return false;
			default:
				return true;
		}
	}

	public final boolean isPlaying() {
		return this.playing;
	}

	/**
	 * Moves one folder up, or lists the roots when already at the top.
	 */
	private void navigateRoot() {
		if (fileBrowser == null) {
			fileBrowser = new FileBrowser(this);
		}

		if (!fileBrowser.isRoot()) {
			fileBrowser.setPath("..");
			fileBrowser.listDirectory();
		} else {
			fileBrowser.listRoots();
		}
	}

	public final void onFinish() {
		super.display.setClosing(true);

		if (fileBrowser != null) {
			fileBrowser.close();
		}
	}

	/**
	 * Drops queued transfers and sets requestId to "0"; a real request id is a timestamp, so later
	 * replies no longer match.
	 */
	private void cancelTransfer() {
		super.display.clearQueue();
		requestId = "0";

		if (fileBrowser != null) {
			fileBrowser.setTransferring(false);
		}
	}

	private void restoreMode() {
		mode = savedMode;
		updateScrollBar();
		restart();
	}

	public final void onExitRequested() {
		if (hasActiveMedia()) {
			onSoftLeft();
		}
	}

	/**
	 * Plays mediaData, then shows listener 64 with a 5000 millisecond timeout.
	 */
	private void startVoiceRecording() {
		playAudio();
		super.display.setTimeout(5000L);
		super.display.showListener(64, this);
	}

	/**
	 * Loads the four type icons once, in the order the icon indexes elsewhere expect.
	 */
	private void loadIcons() {
		if (fileIcons == null) {
			fileIcons = new Image[4];
			fileIcons[0] = UiHelper.loadIcon("filesimage");
			fileIcons[1] = UiHelper.loadIcon("filessound");
			fileIcons[2] = UiHelper.loadIcon("filesvideo");
			fileIcons[3] = UiHelper.loadIcon("filesvoice");
		}
	}

	/**
	 * The popup takes its height out of the view while shown; onDismiss adds it back, so the two
	 * calls must pair up.
	 */
	public final synchronized void onConfirm() {
		super.viewHeight -= super.popup.getBottomPosition();

		if (groupList != null) {
			groupList.isItemVisible(super.viewHeight);
		}
	}

	public final synchronized void onDismiss() {
		super.viewHeight += super.popup.getBottomPosition();

		if (groupList != null) {
			groupList.isItemVisible(super.viewHeight);
			groupList.skipItem(0);
			groupList.scrollToFocus();
		}
	}

	/**
	 * Starts a snapshot from the live viewfinder with a fresh file browser; cameraStopped blocks a
	 * second start.
	 */
	private void releaseCamera() {
		cameraStopped = true;
		mediaData = null;
		previewImage = null;
		fileBrowser = new FileBrowser(this);
		fileBrowser.attach(super.display);
		fileBrowser.captureSnapshot(videoControl);
	}

	/**
	 * Shows the T9 popup only in the contact picker, creating it on first use; every other mode
	 * hides it.
	 */
	private void updateScrollBar() {
		switch (mode) {
			case 50:
				if (super.popup == null) {
					super.popup = new T9InputItem(1, super.smallFont, super.bottomBarHeight, this);
				}

				super.popup.setVisible(true);
				break;
			default:
				if (super.popup != null) {
					super.popup.setVisible(false);
				}
				break;
		}
	}

	/**
	 * Replaces the viewfinder with an error text: string 552 after an earlier player error,
	 * otherwise 247.
	 */
	private void showCameraError() {
		super.showHint = false;
		String errorMessage;

		if (!cameraFailed) {
			errorMessage = AppState.getString((short) 247);
		} else {
			errorMessage = AppState.getString((short) 552);
		}

		WrappedTextItem errorItem = new WrappedTextItem(1, 20, 4, 0, 2, 2, this, errorMessage, super.smallFont);
		addItem(errorItem);

		if (cameraFailed) {
			setRightLabel((String) null);
		}

		setLeftLabel((String) null);
	}

	public final void onStart() {
	}

	public final void paintForeground(MirroredGraphics graphics) {
	}

	public final void onMessage(Message message) {
	}

	public final void onSuggestions(Suggestion[] suggestions) {
	}

	public final void onData(byte[] payload, long size) {
	}

	public final void onErrorRetry(Exception exception, boolean retryable) {
	}

	public final void onShow(T9InputItem item) {
	}

	public FileManagerScreen(int mode, FileEntry file, AppController pendingInfo, int pendingIndex) {
		this(mode, file);
		this.pendingInfo = pendingInfo;
		this.pendingIndex = pendingIndex;
	}

	public final void setDuration(long duration) {
		durationMillis = duration;
	}

	public final void setMediaData(byte[] mediaData) {
		this.mediaData = mediaData;
	}

	/**
	 * Collects the contacts whose rows are selected in groupList, in list order; the result is
	 * sized by the count passed in.
	 */
	private RosterEntry[] getSelectedContacts(int selectionCount) {
		int selectedIndex = 0;
		boolean[] selectionFlags = groupList.selected3;
		RosterEntry[] result = new RosterEntry[selectionCount];

		for (int index = 0; index < selectionFlags.length; ++index) {
			if (selectionFlags[index]) {
				RosterEntry entry = contacts[index];
				result[selectedIndex] = entry;
				++selectedIndex;
			}
		}

		return result;
	}

	/**
	 * Moves picker focus to the first contact whose numbered label matches the typed prefix and
	 * repaints.
	 */
	public final synchronized void onInput(String inputPrefix) {
		if (groupList != null) {
			String[] entryNames = groupList.getNumberedLabels();

			if (entryNames != null) {
				int matchIndex = RosterList.findIndexByPrefix(entryNames, inputPrefix);

				if (matchIndex != -1) {
					groupList.focusIndex = matchIndex;
					groupList.scrollToFocus();
					AppController.repaintCanvas();
				}
			}
		}
	}

	/**
	 * Opens and realizes the video capture player, returning null on any failure.
	 */
	public static Player createVideoPlayer() {
		try {
			Player player = Manager.createPlayer("capture://video");
			player.realize();
			return player;
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Stops and closes the shared player and clears the playing flag; a media error leaves the
	 * state as it was.
	 */
	public final void stopPlayback() {
		try {
			if (cameraPlayer != null) {
				cameraPlayer.stop();
				cameraPlayer.close();
				cameraPlayer = null;
				playing = false;
			}
		} catch (MediaException ignored) {
		}
	}

	static boolean getPlaying(FileManagerScreen screen) {
		return screen.playing;
	}

	static int getFileSize(FileManagerScreen screen) {
		return screen.fileSize;
	}

	static int getChunkCount(FileManagerScreen screen) {
		return screen.chunkCount;
	}

	static AppController getControllerM(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerJ(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerG(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerV(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerH(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerN(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerR(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerD(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerE(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerO(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerP(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerQ(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerI(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerS(FileManagerScreen screen) {
		return screen.display;
	}

	static AppController getControllerF(FileManagerScreen screen) {
		return screen.display;
	}

	static DownloadTask getDownloadThread(FileManagerScreen screen) {
		return screen.downloadThread;
	}

	static Image getPreviewImage(FileManagerScreen screen) {
		return screen.previewImage;
	}

	static long getExpectedSize(FileManagerScreen screen) {
		return screen.expectedSize;
	}

	static Image setPreviewImage(FileManagerScreen screen, Image image) {
		return screen.previewImage = image;
	}

	static int setChunkCount(FileManagerScreen screen, int chunks) {
		return screen.chunkCount = chunks;
	}

	/**
	 * Always marks the transfer as aborted and returns true.
	 */
	static boolean setAborted(FileManagerScreen screen, boolean value) {
		screen.aborted = true;
		return true;
	}

	static int incrementChunkCount(FileManagerScreen screen) {
		// Returns the count before it is incremented.
		return screen.chunkCount++;
	}

	static int getDisplayWidth() {
		return screenWidth;
	}

	static boolean isDownloadPending() {
		return downloadPending;
	}
}
