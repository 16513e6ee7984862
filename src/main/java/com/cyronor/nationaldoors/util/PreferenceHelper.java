/*
 * Stores a User as one JSON string under "user" and the cart count as an int under "cart_numbers",
 * both in the private "nationaldoors" preferences file. One shared instance serves every caller,
 * and each method reopens the file through the Context it is given. setUserDetail writes a subset
 * of User's fields and getUserDetail rebuilds a User from exactly those keys, so the two methods
 * must keep the same key names. Writes use apply, which returns before the data reaches disk.
 */
package com.cyronor.nationaldoors.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyronor.nationaldoors.model.entities.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the signed-up user and the cart count in SharedPreferences, so they outlive a restart.
 */
public class PreferenceHelper {
    private static final String PREFS_NAME = "nationaldoors";
    private static final String KEY_USER = "user";
    private static final String KEY_CART_NUMBERS = "cart_numbers";
    /**
     * Created lazily by the first call to getPrefernceHelperInstace; it holds no state besides
     * these constants.
     */
    private static PreferenceHelper instance;

    public static PreferenceHelper getPrefernceHelperInstace() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives null when nobody has registered on this device.
     */
    public User getUserDetail(Context context) {
        // A missing key gives null, which is how "nobody registered" is told apart from a stored
        // user.
        String stored = preferences(context).getString(KEY_USER, null);
        if (stored == null) {
            return null;
        }
        // Any absent key, "addresses" included, throws JSONException, and the whole read then
        // yields null, the same as having no user.
        try {
            JSONObject json = new JSONObject(stored);
            User user = new User();
            user.setUserid(json.getString("userid"));
            user.setUserfname(json.getString("firstname"));
            user.setUserlname(json.getString("lastname"));
            user.setUseremail(json.getString("email"));
            user.setUsermobile(json.getString("mobile"));
            user.setBillingId(json.getString("billing_id"));
            user.setShippingId(json.getString("shipping_id"));
            JSONArray addresses = json.getJSONArray("addresses");
            for (int i = 0; i < addresses.length(); i++) {
                user.getUserAddressDTOs().add(addresses.getJSONObject(i));
            }
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setUserDetail(Context context, User user) {
        try {
            JSONObject json = new JSONObject();
            // JSONObject.put drops a key whose value is null, so a user saved with a null field
            // lacks that key and later reads back as no user at all.
            json.put("userid", user.getUserid());
            json.put("firstname", user.getUserfname());
            json.put("lastname", user.getUserlname());
            json.put("email", user.getUseremail());
            json.put("mobile", user.getUsermobile());
            json.put("billing_id", user.getBillingId());
            json.put("shipping_id", user.getShippingId());
            // Each address object is wrapped as it is, so the stored text holds every address's
            // full JSON.
            json.put("addresses", new JSONArray(user.getUserAddressDTOs()));
            preferences(context).edit().putString(KEY_USER, json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives 0 until setCartNumbers has stored a count.
     */
    public int getCartNumbers(Context context) {
        return preferences(context).getInt(KEY_CART_NUMBERS, 0);
    }

    public void setCartNumbers(Context context, int cartNumbers) {
        preferences(context).edit().putInt(KEY_CART_NUMBERS, cartNumbers).apply();
    }
}
