/*
 * Drives ProfileActivity under Robolectric against the local backend that StandIn launches. It
 * covers the drawer entry, the address refresh after AddressActivity returns, the profile edit and
 * the password change. openProfile registers a fresh customer named Asha Rao and stores it as the
 * app's user, so every test starts signed in with known names and the password secret1. Answers
 * arrive asynchronously, so each step that depends on the backend goes through StandIn.waitUntil.
 * Outcomes are checked on screen, in the stored preferences and in the backend's JSON returned by
 * StandIn.state.
 */
package com.cyronor.nationaldoors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyronor.nationaldoors.model.entities.User;
import com.cyronor.nationaldoors.util.PreferenceHelper;
import com.cyronor.nationaldoors.view.activities.AddressActivity;
import com.cyronor.nationaldoors.view.activities.ECartHomeActivity;
import com.cyronor.nationaldoors.view.activities.ProfileActivity;
import com.cyronor.nationaldoors.view.fragment.ChangePasswordFragment;
import com.cyronor.nationaldoors.view.fragment.EditProfileFragment;
import com.cyronor.nationaldoors.view.fragment.ProfileFragment;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The customer registered for this test; the first test appends an address to it and stores it
     * again.
     */
    private User user;
    private ProfileActivity profile;

    @Before
    public void openProfile() throws Exception {
        // Runs before any activity is built, so the backend is up and its URL is set as a system
        // property before the app reads it.
        StandIn.start();
        // Stored in preferences before the activity is created, so ProfileActivity opens showing
        // this customer.
        user = StandIn.signIn(RuntimeEnvironment.getApplication());
        profile = Robolectric.setupActivity(ProfileActivity.class);
    }

    /**
     * The fragment currently in the profile_frag container; tests use it to tell which screen the
     * activity switched to.
     */
    private Fragment shown() {
        return profile.getSupportFragmentManager().findFragmentById(R.id.profile_frag);
    }

    /**
     * Looks the view up in the whole activity, so it only works once the fragment holding that id
     * has its view.
     */
    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensProfileShowingUserAndEditedAddress() throws Exception {
        // A separate home activity is built only to check its drawer; the intent it starts is
        // inspected, not launched, so the profile under test stays the one from openProfile.
        ECartHomeActivity home = Robolectric.setupActivity(ECartHomeActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        assertEquals("Profile", profile.getSupportActionBar().getTitle().toString());
        // First and last name from signIn, joined by one space.
        assertEquals("Asha Rao", text(R.id.name));
        assertEquals(user.getUseremail(), text(R.id.email));
        // A newly registered customer has no address yet.
        assertEquals("No Address Available.", text(R.id.address));

        profile.findViewById(R.id.edit_address).performClick();
        // The captured intent is reused below so the result answers this exact request.
        Intent request = shadowOf(profile).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), request.getComponent().getClassName());
        // Only the stored user gains the address; the backend is never told about it.
        user.getUserAddressDTOs().add(new JSONObject().put("entity_id", 5).put("street", "4 MG Road")
                .put("city", "Pune").put("country_name", "India").put("postcode", "411001"));
        PreferenceHelper.getPrefernceHelperInstace().setUserDetail(profile, user);
        // RESULT_OK makes the profile re-read the stored user; the expected text joins street,
        // city, country_name and postcode with newlines in that order.
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("4 MG Road\nPune\nIndia\n411001", text(R.id.address));

        // A back key released on the fragment's view is expected to finish the whole activity
        // rather than pop a fragment.
        shown().getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void editProfileChecksThenUpdatesCustomer() throws Exception {
        profile.findViewById(R.id.edit).performClick();
        StandIn.waitUntil(() -> shown() instanceof EditProfileFragment);
        EditText first = (EditText) profile.findViewById(R.id.firstname);
        assertEquals("Asha", first.getText().toString());
        first.setText("");
        profile.findViewById(R.id.save_btn).performClick();
        // An empty first name is refused with the error set on the field itself.
        assertEquals("Please Enter First Name", first.getError().toString());

        first.setText("Anita");
        profile.findViewById(R.id.save_btn).performClick();
        // Waits for the view as well as the fragment swap, since text() would fail before the
        // profile view exists.
        StandIn.waitUntil(() -> shown() instanceof ProfileFragment && shown().getView() != null);
        assertEquals("Anita Rao", text(R.id.name));
        assertEquals("Anita", PreferenceHelper.getPrefernceHelperInstace().getUserDetail(profile).getUserfname());
        // Matches the serialized JSON text, which JSONObject writes with no spaces around the
        // colon.
        assertTrue(StandIn.state().getJSONArray("customers").toString().contains("\"firstname\":\"Anita\""));
    }

    @Test
    public void changePasswordRefusesWrongCurrentThenChanges() throws Exception {
        profile.findViewById(R.id.change_pass).performClick();
        StandIn.waitUntil(() -> shown() instanceof ChangePasswordFragment);
        EditText current = (EditText) profile.findViewById(R.id.current_password);
        EditText fresh = (EditText) profile.findViewById(R.id.new_password);
        EditText confirm = (EditText) profile.findViewById(R.id.confirm_password);
        current.setText("wrong12");
        fresh.setText("newpass1");
        confirm.setText("newpass2");
        profile.findViewById(R.id.save_btn).performClick();
        // The mismatch between new and confirm entries is caught first, with the error on the
        // confirm field, before the wrong current password matters.
        assertEquals("Password is different!", confirm.getError().toString());

        confirm.setText("newpass1");
        profile.findViewById(R.id.save_btn).performClick();
        // With matching entries the request goes out and the backend refuses the current password;
        // the toast appears while the form stays.
        StandIn.waitUntil(() -> "Current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown() instanceof ChangePasswordFragment);

        // secret1 is the password signIn registered.
        current.setText("secret1");
        profile.findViewById(R.id.save_btn).performClick();
        StandIn.waitUntil(() -> shown() instanceof ProfileFragment);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // The backend is expected to store the lowercase hex SHA-256 of newpass1; %064x pads with
        // zeros to 64 digits because BigInteger drops leading zero bytes.
        String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest("newpass1".getBytes("UTF-8"))));
        assertTrue(StandIn.state().getJSONArray("customers").toString().contains(hash));
    }
}
