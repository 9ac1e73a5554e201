/*
 * get_games reply: the market list, and a rates map that is null unless the reply carries one.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/** get_games reply; rates only for market_type gali_disawar. */
public class GamesResponse {
    public boolean success;
    public String message;
    public Data data;

    public boolean isSuccess() { return success; }

    public static class Data {
        public List<GameTime> games;
        public Map<String, String> rates;
    }
}
