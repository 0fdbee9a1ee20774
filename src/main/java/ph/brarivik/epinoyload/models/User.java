/*
 * Stores a username and password in the app's private SharedPreferences file and caches each one
 * in a field after its first read. The setters trim the value, update the cache and commit it
 * synchronously, so a getter called right afterwards returns the new value. authenticateLocally
 * compares supplied credentials against the stored values. A value that was never set reads back
 * as an empty string.
 */
package ph.brarivik.epinoyload.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class User {

    private final Context context;
    private String username;
    private String password;

    public User(Context ctx) {
        this.context = ctx;
    }

    public String getUsername() {
        // A null field means the value has not been read yet. The empty-string default means that
        // on a fresh install the cache is filled with "" and the preferences are not read again.
        if (this.username == null) {
            SharedPreferences prefs = this.context.getSharedPreferences("ph.brarivik.epinoyload", Context.MODE_PRIVATE);
            this.username = prefs.getString("username", "");
        }
        return this.username;
    }

    public void setUsername(String username) {
        // The value is trimmed before it is both cached and stored, so " bob " is saved and
        // returned as "bob". A null argument throws here before anything is written.
        username = username.trim();
        this.username = username;
        SharedPreferences prefs = this.context.getSharedPreferences("ph.brarivik.epinoyload", Context.MODE_PRIVATE);
        prefs.edit().putString("username", username).commit();
    }

    public String getPassword() {
        if (this.password == null) {
            SharedPreferences prefs = this.context.getSharedPreferences("ph.brarivik.epinoyload", Context.MODE_PRIVATE);
            this.password = prefs.getString("password", "");
        }
        return this.password;
    }

    public void setPassword(String password) {
        password = password.trim();
        this.password = password;
        SharedPreferences prefs = this.context.getSharedPreferences("ph.brarivik.epinoyload", Context.MODE_PRIVATE);
        prefs.edit().putString("password", password).commit();
    }

    /**
     * Authenticates user using local credentials.
     */
    public boolean authenticateLocally(String aUsername, String aPassword) {
        // The comparison is exact and case-sensitive, and the arguments are not trimmed while the
        // stored values are. So "bob " never matches a stored "bob", and a null aUsername throws.
        return aUsername.equals(this.getUsername())
                && aPassword.equals(this.getPassword());
    }

    /**
     * Creates an MD5 hash of supplied text.
     *
     * @return String MD5 Hash of text
     */
    private String md5(String text) {
        String hashText = null;
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so text outside ASCII can hash
            // differently on devices with different defaults.
            byte[] hash = digest.digest(text.getBytes());

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // ORing with 0x100 forces three hex digits and substring(1, 3) keeps the low two.
                // Byte 0x0A gives "10a" and then "0a", so leading zeros survive and the 16 digest
                // bytes give 32 hex characters.
                sb.append(
                        Integer.toHexString((hash[i] & 0xFF) | 0x100).substring(
                                1, 3));
            }
            hashText = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Just return null
        }

        return hashText;
    }
}
