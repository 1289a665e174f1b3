// Stand-in for the Facebook SDK.
package com.facebook;

public class Profile {
    /**
     * Kept in memory only; Facebook's SDK also persists it.
     */
    private static Profile _current;
    private final String _name;

    public Profile(String name) { _name = name; }
    public static Profile getCurrentProfile() { return _current; }
    public static void setCurrentProfile(Profile profile) { _current = profile; }
    public String getName() { return _name; }
}
