/*
 * Holds a user's profile fields as trimmed strings. They are filled either all at once by the long
 * constructor, or one at a time by setProfileField keyed by field name. isComplete is true only
 * when RosterList.isBlank holds for all nine fields. Static helpers map between the codes "0" and
 * "1", the application strings 415 and 412, and boolean flags.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

public final class UserProfile {

	public String birthDay = "";
	public String birthMonth = "";
	public String birthYear = "";
	public String nickname = "";
	public String status = "";
	public String gender = "";
	public String country = "";
	public String region = "";
	public String locality = "";
	public String sourceKey;
	public RosterItem rosterItem;

	public UserProfile() {
	}

	/**
	 * Every argument must be non-null, since each is trimmed.
	 */
	public UserProfile(String birthDay, String birthMonth, String birthYear,
			String gender, String country, String region, String locality,
			String nickname, String status) {
		this.birthDay = birthDay.trim();
		this.birthMonth = birthMonth.trim();
		this.birthYear = birthYear.trim();
		this.gender = gender.trim();
		this.country = country.trim();
		this.region = region.trim();
		this.locality = locality.trim();
		this.nickname = nickname.trim();
		this.status = status.trim();
	}

	public final void setProfileField(String key, String value) {
		// Keys match exactly and case-sensitively, so "Gender" changes nothing; unknown keys are
		// ignored, and value must be non-null.
		if (!key.equals("birth_dayofmonth")) {
			if (!key.equals("birth_month")) {
				if (key.equals("birth_year")) {
					this.birthYear = value.trim();
				} else if (!key.equals("gender")) {
					if (!key.equals("country")) {
						if (key.equals("region")) {
							this.region = value.trim();
						} else if (key.equals("locality")) {
							this.locality = value.trim();
						} else if (key.equals("nickname")) {
							this.nickname = value.trim();
						} else if (key.equals("status")) {
							this.status = value.trim();
						}

					} else {
						this.country = value.trim();
					}
				} else {
					this.gender = value.trim();
				}
			} else {
				this.birthMonth = value.trim();
			}
		} else {
			this.birthDay = value.trim();
		}
	}

	public final boolean isComplete() {
		return RosterList.isBlank(this.birthDay)
				&& RosterList.isBlank(this.birthMonth)
				&& RosterList.isBlank(this.birthYear)
				&& RosterList.isBlank(this.gender)
				&& RosterList.isBlank(this.locality)
				&& RosterList.isBlank(this.region)
				&& RosterList.isBlank(this.country)
				&& RosterList.isBlank(this.nickname)
				&& RosterList.isBlank(this.status);
	}

	/**
	 * Read once at class initialization, so they keep whatever AppState returned then.
	 */
	private static String zeroAlias = AppState.getString((short) 415);
	private static String oneAlias = AppState.getString((short) 412);

	public static boolean isUnknownValue(String value) {
		// True for values matching neither form, such as "maybe"; "0", "1" and their aliases are
		// known.
		return !matchesFlag(value, true) && !matchesFlag(value, false);
	}

	public static boolean matchesFlag(String value, boolean flag) {
		// After trimming, true matches "0" or zeroAlias, and false matches "1" or oneAlias.
		// Aliases compare case-insensitively and digits exactly, so " 0 " matches true.
		if (flag) {
			return !value.trim().toLowerCase().equals(zeroAlias.toLowerCase())
					&& !value.trim().equals("0") ? false : true;
		} else {
			return !value.trim().toLowerCase().equals(oneAlias.toLowerCase())
					&& !value.trim().equals("1") ? false : true;
		}
	}

	public static String normalizeFlag(String value) {
		// Exact, untrimmed match: "0" becomes zeroAlias and "1" oneAlias. Anything else, including
		// " 0", comes back unchanged.
		return value.equals("0") ? zeroAlias
				: (value.equals("1") ? oneAlias : value);
	}

	public static String encodeFlag(boolean zero, boolean one) {
		// zero wins over one: (true, true) gives "0" and (false, true) gives "1". With neither
		// set, the result is the empty string.
		return !zero ? (one ? "1" : "") : "0";
	}
}
