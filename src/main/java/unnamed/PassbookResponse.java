/*
 * Parsed passbook reply. isSuccess reads only the success flag, so getPassbookData or its
 * transactions list may still be null. Every Transaction field, amount and time included, stays as
 * server text.
 */
package unnamed;

import java.util.List;

/** fetch_history reply: the user's transactions of a date, newest first. */
public class PassbookResponse {
    public boolean success;
    public String message;
    public Data data;

    public boolean isSuccess() { return success; }
    public Data getPassbookData() { return data; }

    public static class Data {
        public List<Transaction> transactions;
    }

    public static class Transaction {
        public String status;
        public String amount;
        public String direction;
        public String type;
        public String description;
        public String reference;
        public String time;
    }
}
