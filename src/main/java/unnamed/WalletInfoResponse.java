/*
 * Parsed wallet-info reply. isValid needs success and a data object, after which value holds the
 * notice and rows the payout table. The PayoutRow accessors return its public fields unchanged,
 * all as server text.
 */
package unnamed;

import java.util.List;

/** get_wallet reply: the admin notice (value) and the payout rows of the rules. */
public class WalletInfoResponse {
    public boolean success;
    public String message;
    public Data data;

    public boolean isValid() { return success && data != null; }
    public Data getResult() { return data; }

    public static class Data {
        public String value;
        public List<PayoutRow> rows;
    }

    public static class PayoutRow {
        public String label;
        public String stake;
        public String payout;

        public String label() { return label; }
        public String stake() { return stake; }
        public String payout() { return payout; }
    }
}
