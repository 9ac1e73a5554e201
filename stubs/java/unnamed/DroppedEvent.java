package unnamed;

/**
 * Stands in for transport-runtime's LogEventDropped: only the drop reason the app records.
 */
public final class DroppedEvent {

    public enum Reason {
        /**
         * Only this reason exists here, while the library's LogEventDropped.Reason also has
         * others, such as CACHE_FULL.
         */
        MAX_RETRIES_REACHED
    }
}
