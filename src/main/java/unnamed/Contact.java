package unnamed;

/** Support contact: name, fallback name, phone. */
public class Contact {
    public String name;
    public String fallbackName;
    public String phone;

    /**
     * This returns the same object unchanged.
     */
    public Contact process() { return this; }
}
