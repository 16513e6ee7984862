/*
 * Robolectric tests for AddressActivity. Before each test, StandIn is started and a user signed
 * in. The save helper fills street, state, city and zip, then taps save. The first test adds an
 * address, then edits it, and checks both the stored user and StandIn.state(). The second checks
 * that empty fields are flagged and that an address unknown to StandIn is refused.
 */
package com.cyronor.nationaldoors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.cyronor.nationaldoors.model.entities.User;
import com.cyronor.nationaldoors.util.PreferenceHelper;
import com.cyronor.nationaldoors.view.activities.AddressActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * The signed-in user, kept so the second test can add an extra address to it and store it
     * again.
     */
    private User user;

    @Before
    public void signIn() throws Exception {
        StandIn.start();
        user = StandIn.signIn(RuntimeEnvironment.getApplication());
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * Fills all four fields, then taps save, so each call covers the whole form at once.
     */
    private static void save(Activity activity, String street, String state, String city, String zip) {
        field(activity, R.id.street).setText(street);
        field(activity, R.id.state).setText(state);
        field(activity, R.id.city).setText(city);
        field(activity, R.id.zip).setText(zip);
        activity.findViewById(R.id.save_btn).performClick();
    }

    @Test
    public void addsAddressThenUpdatesIt() throws Exception {
        final AddressActivity first = Robolectric.setupActivity(AddressActivity.class);
        // The name field is filled in from the signed-in user returned by StandIn.signIn.
        assertEquals("Asha", field(first, R.id.firstname).getText().toString());
        AutoCompleteTextView city = (AutoCompleteTextView) first.findViewById(R.id.city);
        // Threshold 2 means city suggestions show after two typed characters; the list starts with
        // "Agra".
        assertEquals(2, city.getThreshold());
        assertEquals("Agra", city.getAdapter().getItem(0));
        save(first, "4 MG Road", "Maharashtra", "Pune", "411001");
        // A successful save finishes the activity with RESULT_OK, so the test waits for finishing
        // rather than for a toast.
        StandIn.waitUntil(first::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        User stored = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(first);
        JSONObject address = stored.getUserAddressDTOs().get(0);
        // The first address becomes both the default billing and the default shipping address.
        assertEquals(address.getString("entity_id"), stored.getBillingId());
        assertEquals(address.getString("entity_id"), stored.getShippingId());
        assertEquals("India", address.getString("country_name"));

        // A second launch shows the stored address, so saving now edits it. The entity_id stays
        // the same, and the server list holds the new street in place of the old one.
        final AddressActivity second = Robolectric.setupActivity(AddressActivity.class);
        assertEquals("4 MG Road", field(second, R.id.street).getText().toString());
        save(second, "9 FC Road", "Maharashtra", "Pune", "411004");
        StandIn.waitUntil(second::isFinishing);
        JSONObject updated = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(second).getUserAddressDTOs().get(0);
        assertEquals(address.getString("entity_id"), updated.getString("entity_id"));
        assertEquals("9 FC Road", updated.getString("street"));
        String held = StandIn.state().getJSONArray("addresses").toString();
        assertTrue(held.contains("9 FC Road") && !held.contains("4 MG Road"));
    }

    @Test
    public void emptyFieldIsFlaggedAndUnknownAddressRefused() throws Exception {
        int addresses = StandIn.state().getJSONArray("addresses").length();
        AddressActivity activity = Robolectric.setupActivity(AddressActivity.class);
        // Both state and zip are empty, but only state gets an error, so the checks stop at the
        // first empty field.
        save(activity, "4 MG Road", "", "Pune", "");
        assertEquals("Please Enter State", ((TextInputLayout) activity.findViewById(R.id.stateLayout)).getError().toString());
        assertNull(((TextInputLayout) activity.findViewById(R.id.zipLayout)).getError());
        // Lets any pending work finish; the unchanged address count shows nothing was sent.
        StandIn.settle();
        assertEquals(addresses, StandIn.state().getJSONArray("addresses").length());

        // Adds to the stored user an address with id 99999, which StandIn's address list does not
        // hold, so saving it should be refused.
        user.getUserAddressDTOs().add(new JSONObject().put("entity_id", 99999).put("street", "Nowhere")
                .put("city", "Pune").put("postcode", "411001"));
        PreferenceHelper.getPrefernceHelperInstace().setUserDetail(activity, user);
        AddressActivity update = Robolectric.setupActivity(AddressActivity.class);
        save(update, "Nowhere", "Maharashtra", "Pune", "411001");
        // A refused update shows the error toast and leaves the activity open.
        StandIn.waitUntil(() -> "Error! Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());
    }
}
