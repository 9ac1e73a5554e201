package unnamed;

public final class StringUtils {
    private StringUtils() {}

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence s) { return s == null || s.toString().trim().isEmpty(); }

    /**
     * Returns false when a is null, even if b is also null.
     */
    public static boolean sameText(String a, String b) { return a != null && a.equals(b); }
}
