package unnamed;

/** A starline result (also the result of a GameItem). */
public class MarketResult {
    public String market;
    public String open;
    public String close;
    /**
     * All fields are kept as the strings sent; none is parsed here.
     */
    public String status;
}
