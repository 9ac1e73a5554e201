package unnamed;

/** A one-argument callback (the shape of Kotlin's (P) -> R). */
public interface StringCallback<P, R> {
    R invoke(P p);
}
