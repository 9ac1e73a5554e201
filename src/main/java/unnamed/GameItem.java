/*
 * One starline market as parsed from JSON, with an optional result.
 */
package unnamed;

/** One starline market. */
public class GameItem {
    public Integer id;
    public String time;
    public String marketKey;
    public String marketName;
    public MarketResult result;
}
