package unnamed;

public final class DefaultGroup extends AbstractGroup {

	public DefaultGroup(String name) {
		super(name);
	}		
}
