/*
 * Holds one account's identity (name, domain, resource) plus display data such as status text,
 * subtitle, avatar and presence. The string fields start empty rather than null. The constructor
 * and setters skip null arguments, so those fields stay non-null unless assigned directly, and
 * equals can compare them without null checks. Setting an avatar also starts an AccountImageThread
 * in the background.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Account {
	public String name;
	public String domain;
	public String resource;
	public boolean active = false;
	public int type;
	public String statusMessage;
	public String subtitle;
	public Image avatar;
	public String jid = "";
	public String nickname = "";
	public String userName = "";
	public String loginName = "";
	public String server = "";
	public int presence;

	{
		name = "";
		domain = "";
		resource = "";
		statusMessage = "";
		subtitle = "";
	}

	public Account(String name, String domain, String resource, boolean isActive) {
		if (name != null) {
			this.name = name;
		}
		if (domain != null) {
			this.domain = domain;
		}
		if (resource != null) {
			this.resource = resource;
		}
		active = isActive;
	}

	/**
	 * Compares name, resource and domain case-sensitively; jid, type and the other fields play no
	 * part.
	 */
	public final boolean equals(Object obj) {
		if (obj != null && obj instanceof Account) {
			Account acc = (Account) obj;
			if (acc.name.compareTo(name) == 0 && acc.resource.compareTo(resource) == 0 && acc.domain.compareTo(domain) == 0) {
				return true;
			}
		}
		return false;
	}

	public Account() {
	}

	public final void setSubtitle(String text) {
		if (text != null) {
			subtitle = text;
		}
	}

	public final void setStatusMessage(String message) {
		if (message != null) {
			statusMessage = message;
		}
	}

	public final void setAvatar(Image image) {
		avatar = image;
		new AccountImageThread(this).start();
	}
}
