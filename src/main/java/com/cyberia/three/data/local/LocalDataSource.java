/*
 * Keeps the device's saved accounts as one JSON array string under "accounts", and the current
 * account's id under "current", both in the private "sdk_accounts" preferences. Every read parses
 * the whole array again and every save rewrites all of it, so an instance holds only the
 * preferences handle.
 */
package com.cyberia.three.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyberia.three.data.Account;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Accounts saved on the device (SharedPreferences holding a JSON array), one per account id.
 */
public class LocalDataSource {

  private final SharedPreferences _prefs;

  private LocalDataSource(Context context) {
    _prefs = context.getApplicationContext().getSharedPreferences("sdk_accounts", Context.MODE_PRIVATE);
  }

  public static LocalDataSource getInstance(Context context) {
    // Each call builds a new instance; instances share data only through the preferences file.
    return new LocalDataSource(context);
  }

  public Account getCurAccount() {
    String id = _prefs.getString("current", "");
    for (Account account : getAllAccounts()) {
      if (account.getId().equals(id)) {
        return account;
      }
    }
    // Null when no id is stored or when the stored id matches no saved account.
    return null;
  }

  public List<Account> getAllAccounts() {
    List<Account> accounts = new ArrayList<>();
    try {
      JSONArray array = new JSONArray(_prefs.getString("accounts", "[]"));
      for (int i = 0; i < array.length(); i++) {
        accounts.add(Account.fromJson(array.getJSONObject(i)));
      }
    } catch (JSONException e) {
      // If the stored string is not an array, the list is empty; if entry i is bad, the list holds
      // entries 0 to i-1.
      e.printStackTrace();
    }
    return accounts;
  }

  /**
   * An account already saved with the same id is replaced in place; a new one goes last.
   */
  public void saveAccount(Account account, boolean makeCurrent) {
    JSONArray array = new JSONArray();
    boolean replaced = false;
    try {
      for (Account saved : getAllAccounts()) {
        if (saved.getId().equals(account.getId())) {
          // Swapping the loop variable writes the new account at the old one's position instead of
          // appending it.
          saved = account;
          replaced = true;
        }
        array.put(saved.toJson());
      }
      if (!replaced) {
        array.put(account.toJson());
      }
    } catch (JSONException e) {
      e.printStackTrace();
      // If serialising fails, nothing is written and the current id is left unchanged.
      return;
    }
    SharedPreferences.Editor editor = _prefs.edit().putString("accounts", array.toString());
    if (makeCurrent) {
      editor.putString("current", account.getId());
    }
    // commit writes synchronously, so a read right after this call sees the new array.
    editor.commit();
  }
}
