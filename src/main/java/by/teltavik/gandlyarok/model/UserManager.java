/*
 * Keeps the app's list of users, which one is selected, and one transaction record, and saves all
 * of it as a single JSON string in the default SharedPreferences. load and save are paired: save
 * writes the Gson form of the whole object under the key "UserManager" (the class's simple name),
 * and load reads it back or starts empty. The selection is a plain index into the list, so every
 * add or delete also resets or moves selectedIndex. -1 means nothing is selected.
 */
package by.teltavik.gandlyarok.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import by.teltavik.utils.L;

import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

public class UserManager {
    /**
     * -1 means no selection. Values outside 0..size-1 can still be stored through
     * setSelectedIndex, and getSelectedUser treats them as no selection.
     */
    private int selectedIndex = -1;
    private List<User> users = new LinkedList<>();
    private TransactionInfo transactionInfo = null;

    public UserManager() {
    }

    public void clearSelection() {
    }

    public void save(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String json = toJson(this);
        editor.putString(UserManager.class.getSimpleName(), json);
        // commit writes synchronously, so the data is on disk when save returns.
        editor.commit();
    }

    public static UserManager load(Context context) {

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        String json = p.getString(UserManager.class.getSimpleName(), null);
        UserManager um;
        // A missing key, for example on first launch, gives a fresh empty manager instead of null.
        if (json != null) {
            um = toObject(json);
        } else {
            um = new UserManager();
        }
        return um;
    }

    public static String toJson(UserManager userManager) {
        Gson gson = new Gson();
        return gson.toJson(userManager);
    }

    public static UserManager toObject(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, UserManager.class);

    }

    public void addUser(@NonNull User user) {
        // The guest flag depends on how many users exist before this one: with 0, 1 or 2 users the
        // new one is not a guest, and from the fourth user on it is a guest.
        user.setGuest(users.size() > 2);
        users.add(user);
        // The newly added user becomes the selection.
        selectedIndex = users.size() - 1;
    }

    public void deleteUser(@NonNull User user) {
        users.remove(user);
        // The selection is cleared even if the user was not in the list, because removing one
        // entry shifts the indexes after it.
        selectedIndex = -1;
    }

    public void deleteSelectedUser() {
        if(selectedIndex < 0 || selectedIndex >= users.size())
            L.e("Can't delete user by index = " +selectedIndex);
        else {
            users.remove(selectedIndex);
            selectedIndex = -1;
        }
    }

    public List<User> getUsers() {
        // Returns the live internal list, so changes made by callers change this manager's state.
        return users;
    }

    public User getSelectedUser() {
        return (-1 < selectedIndex && selectedIndex < users.size()) ? users.get(selectedIndex) : null;
    }

    public User getSelectedUserSafety(Context contex){
        User u = getSelectedUser();
        // Repairs a missing or out-of-range selection: it selects the first user or, when the list
        // is empty, creates and selects a new User through addUser. The repair is then persisted.
        if(u == null){
            if(users.size() > 0) {
                L.w("Illegal selection index");
                u = users.get(0);
                setSelectedIndex(0);
            }else {
                u = new User();
                addUser(u);
            }
            save(contex);
        }
        return u;
    }

    public void setSelectedIndex(int index){
        // An index that is too large is only logged and still stored. Negative values are not
        // checked.
        if(index >= users.size())
            L.e("incorrect index = "+index+"\n"+L.traces());
        selectedIndex = index;
    }

    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }

    public void setTransactionInfo(TransactionInfo transactionInfo) {
        this.transactionInfo = transactionInfo;
    }
}
