/*
 * Checks the form locally and then, only when a network is available, posts the stored customer id
 * with the current and new passwords to the password endpoint while a non-cancelable spinner
 * covers the screen. The server's message is shown as a toast whatever the status, and a status of
 * "1" replaces this form with ProfileFragment in profile_frag. A request error just closes the
 * spinner; having no connection, or failing to build the request, shows the offline toast. The
 * hosting activity's layout must contain profile_frag, as ProfileActivity's does.
 */
package com.cyronor.nationaldoors.view.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.nationaldoors.R;
import com.cyronor.nationaldoors.domain.helper.Connectivity;
import com.cyronor.nationaldoors.domain.helper.HttpRequestVolley;
import com.cyronor.nationaldoors.domain.helper.NetworkConstants;
import com.cyronor.nationaldoors.util.PreferenceHelper;
import com.cyronor.nationaldoors.util.Utils;

import org.json.JSONObject;

/**
 * Changes the password: the current one, and a new one checked as at sign-up.
 */
public class ChangePasswordFragment extends Fragment {

    private EditText currentPassword, newPassword, confirmPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        currentPassword = (EditText) view.findViewById(R.id.current_password);
        newPassword = (EditText) view.findViewById(R.id.new_password);
        confirmPassword = (EditText) view.findViewById(R.id.confirm_password);
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change();
            }
        });
        return view;
    }

    private void change() {
        // The length check trims first; for example, "  abc  " trims to 3 characters and is
        // rejected, even though its raw length is 7.
        if (newPassword.getText().toString().trim().length() < 6) {
            newPassword.setError("Atleast 6 characters required!");
        } else if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
            confirmPassword.setError("Password is different!");
        } else {
            changeRequest();
        }
    }

    private void changeRequest() {
        if (Connectivity.isConnected(getContext())) {
            // Non-cancelable, so the form can't be touched while the request runs; both the
            // response and the error callbacks dismiss it.
            final ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Updating...");
            dialog.show();

            JSONObject params = new JSONObject();
            try {
                params.put("customer_id", PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext()).getUserid());
                // Both passwords are sent trimmed, which matches what the length check measured.
                params.put("current_password", currentPassword.getText().toString().trim());
                params.put("new_password", newPassword.getText().toString().trim());

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, NetworkConstants.URL_UPDATEPASSWORD, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                    // status is compared as the string "1", so any other value
                                    // keeps the form open; a reply without "message" throws before
                                    // this check and also keeps it open.
                                    if (response.getString("status").equals("1")) {
                                        // Replaces the form with a new ProfileFragment under no
                                        // tag, so it can't be found by a tag lookup later, and
                                        // nothing goes on the back stack.
                                        Utils.switchFragmentWithAnimation(R.id.profile_frag, new ProfileFragment(),
                                                getActivity(), null, Utils.AnimationType.SLIDE_LEFT);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                    }
                });
                // A 50-second timeout with no retries, so the change is sent at most once.
                request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(request);
                // Returning skips the offline toast below, which also appears when building the
                // request throws.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
    }
}
