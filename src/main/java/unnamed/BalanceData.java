/*
 * Holds the balance reply in public fields filled by the JSON converter; every getter is an alias
 * over the same two fields.
 */
package unnamed;

/** get_balance / fetch_wallet reply: {success, message, data: {balance}}. */
public class BalanceData {
    public boolean success;
    public String message;
    public BalanceInfo data;

    public boolean isSuccess() { return success; }
    /**
     * Boxes the flag, so it is never null.
     */
    public Boolean getStatus() { return success; }
    /**
     * Needs both the flag and a data object; the balance string inside may still be null.
     */
    public boolean isValid() { return success && data != null; }
    public boolean getHasBalance() { return data != null && data.balance != null; }
    public boolean hasBalance() { return getHasBalance(); }
    /**
     * The five getters from here down all return the same data object.
     */
    public BalanceInfo getInfo() { return data; }
    public BalanceInfo info() { return data; }
    public BalanceInfo getInformation() { return data; }
    public BalanceInfo getBalance() { return data; }
    public BalanceInfo getBalanceInfo() { return data; }

    public static class BalanceInfo {
        public String balance;

        public String getAmount() { return balance; }
        public String getAvailable() { return balance; }
    }
}
