/*
 * A registration screen that collects a customer's name, email, mobile number and password and
 * creates an account on the server. A button tap clears old field errors and then runs local
 * checks, marking each failing field's layout. When every check passes and a network is available,
 * it shows a blocking progress dialog and posts a JSON sign-up request through the shared Volley
 * queue. On a success status it builds a User from the returned customer data and saves it in
 * preferences. It then queues a welcome-email request, which reads that saved user back, and opens
 * the home activity, closing the host activity.
 */
package com.cyronor.nationaldoors.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyronor.nationaldoors.view.activities.ECartHomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {

    /**
     * These are bound in onCreateView, and every other method reads them, so validation and
     * requests only work after the view exists; the click listener guarantees that ordering.
     */
    private EditText firstname, lastname, email, mobile;
    private TextInputEditText password, confirmPass;
    /**
     * Each layout wraps one input field and carries that field's error text; removeErrors resets
     * all six together.
     */
    private TextInputLayout firstnameLayout, lastnameLayout, emailLayout,
            mobileLayout, cnfrnpasswordLayout, passwordLayout;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay.
     */
    public RegisterFragment() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        firstname = (EditText)view.findViewById(R.id.firstname);
        lastname = (EditText)view.findViewById(R.id.lastname);
        email = (EditText)view.findViewById(R.id.email);
        mobile = (EditText)view.findViewById(R.id.mobile);
        password = (TextInputEditText)view.findViewById(R.id.password);
        confirmPass = (TextInputEditText)view.findViewById(R.id.cnfrmPassword);

        firstnameLayout = (TextInputLayout)view.findViewById(R.id.firstnameLayout);
        lastnameLayout = (TextInputLayout)view.findViewById(R.id.lastnameLayout);
        emailLayout = (TextInputLayout)view.findViewById(R.id.emailLayout);
        mobileLayout = (TextInputLayout)view.findViewById(R.id.mobileLayout);
        cnfrnpasswordLayout = (TextInputLayout)view.findViewById(R.id.cnfrmPasswordLayout);
        passwordLayout = (TextInputLayout)view.findViewById(R.id.passwordLayout);

        // Errors are cleared before validating so a field corrected since the last tap does not
        // keep its old message.
        view.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeErrors();
                register();
            }
        });
        return view;
    }

    private void register() {
        // Every check runs and only sets this flag, so all failing fields are marked in one pass.
        // For example, first name "Al " trims to 2 characters and "bob@" fails the email pattern,
        // so both layouts show errors and no request is sent.
        boolean error = false;
        if(firstname.getText().toString().trim().length() < 3) {
            firstnameLayout.setError("Atleast 3 characters required!");
            error = true;
        }
        if(lastname.getText().toString().trim().length() < 3) {
            lastnameLayout.setError("Atleast 3 characters required!");
            error = true;
        }
        // The trimmed text must match Android's built-in email address pattern.
        if(!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
            emailLayout.setError("Enter valid email address!!");
            error = true;
        }
        // The mobile number is only checked for a trimmed length of at least 3; digits and format
        // are not checked.
        if(mobile.getText().toString().trim().length() < 3) {
            mobileLayout.setError("Enter valid mobile number!");
            error = true;
        }
        // A trimmed length under 6 fails, so "abc12" (5) is rejected and "abc123" (6) passes.
        if(password.getText().toString().trim().length() < 6) {
            passwordLayout.setError("Atleast 5 characters required!");
            error = true;
        }
        if(confirmPass.getText().toString().trim().length() < 6) {
            cnfrnpasswordLayout.setError("Atleast 5 characters required!");
            error = true;
        }
        // Unlike the length checks, this compares untrimmed text, so "secret1" and "secret1 "
        // count as different. The message goes on the confirm layout while the password layout
        // gets an empty error.
        if(!password.getText().toString().equals(confirmPass.getText().toString())) {
            passwordLayout.setError("");
            cnfrnpasswordLayout.setError("Password is different!");
            error = true;
        }
        // The request is only sent when no check set the flag.
        if(!error) {
            removeErrors();
            registerRequest();
        }
    }

    private void removeErrors() {
        firstnameLayout.setError(null);
        lastnameLayout.setError(null);
        emailLayout.setError(null);
        mobileLayout.setError(null);
        passwordLayout.setError(null);
        cnfrnpasswordLayout.setError(null);
    }

    private void registerRequest() {
        // Without a connection execution falls through to the "No Internet" toast below. The same
        // toast also appears if building the request throws, because the early return is only
        // reached after enqueuing.
        if(Connectivity.isConnected(getContext())) {
            // The dialog cannot be cancelled, which blocks repeated taps while the request is
            // pending; both response listeners dismiss it.
            final ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Signing Up...");
            dialog.show();

            // Middle name, prefix, suffix and date of birth are sent empty, and gender is fixed at
            // "0". The password is trimmed here even though the match check used untrimmed text.
            JSONObject params = new JSONObject();
            try {
                params.put("firstname", firstname.getText().toString().trim());
                params.put("middlename", "");
                params.put("lastname", lastname.getText().toString().trim());
                params.put("mobile", mobile.getText().toString().trim());
                params.put("email", email.getText().toString().trim());
                params.put("password", password.getText().toString().trim());
                params.put("prefix","");
                params.put("suffix", "");
                params.put("dob", "");
                params.put("gender", "0");

                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                        NetworkConstants.URL_SIGNUP,
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    dialog.dismiss();
                                    // Only the string status "1" counts as success. A missing
                                    // status or customerData key throws, and the catch below only
                                    // dismisses the dialog, with no toast.
                                    if(response.getString("status").equals("1")) {
                                        Toast.makeText(getContext(), "Thanks for" +
                                                " Registration With Us.", Toast.LENGTH_SHORT).show();
                                        User user = getUser(response.getJSONObject("customerData"));
                                        // The user must be saved before sendMail, because sendMail
                                        // reads the details back from preferences rather than
                                        // taking them as arguments.
                                        PreferenceHelper.getPrefernceHelperInstace().setUserDetail(getContext(), user);
                                        sendMail();
                                        startActivity(new Intent(getContext(), ECartHomeActivity.class));
                                        // Finishing the host activity keeps Back from returning to
                                        // the registration screen after sign-up.
                                        getActivity().finish();
                                    } else
                                        Toast.makeText(getContext(), "Please ensure you have enter" +
                                                " correct credentials.", Toast.LENGTH_SHORT).show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dialog.dismiss();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dialog.dismiss();
                                Toast.makeText(dialog.getContext(), "Error! Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }) {

                    // The header override labels the body as UTF-8 JSON.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
                // Volley timeouts are in milliseconds, so this allows 50 seconds with zero
                // retries, meaning the sign-up POST is not resent after a timeout.
                objectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(objectRequest);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the server's customer fields onto a User, setting fields the response does not provide
     * to "". Any missing key or address array throws a JSONException to the caller's catch, so the
     * user is neither saved nor signed in.
     */
    private User getUser(JSONObject customerData) throws JSONException {
        User user = new User();
        user.setBillingId("");
        user.setDeviceid("");
        user.setGroup_id(customerData.getString("group_id"));
        user.setNewsletter_status(customerData.getString("newsletter_status"));
        user.setReg_date(customerData.getString("created_at"));
        user.setShippingId("");
        // Each object in customerAddress is appended in order to the user's address list. For
        // example, a two-element array adds two entries, and an empty array adds none.
        for (int j =0 ;j<customerData.getJSONArray("customerAddress").length();j++) {
            user.getUserAddressDTOs().add(customerData.getJSONArray("customerAddress").getJSONObject(j));
        }
        user.setUser_status(customerData.getString("is_active"));

        user.setUserdob("");
        user.setUseremail(customerData.getString("email"));
        user.setUserfname(customerData.getString("firstname"));
        user.setUserid(customerData.getString("entity_id"));
        user.setUserimage("");
        user.setUserlname(customerData.getString("lastname"));
        user.setUsermname("");
        user.setUsermobile(customerData.getString("mobile"));
        // The stored password value is the server's hash, not the text typed into the form.
        user.setUserpass(customerData.getString("password_hash"));
        user.setUsersex("");
        return user;
    }

    /**
     * Posts the customer id to the cart endpoint and stores the length of "cart_all_data" as the
     * cart count. For example, three cart entries store 3. Failures, including a missing array,
     * only print a stack trace or are ignored, leaving the stored count unchanged.
     */
    private void updateCartNumbers(int cid) {
        JSONObject params = new JSONObject();
        try {
            params.put("customer_id",cid);
            JsonObjectRequest objectRequest=new JsonObjectRequest(Request.Method.POST,
                    NetworkConstants.URL_GET_ALL_PRODUCT_CART, params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray cartarray=response.getJSONArray("cart_all_data");
                                PreferenceHelper.getPrefernceHelperInstace().setCartNumbers(getContext(), cartarray.length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            HttpRequestVolley.getInstance(getContext()).addToRequestQueue(objectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a registration email request for the saved user without waiting for it. Both listeners
     * are empty, so success and failure are never reported. When offline, nothing is sent and
     * nothing is shown.
     */
    private void sendMail() {
        if(Connectivity.isConnected(getContext())) {
            JSONObject params = new JSONObject();
            // Reads back the user that the sign-up success handler has just stored.
            User user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext());
            try {
                params.put("type", "register");
                params.put("firstname", user.getUserfname());
                params.put("lastname", user.getUserlname());
                params.put("mobile", user.getUsermobile());
                params.put("email", user.getUseremail());

                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                        NetworkConstants.URL_EMAIL,
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {}
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {}
                        });
                // Same policy as sign-up: a 50-second timeout and no retries, so the email request
                // is sent at most once.
                objectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(objectRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
