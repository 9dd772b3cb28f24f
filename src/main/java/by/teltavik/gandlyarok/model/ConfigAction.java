/*
 * Config action with no fields of its own. toObject parses it from JSON with Gson, and getType
 * returns the CONFIG key.
 */
package by.teltavik.gandlyarok.model;

import com.google.gson.Gson;

public class ConfigAction extends TransactionAction {

    public static ConfigAction toObject(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, ConfigAction.class);
    }

    @Override
    public String getType() {
        return TransactionAction.CONFIG;
    }
}
