package unnamed;

/** Thrown by ChatController.parseXml on markup it does not accept; it ends the parse. */
public class ParseAbort extends RuntimeException {
}
