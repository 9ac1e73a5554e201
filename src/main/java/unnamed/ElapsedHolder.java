package unnamed;

/** A mutable time in milliseconds shared between a screen and its countdown. */
public final class ElapsedHolder {
    public long value;
}
