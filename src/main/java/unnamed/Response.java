package unnamed;

/**
 * Marker for everything parsed from or sent to the server.
 */
public interface Response {
}
