/*
 * Holds user profile fields that Gson fills when a User is deserialized; the snake_case field
 * names match the JSON keys, so renaming them breaks that mapping.
 */
package by.teltavik.gandlyarok.model;

public class UserInfo {

    private String email;
    private String sub;
    private String preferred_username;
    private long updated_at;
    private boolean email_verified;


    public String getSub() {return sub; }
    public long getUpdatedAt() { return updated_at; }
    public String getPreferredUsername() { return preferred_username; }

    @Deprecated
    public void setPreferred_username(String username) { preferred_username = username; }

    public String getEmail() { return email; }
    public boolean isEmailVerified() { return email_verified; }
}
