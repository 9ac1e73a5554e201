/*
 * Withdraw reply that carries only the success flag and the server message.
 */
package unnamed;

/** withdraw reply. */
public class WithdrawResponse {
    public boolean success;
    public String message;

    public boolean success() { return success; }
    public String message() { return message; }
}
