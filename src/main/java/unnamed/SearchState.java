package unnamed;

/** The text of the running search (account search by name or e-mail). */
public final class SearchState {
	public String text = "";
}
