package unnamed;

/**
 * Stores events by timestamp, reason and payload, and gives access to metrics.
 */
public interface EventStore {

  EventMetrics getContext();

  void close();

  void insertEvent(long timestampMills, DroppedEvent.Reason eventType, String payload);
}
