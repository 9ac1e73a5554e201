package unnamed;

import java.util.List;

/** used_digits reply: digits the user already bid on for the game. */
public class UsedDigitsResponse {
    public boolean success;
    public String message;
    public Data data;

    /**
     * Valid does not mean the lists are present: openDigits or closeDigits may still be null.
     */
    public boolean isValid() { return success && data != null; }
    public Data getPayload() { return data; }

    public static class Data {
        public List<String> openDigits;
        public List<String> closeDigits;
    }
}
