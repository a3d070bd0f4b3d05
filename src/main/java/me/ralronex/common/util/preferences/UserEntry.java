package me.ralronex.common.util.preferences;

import com.google.gson.Gson;

import me.ralronex.common.util.models.UserProfile;

/**
 * The user's profile, kept as JSON. Written in Java so that callers may read it both as getUser()
 * and as .user.
 */
public class UserEntry extends PreferenceEntry {
    private static final Gson gson = new Gson();

    public UserEntry(String key) {
        super(key);
    }

    public UserProfile getUser() {
        String json = getString();
        // The stored JSON keys are UserProfile's field names, so renaming a field drops its stored
        // value on the next read.
        return json == null ? null : gson.fromJson(json, UserProfile.class);
    }

    public void putUser(UserProfile user) {
        // The whole profile is rewritten on each call, in the background via apply.
        putString(gson.toJson(user));
    }
}
