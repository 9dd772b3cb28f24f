/*
 * Reads and writes two strings, the encrypted password and the contract number, in one private
 * SharedPreferences file; getters return null when nothing was saved. Writes use apply, so they
 * take effect in memory at once and reach disk asynchronously.
 */
package by.teltavik.gandlyarok.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

class SharedStorage {
    private static final String PREFERENCES_NAME = "by.teltavik.gandlyarok";
    private static final String PASSWORD_PREFERENCES = "PASSWORD_PREFERENCES";
    private static final String NUMBER_OF_CONTRACT_PREFERENCES = "NUMBER_OF_CONTRACT_PREFERENCES";

    private final SharedPreferences preferences;

    @Inject
    SharedStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    void savePassword(String password) {
        // A null password, such as a failed encryption result, removes the stored entry.
        preferences.edit().putString(PASSWORD_PREFERENCES, password).apply();
    }

    String getPassword() {
        return preferences.getString(PASSWORD_PREFERENCES, null);
    }

    void saveContractNumber(String contractNumber) {
        preferences.edit().putString(NUMBER_OF_CONTRACT_PREFERENCES, contractNumber).apply();
    }

    String getContractNumber() {
        return preferences.getString(NUMBER_OF_CONTRACT_PREFERENCES, null);
    }
}
