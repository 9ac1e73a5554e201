/*
 * Parsed notice-board reply. getContent is meant to be read only after isValid, which needs both
 * the success flag and a data object.
 */
package unnamed;

/** get_notice_board reply; text is HTML. */
public class NoticeBoardResponse {
    public boolean success;
    public String message;
    public Data data;

    public boolean isValid() { return success && data != null; }
    public Data getContent() { return data; }

    public static class Data {
        public String text;
    }
}
