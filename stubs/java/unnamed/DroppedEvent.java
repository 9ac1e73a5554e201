package unnamed;

/**
 * Stands in for transport-runtime's LogEventDropped: only the reasons an event is dropped for.
 */
public final class DroppedEvent {

    public enum Reason {
        REASON_UNKNOWN, MESSAGE_TOO_OLD, CACHE_FULL, PAYLOAD_TOO_BIG, MAX_RETRIES_REACHED, INVALID_PAYLOD, SERVER_ERROR
    }
}
