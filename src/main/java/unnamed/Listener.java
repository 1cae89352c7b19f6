package unnamed;

/** Listener of the model's events; AppState keeps the registered ones (addListener). */
public interface Listener {
}
