package unnamed;

public final class NumberParser {
    private NumberParser() {}

    /** The number in s, or null when s is empty or not an integer. */
    public static Integer toIntOrNull(String s) {
        try {
            // A null s throws NullPointerException and an overflow throws NumberFormatException;
            // both are caught, so null is returned.
            return Integer.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
