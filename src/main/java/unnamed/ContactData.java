/*
 * get_contact reply; isValid needs the flag and a contact, and both getters return data.
 */
package unnamed;

/** get_contact reply. */
public class ContactData {
    public boolean success;
    public String message;
    public Contact data;

    public boolean isValid() { return success && data != null; }
    public Contact getContact() { return data; }
    public Contact getInfo() { return data; }
}
