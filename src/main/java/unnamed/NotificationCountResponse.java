/*
 * Parsed notification-count reply. hasData checks only for a data object, while isValid also needs
 * the success flag. count is a boxed Integer, so it can still be null.
 */
package unnamed;

/** get_notification_count reply. */
public class NotificationCountResponse {
    public boolean success;
    public String message;
    public Data data;

    public boolean isValid() { return success && data != null; }
    public boolean hasData() { return data != null; }
    public Data getPayload() { return data; }

    public static class Data {
        public Integer count;
    }
}
