package by.teltavik.gandlyarok.model;

/**
 * Answer of the token endpoint (/connect/token), read with Gson.
 */
public class Token {

    /**
     * Field names keep the snake_case key spelling, so Gson binds them as they are.
     */
    private String access_token;
    private String id_token;

    public String getAccessToken() { return access_token; }
    public String getIdToken() { return id_token; }
}
