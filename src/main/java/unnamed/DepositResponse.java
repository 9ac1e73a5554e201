/*
 * submit_deposit reply; getValid reports only the success flag.
 */
package unnamed;

/** submit_deposit reply. */
public class DepositResponse {
    public boolean success;
    public String message;

    public boolean getValid() { return success; }
}
