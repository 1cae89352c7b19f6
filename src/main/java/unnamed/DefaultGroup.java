package unnamed;

/**
 * Group type that only adds an enabled flag, which starts true.
 */
public final class DefaultGroup extends AbstractGroup {
	/** The phone book list is in use (PhoneListScreen). */
	public boolean enabled = true;

	public DefaultGroup(String name) {
		super(name);
	}		
}
