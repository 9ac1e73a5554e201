package unnamed;

import java.util.Map;

/**
 * Stands in for transport-runtime's ClientMetrics: the dropped-event counts per reason.
 */
public final class EventMetrics {

    public final Map<DroppedEvent.Reason, Long> droppedCounts;

    public EventMetrics(Map<DroppedEvent.Reason, Long> droppedCounts) {
        this.droppedCounts = droppedCounts;
    }
}
