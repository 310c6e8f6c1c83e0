/*
 * Keeps the signed-in user's name, email and a logged-in flag in a private SharedPreferences file.
 * login writes all three together, logout empties the file, and the getters fall back to an empty
 * string or false when nothing is stored.
 */
package com.brimevik.teachvil;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String PREF_NAME = "Pref";
    private SharedPreferences prefs;

    public Session(Context context){
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void login(String name, String email){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_EMAIL, email);
        editor.putBoolean(IS_LOGIN, true);
        // apply writes to disk in the background, but reads through prefs see the new values at
        // once.
        editor.apply();
    }

    public void logout(){
        SharedPreferences.Editor editor = prefs.edit();
        // clear removes every key in this preferences file, so isLoggedIn returns false
        // afterwards.
        editor.clear();
        editor.apply();
    }

    public void setUsername(String name){
        prefs.edit().putString(KEY_NAME, name).apply();
    }
    public String getUsername(){
        return prefs.getString(KEY_NAME, "");
    }
    public void setEmail(String email){
        prefs.edit().putString(KEY_EMAIL, email).apply();
    }
    public String getEmail(){
        return prefs.getString(KEY_EMAIL, "");
    }
    public boolean isLoggedIn(){
        return prefs.getBoolean(IS_LOGIN, false);
    }
}
