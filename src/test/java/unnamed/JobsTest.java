package unnamed;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The jobs, in the order a user meets them, on one client started once (the program's state is static): each
 * class below starts from where the one before left the phone. Surefire runs this suite, not the classes alone.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ StartJob.class, LoginJob.class, ChatJob.class, PresenceJob.class, OfflineMessageJob.class,
		MessageCentreJob.class, AddContactJob.class, AuthorizeJob.class, RoomJob.class, RemoveContactJob.class })
public class JobsTest {
}
