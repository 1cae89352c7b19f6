/*
 * Map viewer that downloads an image from the server's map service on a worker thread. The
 * constructor builds a request prefix ending in the zoom parameter name and starts the first
 * download at zoom 10. changeZoom moves zoom within 1 to 17 and starts a new worker, and run swaps
 * in the new image and calls restart. onRefresh shows the image with zoom options, or an error.
 * onStart cancels a download, restores the previous image and reverts the zoom step.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

public final class MapImageScreen
extends BaseScreen
implements Runnable {

	private String url;
	private String host;
	private Image mapImage;
	private Image previousImage;
	/**
	 * Kept within 1 to 17 by changeZoom and shown as a percentage in onRefresh.
	 */
	private int zoom = 10;
	/**
	 * Multiplies the status label's height when computing the requested image height.
	 */
	private double scale = 1.3;
	private String screenTitle;
	private WrappedTextItem statusLabel;
	private ImageTextItem imageView;
	private Thread worker;
	private InputStream imageStream;
	private boolean cancelled = false;
	private boolean zoomingIn = false;
	private boolean zoomingOut = false;
	/**
	 * True only during the first download; changeZoom clears it.
	 */
	private boolean loading = false;

	public final boolean handleKey(int keyCode, int state) {
		// State 1 with a key other than 50 zooms in, and state 6 with a key other than 56 zooms
		// out; both consume the key.
		if (keyCode != 50 && state == 1) {
			changeZoom(true);
			return true;
		} else if (keyCode != 56 && state == 6) {
			changeZoom(false);
			return true;
		}
		return false;
	}

	public final void onOk() {
	}

	public final void onSoftRight() {
	}

	public final void paintForeground(MirroredGraphics g) {
	}

	public final void onShow(T9InputItem sender) {
		switch (sender.textX) {
			case 1:
				changeZoom(true);
				return;
			case 2:
				changeZoom(false);
				return;
		}
	}

	public final void onNavigate(int locale) {
		// Goes back first. Action 70 then restarts after a zoom, or leaves the screen if the first
		// load is still running.
		display.goBack();

		switch (locale) {
			case 70:
				if (!loading) {
					restart();
				} else {
					display.showPrevious();
				}
				break;
			default:
				break;
		}
	}

	public final void onSoftLeft() {
		display.showPrevious();
	}

	public final void run() {

		try {
			// The old image is kept so a cancelled download can restore it.
			previousImage = mapImage;
			display.showLoading();
			// The zoom level is appended to the prefix, which ends with the zoom parameter.
			imageStream =
				Connector.openInputStream(url + zoom + "");
			if (imageStream != null) {
				mapImage = Image.createImage(imageStream);
				imageStream.close();
			}
		} catch (OutOfMemoryError ome) {
			// Out-of-memory is logged. Every other failure is ignored and leaves mapImage as it
			// was.
			AppController.logError("LocationScreen");
		} catch (IOException ioe) {
		} catch (Throwable error) {
		} finally {

			imageStream = null;
			display.hideLoading();

			// The cancel flag set by onStart reverts the image and is reset for the next download.
			if (cancelled) {
				mapImage = previousImage;
				cancelled = false;
			}
		}
		restart();
	}

	public final void onStart() {
		try {
			worker.interrupt();
			// Interrupts the worker and flags the cancel. During a zoom the step is undone; during
			// the first load the screen goes back instead.
			cancelled = true;
			display.hideLoading();
			if (!loading) {
				if (zoomingIn) {
					zoom--;
				}
				if (zoomingOut) {
					zoom++;
				}
			} else {
				display.showPrevious();
			}
			restart();
		} catch (Exception e) {
		}
	}

	private void changeZoom(boolean in) {
		loading = false;
		zoomingIn = false;
		zoomingOut = false;
		// At a limit nothing changes and no thread starts.
		if (in && zoom < 17) {
			zoom++;
			zoomingIn = true;
		} else if (!in && zoom > 1) {
			zoom--;
			zoomingOut = true;
		}
		if (zoomingIn || zoomingOut) {
			worker = new Thread(this);
			worker.start();
		}
	}

	public MapImageScreen(String host, String lt, String lg, String accuracy) {
		loading = true;
		this.host = host;

		int acc = 0;
		if (!accuracy.equals("")) {
			// Rounds the accuracy up to the next ten: "37" gives 3.7, ceil 4, times 10 = 40. An
			// empty accuracy stays 0 and selects notice 266.
			acc = (int) Math.ceil(Double.parseDouble(accuracy) / 10) * 10;
		}

		screenTitle = RosterList.truncateText(smallFont, screenWidth,
										 AppState.getString((short) 0));
		String notice = AppState.getString((short) 266, this.host);
		if (acc > 0) {
			notice = AppState.getString((short) 267, new String[] {this.host, String.valueOf(acc)});
		}
		statusLabel =
			new WrappedTextItem(0, 20, 6, 0, 2, 2, this, notice,
								mainFont);
		ServerConnectionController c = AppState.getServerConnection();
		StringBuffer urlBuf = new StringBuffer(200);
		urlBuf.append("http://");
		urlBuf.append("services");
		urlBuf.append(".");
		urlBuf.append(c.getDomain());
		urlBuf.append("/map/");
		urlBuf.append("?lt=");
		urlBuf.append(lt);
		urlBuf.append("&lg=");
		urlBuf.append(lg);
		urlBuf.append("&a=");
		urlBuf.append(accuracy);
		urlBuf.append("&w=");
		urlBuf.append(screenWidth);
		urlBuf.append("&h=");
		// Requested height is screen height minus top, the status label height times 1.3 and the
		// bottom bar. Example: 320-20-52-30 = 218.
		urlBuf.append((int) (screenHeight - top -
								statusLabel.getContentHeight() *
								(scale) - bottomBarHeight));
		urlBuf.append("&z=");
		url = urlBuf.toString();
		zoom = 10;
		worker = new Thread(this);
		worker.start();
	}

	public final void onRefresh() {
		setTitle(screenTitle);
		if (mapImage != null) {
			addItem(statusLabel);
			imageView =
				new ImageTextItem(screenWidth / 2, 17, 6, 4, 2, 0, this,
								  mapImage);
			addItem(imageView);
			if (mapImage != null) {
				T9InputItem[] zoomItems = new T9InputItem[3];
				// Maps zoom 1 to 17 onto 0 to 100%. Example: zoom 10 gives 9*100/16 = 56.
				int percentage = (int) ((((zoom - 1.0f) * 100.0f)) / 16.0f);
				zoomItems[0] =
					new T9InputItem(-1, "[" + percentage + "%]", null, false,
									false);
				zoomItems[1] =
					new T9InputItem(1,
									AppState.getString((short) 69),
									null,
									zoom < 17, false);
				zoomItems[2] =
					new T9InputItem(2,
									AppState.getString((short) 70), null,
									zoom > 1, false);
				setItems(zoomItems);
			}
			setRightLabel(AppState.getString((short) 6));
		} else if (previousImage == null) {
			// With no image and no earlier one an error dialog appears; otherwise the previous
			// image is put back without adding items.
			display
				.showDialog(70,
							null,
							AppState.getString((short) 221, host),
							this);
		} else {
			mapImage = previousImage;
		}
	}
}
