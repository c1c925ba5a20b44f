/*
 * Stores each list in default SharedPreferences as a single string under its key, with string
 * lists joined by a fixed separator. SavedEffect lists first become one Gson JSON string per item
 * and are then stored as a string list. Reading splits on the same separator and parses each piece
 * back.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

import models.SavedEffect;

public class PreferenceHelper {


    private SharedPreferences preferences;

    /**
     * Read in place of the stored string when a key is missing, before splitting.
     */
    private String defaultValue = "";
    
    public PreferenceHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void checkKey(String key) {
        // Throws NullPointerException for a null key. Only the put methods call it; the getters do
        // not.
        Objects.requireNonNull(key);
    }

    public ArrayList<SavedEffect> getObjectList(String str) {
        Gson gson = new Gson();
        ArrayList<String> stringList = getStringList(str);
        ArrayList<SavedEffect> effects = new ArrayList();
        Iterator it = stringList.iterator();
        while (it.hasNext()) {
            effects.add(gson.fromJson((String) it.next(), SavedEffect.class));
        }
        return effects;
    }

    public ArrayList<String> getStringList(String str) {
        // Items must not contain the separator, or they come back split into several items.
        return new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString(str, defaultValue), "‚‗‚")));
    }

    public void putStringList(String str, ArrayList<String> arrayList) {
        checkKey(str);
        String[] strArr = new String[arrayList.size()];
        arrayList.toArray(strArr);
        // apply writes to disk in the background, but later reads through this preferences
        // instance see the new value at once.
        preferences.edit().putString(str, TextUtils.join("‚‗‚", strArr)).apply();
    }

    public void putObjectList(String str, ArrayList<SavedEffect> list) {
        checkKey(str);
        Gson gson = new Gson();
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(gson.toJson(it.next()));
        }
        putStringList(str, arrayList);
    }
}
