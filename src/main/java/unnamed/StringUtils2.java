package unnamed;

public final class StringUtils2 {
    private StringUtils2() {}

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence s) { return s.toString().trim(); }
}
