/*
 * Tests the registration form that ECartHomeActivity shows when no user is stored: a successful
 * sign-up, field validation and a refused duplicate email. fill types all six fields and clicks
 * register, and error reads the message a TextInputLayout shows. Setup starts the backend but
 * never signs in, which is why the form is on screen. Emails carry System.nanoTime so they do not
 * collide with customers registered earlier against the same backend.
 */
package com.cyronor.nationaldoors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.cyronor.nationaldoors.model.entities.User;
import com.cyronor.nationaldoors.util.PreferenceHelper;
import com.cyronor.nationaldoors.view.activities.ECartHomeActivity;
import com.cyronor.nationaldoors.view.fragment.HomeFragment;
import com.cyronor.nationaldoors.view.fragment.RegisterFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private ECartHomeActivity activity;

    @Before
    public void openRegister() throws Exception {
        StandIn.start();
        // No signIn here, so the launcher opens on the registration form.
        activity = Robolectric.setupActivity(ECartHomeActivity.class);
    }

    private void fill(String first, String last, String email, String mobile, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.firstname)).setText(first);
        ((EditText) activity.findViewById(R.id.lastname)).setText(last);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.cnfrmPassword)).setText(confirm);
        // One click submits; every field is overwritten first, so values from an earlier fill do
        // not linger.
        activity.findViewById(R.id.btn_register).performClick();
    }

    private String error(int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // Null when no error is set, which lets assertNull check that a refill cleared a field's
        // error.
        return error == null ? null : error.toString();
    }

    @Test
    public void signUpStoresUserSendsMailAndOpensHome() throws Exception {
        String email = "meera." + System.nanoTime() + "@example.com";
        fill("Meera", "Iyer", email, "9876501234", "secret12", "secret12");
        // The stored user appears only once the backend's answer has been handled.
        StandIn.waitUntil(() -> PreferenceHelper.getPrefernceHelperInstace().getUserDetail(activity) != null);
        assertEquals("Thanks for Registration With Us.", ShadowToast.getTextOfLatestToast());
        User user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(activity);
        assertEquals(email, user.getUseremail());
        assertEquals("Iyer", user.getUserlname());
        // The backend records sent mail; the test waits until one mentions this email.
        StandIn.waitUntil(() -> StandIn.state().getJSONArray("mails").toString().contains(email));
        // On success the activity starts a new ECartHomeActivity and finishes itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ECartHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh activity built now finds the stored user and shows HomeFragment instead of the
        // form.
        ECartHomeActivity restarted = Robolectric.setupActivity(ECartHomeActivity.class);
        assertTrue(restarted.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof HomeFragment);
    }

    @Test
    public void checksSetEachFieldsErrorAndSendNothing() throws Exception {
        // The customer count before submitting, compared at the end to prove nothing was
        // registered.
        int customers = StandIn.state().getJSONArray("customers").length();
        // Each field breaks one rule: two-letter names against a minimum of 3, an email with no @,
        // a two-digit mobile and a confirmation that differs.
        fill("Al", "Bo", "not-an-email", "12", "abc", "abcd");
        assertEquals("Atleast 3 characters required!", error(R.id.firstnameLayout));
        assertEquals("Atleast 3 characters required!", error(R.id.lastnameLayout));
        assertEquals("Enter valid email address!!", error(R.id.emailLayout));
        assertEquals("Enter valid mobile number!", error(R.id.mobileLayout));
        // With abc against abcd the confirm field reports the mismatch rather than the length.
        assertEquals("Password is different!", error(R.id.cnfrmPasswordLayout));

        // Every field now passes except both passwords, at 3 characters against the minimum of 5.
        fill("Alok", "Bose", "alok@example.com", "98765", "abc", "abc");
        // Refilling clears the earlier error on the first name.
        assertNull(error(R.id.firstnameLayout));
        assertEquals("Atleast 5 characters required!", error(R.id.passwordLayout));
        assertEquals("Atleast 5 characters required!", error(R.id.cnfrmPasswordLayout));
        StandIn.settle();
        // The count is unchanged after settling, so no registration request was sent.
        assertEquals(customers, StandIn.state().getJSONArray("customers").length());
    }

    @Test
    public void takenEmailIsRefusedAndStays() throws Exception {
        String email = "taken." + System.nanoTime() + "@example.com";
        // Registers this email on the backend directly, so the form's attempt is a duplicate.
        StandIn.post("User/customer_registration_api.php", new JSONObject().put("email", email).put("password", "secret1")
                .put("firstname", "Ravi").put("lastname", "Nair").put("mobile", "9000000000"));
        fill("Ravi", "Nair", email, "9000000000", "secret12", "secret12");
        StandIn.waitUntil(() -> "Please ensure you have enter correct credentials.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused sign-up stores no user and leaves the form in place.
        assertNull(PreferenceHelper.getPrefernceHelperInstace().getUserDetail(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof RegisterFragment);
    }
}
