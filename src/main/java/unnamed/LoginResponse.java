/*
 * Reply to login and register; the user is in data, and each of its fields may be null.
 */
package unnamed;

/** login reply; data is the user. */
public class LoginResponse {
    public boolean success;
    public String message;
    public User data;

    public boolean isSuccess() { return success; }
    public User getUser() { return data; }

    public static class User {
        public Integer id;
        public String name;
        public String mobile;
        public String token;
    }
}
