/*
 * Event storage contract: load client metrics, insert events, and close.
 */
package unnamed;

public interface EventStore {

  EventMetrics loadClientMetrics();

  void close();

  void insertEvent(long timestampMillis, DroppedEvent.Reason reason, String payload);
}
