/*
 * Collects a delivery address and saves it to the server, creating or updating it depending on
 * what the cached user already holds. onCreate wires up the form, fills the city and state
 * suggestion lists from bundled JSON assets, and prefills the names, mobile number and first
 * cached address. Pressing save clears old errors and checks the fields in a fixed order, and it
 * posts the form only when all of them are filled. The isUpdate flag and id set during prefill
 * decide which endpoint is called. A successful response replaces the cached address list with the
 * server's first address and finishes with RESULT_OK, which CheckoutActivity waits for.
 */
package com.cyronor.nationaldoors.view.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.nationaldoors.R;
import com.cyronor.nationaldoors.domain.helper.Connectivity;
import com.cyronor.nationaldoors.domain.helper.HttpRequestVolley;
import com.cyronor.nationaldoors.domain.helper.NetworkConstants;
import com.cyronor.nationaldoors.model.entities.User;
import com.cyronor.nationaldoors.util.PreferenceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends AppCompatActivity {

    /**
     * Becomes true during prefill when the cached user already has an address, which switches
     * saveRequest to the update endpoint.
     */
    private boolean isUpdate = false;
    /**
     * entity_id of the first cached address; it stays -1 for a new address and is sent as
     * address_id only when isUpdate is true.
     */
    private int id = -1;

    private EditText firstName, lastName, mobile, street, zip;
    private AutoCompleteTextView city, state;
    private TextInputLayout firstLayout, lastLayout, mobLayout, streetLayout, zipLayout, cityLayout, stateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        firstName = (EditText) findViewById(R.id.firstname);
        lastName = (EditText) findViewById(R.id.lastname);
        mobile = (EditText) findViewById(R.id.mobile);
        street = (EditText) findViewById(R.id.street);
        zip = (EditText) findViewById(R.id.zip);
        city = (AutoCompleteTextView) findViewById(R.id.city);
        state = (AutoCompleteTextView) findViewById(R.id.state);

        firstLayout = (TextInputLayout) findViewById(R.id.firstnameLayout);
        lastLayout = (TextInputLayout) findViewById(R.id.lastnameLayout);
        mobLayout = (TextInputLayout) findViewById(R.id.mobileLayout);
        streetLayout = (TextInputLayout) findViewById(R.id.streetLayout);
        zipLayout = (TextInputLayout) findViewById(R.id.zipLayout);
        cityLayout = (TextInputLayout) findViewById(R.id.cityLayout);
        stateLayout = (TextInputLayout) findViewById(R.id.stateLayout);

        // The three loaders share one try, so an exception while reading the city list also skips
        // the state list and the prefill; the form still shows, but unfilled.
        try {
            initialiseCity();
            initialiseState();
            initialiseValues();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every error first means that after save only the first empty field
                // carries a message, and none is left over from an earlier tap.
                setError();
                save();
            }
        });

    }

    private void initialiseValues() throws JSONException {

        User user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this);

        firstName.setText(user.getUserfname());
        lastName.setText(user.getUserlname());
        mobile.setText(user.getUsermobile());

        // Only index 0 is read; saveRequest keeps the cached list to a single entry after each
        // successful save.
        if (!user.getUserAddressDTOs().isEmpty()) {
            isUpdate = true;
            JSONObject object = user.getUserAddressDTOs().get(0);

            // getInt and getString throw JSONException when a key is absent, which onCreate
            // catches and logs, leaving the fields after the failing key unfilled.
            id = object.getInt("entity_id");
            street.setText(object.getString("street"));
            city.setText(object.getString("city"));
            zip.setText(object.getString("postcode"));
        }

    }

    private void initialiseCity() throws IOException, JSONException {

        // The asset is read into one buffer sized by available(), then parsed as a JSON array of
        // plain strings.
        InputStream is = getAssets().open("cities-name-list.json");

        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        JSONArray array = new JSONArray(new String(buffer, "UTF-8"));
        List<String> cities = new ArrayList<>();
        for (int i=0; i < array.length(); i++) {
            cities.add(array.getString(i));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this,android.R.layout.simple_dropdown_item_1line, cities);
        // Suggestions appear only after two characters are typed; a single character shows no
        // dropdown.
        city.setThreshold(2);

        city.setAdapter(adapter);

    }

    /**
     * Same steps as initialiseCity, using the state list asset for the state field.
     */
    private void initialiseState() throws IOException, JSONException {

        InputStream is = getAssets().open("state-name-list.json");

        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        JSONArray array = new JSONArray(new String(buffer, "UTF-8"));
        List<String> states = new ArrayList<>();

        for (int i=0; i < array.length(); i++) {
            states.add(array.getString(i));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, states);

        state.setThreshold(2);
        state.setAdapter(adapter);

    }

    /**
     * Checks run in the order first name, last name, mobile, street, state, city, zip, and stop at
     * the first empty one. For example, with mobile and zip both empty, only the mobile field
     * shows an error and nothing is sent. saveRequest runs only when all seven fields hold text.
     */
    public void save() {
        if(firstName.getText().toString().length() == 0) {
            firstLayout.setError("Please Enter First Name");
        } else if(lastName.getText().toString().length() == 0) {
            lastLayout.setError("Please Enter Last Name");
        }else if(mobile.getText().toString().length() == 0){
            mobLayout.setError("Please Enter Mobile No");
        }else if(street.getText().toString().length() == 0) {
            streetLayout.setError("Please Enter Street Address");
        }else if(state.getText().toString().length() == 0) {
            stateLayout.setError("Please Enter State");
        } else if(city.getText().toString().length() == 0){
            cityLayout.setError("Please Enter City");
        }else if(zip.getText().toString().length() == 0) {
            zipLayout.setError("Please Enter Zip Code");
        } else {
            saveRequest();
        }
    }

    private void saveRequest() {

        // When offline, or when building the request throws, control falls through to the toast at
        // the end; once a request is queued, the return skips it.
        if (Connectivity.isConnected(this)) {

            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Updating...");
            dialog.show();

            String url = NetworkConstants.URL_ADD_USER_ADDRESS;

            JSONObject params = new JSONObject();

            try {

                // An existing address goes to the update endpoint with its id; otherwise the add
                // endpoint is used and no address_id is sent.
                if (isUpdate) {
                    url =  NetworkConstants.URL_UPDATE_USER_ADDRESS;
                    params.put("address_id", id);
                }

                params.put("customer_id", PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this).getUserid());
                params.put("customer_firstname", firstName.getText().toString());
                params.put("customer_middlename", "");
                params.put("customer_lastname", lastName.getText().toString());
                // Country is fixed to IN, and the address is marked as the default billing address
                // and the default address book entry.
                params.put("customer_country_id", "IN");
                params.put("customer_city", city.getText().toString());
                params.put("customer_telephone", mobile.getText().toString());
                params.put("customer_company", "");
                params.put("customer_postcode", zip.getText().toString());
                params.put("customer_street", street.getText().toString());
                params.put("customer_region", state.getText().toString());
                params.put("customer_default_billing_address", "1");
                params.put("customer_default_addressbook", "1");

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                dialog.dismiss();

                                try {

                                    // Any status other than "1" keeps the activity open so the
                                    // user can retry; an absent key or malformed customerData
                                    // throws and is handled by the catch below.
                                    if (response.getString("status").equals("1")) {

                                        User user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(AddressActivity.this);

                                        user.setBillingId(response.getJSONObject("customerData").getString("default_billing"));
                                        user.setShippingId(response.getJSONObject("customerData").getString("default_shipping"));

                                        // Replacing rather than appending keeps a single address
                                        // in the cache, the one that initialiseValues and
                                        // CheckoutActivity read at index 0.
                                        user.getUserAddressDTOs().clear();
                                        user.getUserAddressDTOs().add(response.getJSONObject("customerData").getJSONArray("customerAddress").getJSONObject(0));

                                        // Writing the user back persists the new billing and
                                        // shipping ids that CheckoutActivity.order later sends.
                                        PreferenceHelper.getPrefernceHelperInstace().setUserDetail(AddressActivity.this, user);

                                        // RESULT_OK tells CheckoutActivity.onActivityResult to
                                        // redraw the address; backing out instead returns
                                        // RESULT_CANCELED.
                                        setResult(RESULT_OK);
                                        finish();

                                    } else {
                                        Toast.makeText(AddressActivity.this, "Error! Please try again", Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dialog.dismiss();
                                    Toast.makeText(AddressActivity.this, "Error! Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(AddressActivity.this, "Error! Please try again", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
                // Uses a 50 second timeout with zero retries, so Volley never posts a slow save a
                // second time.
                request.setRetryPolicy(new DefaultRetryPolicy(50000, 0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(request);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the error text on all seven layouts so that validation starts fresh.
     */
    private void setError()
    {
        firstLayout.setError(null);
        lastLayout.setError(null);
        mobLayout.setError(null);
        streetLayout.setError(null);
        cityLayout.setError(null);
        stateLayout.setError(null);
        zipLayout.setError(null);
    }

}
