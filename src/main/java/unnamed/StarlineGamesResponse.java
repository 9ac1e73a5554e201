/*
 * Parsed Starline games reply. hasData is true only when success is set and both data and its
 * items list exist.
 */
package unnamed;

import java.util.List;

/** get_starline_games reply. */
public class StarlineGamesResponse {
    public boolean success;
    public String message;
    public Data data;

    public boolean hasData() { return success && data != null && data.items != null; }

    public static class Data {
        public List<GameItem> items;
    }
}
