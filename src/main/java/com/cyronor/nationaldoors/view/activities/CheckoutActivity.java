/*
 * Shows the order totals and delivery address, lets the user pick online payment or cash on
 * delivery, and places the order. Totals come from a JSON string in the launching intent's "data"
 * extra. The address comes from the cached user, and when there is none, AddressActivity is opened
 * with request code 101 and its result redraws the address. For online payment, getOrderId asks
 * the server for an order id, startPayment opens the Razorpay checkout, and onPaymentSuccess then
 * calls order; for cash on delivery, the order button calls order directly. The fields mode,
 * orderId, amount and amt carry the choice and the amounts between these steps.
 */
package com.cyronor.nationaldoors.view.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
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
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends AppCompatActivity implements PaymentResultListener {

    /**
     * Index into methods: 0 for online payment, 1 for cash on delivery. It picks the order path
     * and the method name that sendMail sends.
     */
    private int mode;
    /**
     * orderId is the server order id from getOrderId, passed to the checkout and the email; amount
     * holds grand_total as text until getOrderId rewrites it in paise.
     */
    private String orderId, amount;
    /**
     * amt is the grand total in rupees as a double, used for the paise conversion and the email;
     * wallet is sent as credits_amount in order.
     */
    private double amt, wallet;
    private TextView address, payment;

    private String[] methods = {"Online Payment", "Cash On Delivery"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        // Starts loading the payment checkout early, before startPayment needs it.
        Checkout.preload(getApplicationContext());

        address = (TextView) findViewById(R.id.address);
        payment = (TextView) findViewById(R.id.payment);
        payment.setText("Payment Method:\n"+methods[0]);

        mode = 0;

        // Amounts are read first; a JSON error in the intent data also skips initialiseAddress,
        // since both share this try.
        try {
            initialiseAmounts();
            initialiseAddress();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same request code 101 as initialiseAddress, so onActivityResult redraws
                // the address after either path.
                startActivityForResult(new Intent(CheckoutActivity.this, AddressActivity.class), 101);
            }
        });

        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentDialog();
            }
        });

        findViewById(R.id.order_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address check reads the cache on each tap, so an address saved through
                // AddressActivity is seen without restarting this screen.
                if (PreferenceHelper.getPrefernceHelperInstace().getUserDetail(CheckoutActivity.this)
                        .getUserAddressDTOs().isEmpty())
                    Toast.makeText(CheckoutActivity.this, "Please add delivery address first", Toast.LENGTH_SHORT)
                            .show();
                else
                    if (mode == 0)
                        getOrderId();
                    else
                        order();
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Back always opens the home screen and closes checkout instead of returning to the
        // previous screen.
        startActivity(new Intent(this, ECartHomeActivity.class));
        finish();

    }

    private void getOrderId() {

        // Razorpay expects the amount in paise
        amount = String.valueOf(Math.round(amt * 100));

        // As in order, the toast at the end shows only when offline or when building the request
        // throws; a queued request returns first.
        if (Connectivity.isConnected(this)) {

            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Please Wait...");
            dialog.show();

            JSONObject params = new JSONObject();
            User user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this);

            try {

                params.put("user_id", user.getUserid());
                // Sent as the paise string; for example, a grand_total of 1499.5 gives
                // Math.round(149950.0), sent as "149950".
                params.put("amount", amount);

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                        NetworkConstants.URL_ONLINE_PAYMENT, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                dialog.dismiss();

                                try {

                                    // This endpoint reports success in result rather than status.
                                    // order_id is kept for the checkout and the email, and ref_id
                                    // only labels the payment description.
                                    if (response.getString("result").equals("1")) {

                                        orderId = response.getString("order_id");

                                        startPayment(response.getString("ref_id"));

                                    } else {
                                        Toast.makeText(CheckoutActivity.this, "Error! Please try again", Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dialog.dismiss();
                                    Toast.makeText(CheckoutActivity.this, "Error! Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the dialog is closed here; the user stays on checkout and can tap
                        // order again.
                        dialog.dismiss();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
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

    private void showPaymentDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Select Payment Method");
        // The list always opens with the first item checked; tapping an item closes the dialog and
        // stores its index as mode at once.
        builder.setSingleChoiceItems(methods, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mode = which;
                switch (which) {
                    case 0:
                        payment.setText("Payment Method:\nOnline Payment");
                        break;
                    case 1:
                        // The label shows COD, while sendMail sends the full name from methods[1].
                        payment.setText("Payment Method:\nCOD");
                        break;
                }
            }
        });
        builder.create().show();

    }

    private void initialiseAddress() throws JSONException {

        // With no cached address, AddressActivity opens straight away, and the address view keeps
        // its layout text until the result comes back.
        if (PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this).getUserAddressDTOs().isEmpty())
            startActivityForResult(new Intent(this, AddressActivity.class), 101);
        else {

            // Only the first cached address is shown, which AddressActivity keeps as the only
            // entry after a save; an absent key such as country_name throws to the caller.
            JSONObject object = PreferenceHelper.getPrefernceHelperInstace()
                    .getUserDetail(this).getUserAddressDTOs().get(0);

            StringBuilder builder = new StringBuilder();

            builder.append(object.getString("street")).append("\n")
                    .append(object.getString("city")).append("\n")
                    .append(object.getString("country_name")).append("\n")
                    .append(object.getString("postcode"));

            address.setText(builder.toString());

        }

    }

    private void initialiseAmounts() throws JSONException {

        // The data extra must be a JSON object with grand_total, sub_total, tax_amount,
        // discount_total and shipping_total; an absent key throws before the remaining views are
        // set.
        JSONObject object = new JSONObject(getIntent().getStringExtra("data"));

        amount = object.getString("grand_total");
        amt = object.getDouble("grand_total");

        ((TextView) findViewById(R.id.total)).setText(getString(R.string.rupee,
                String.format("%.2f", object.getDouble("grand_total"))));
        ((TextView) findViewById(R.id.sub_total)).setText(getString(R.string.rupee,
                String.format("%.2f", object.getDouble("sub_total"))));
        ((TextView) findViewById(R.id.tax)).setText(getString(R.string.rupee,
                String.format("%.2f", object.getDouble("tax_amount"))));
        ((TextView) findViewById(R.id.discount)).setText("-" + getString(R.string.rupee,
                String.format("%.2f", object.getDouble("discount_total"))));
        ((TextView) findViewById(R.id.shipping)).setText(getString(R.string.rupee,
                String.format("%.2f", object.getDouble("shipping_total"))));
        ((TextView) findViewById(R.id.gift)).setText(getString(R.string.rupee,
                "0.00"));
        ((TextView) findViewById(R.id.wallet)).setText("-" + getString(R.string.rupee,
                "0.00"));
        ((TextView) findViewById(R.id.tot_order)).setText(getString(R.string.rupee,
                String.format("%.2f", object.getDouble("grand_total"))));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful save redraws the address; a cancelled AddressActivity leaves the
        // address text unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK)
            try {
                initialiseAddress();
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    private void order() {

        if (Connectivity.isConnected(this)) {

            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Placing Your Order...");
            dialog.show();

            JSONObject params = new JSONObject();

            User user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this);

            try {

                params.put("customer_id", user.getUserid());
                // These ids are the ones AddressActivity stores from its save response.
                params.put("billing_address_id", user.getBillingId());
                params.put("shipping_address_id", user.getShippingId());
                params.put("credits_amount", wallet);

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                        NetworkConstants.URL_PLACE_ORDER_COD, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    // On success, the cart count is zeroed, the email request is
                                    // queued, and checkout is replaced by the home screen; any
                                    // other status leaves the user here to retry.
                                    if (response.getString("status").equals("1")) {

                                        PreferenceHelper.getPrefernceHelperInstace().setCartNumbers(CheckoutActivity.this, 0);

                                        Toast.makeText(CheckoutActivity.this,
                                                "Your Order has placed successfully", Toast.LENGTH_SHORT)
                                                .show();

                                        sendMail();

                                        startActivity(new Intent(CheckoutActivity.this, ECartHomeActivity.class));

                                        finish();

                                    } else
                                        Toast.makeText(CheckoutActivity.this, "Error! Please try again", Toast.LENGTH_SHORT)
                                                .show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dialog.dismiss();
                                    Toast.makeText(CheckoutActivity.this, "Error! Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(CheckoutActivity.this, "Error! Please try again", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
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

    public void startPayment(String refId) {

        Checkout checkout = new Checkout();
        // The checkout gets the launcher icon twice: as a resource id here, and as a Base64 JPEG
        // string at quality 100 in the image option below.
        checkout.setImage(R.mipmap.ic_launcher);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String encodedLogo = Base64.encodeToString(b, Base64.DEFAULT);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Sample Shop");
            options.put("description", "Reference No.: " + refId);
            // orderId and amount were set by getOrderId just before this call, so amount is
            // already in paise.
            options.put("order_id", orderId);
            options.put("image", encodedLogo);
            options.put("currency", "INR");
            options.put("amount", amount);

            // The checkout reports back through onPaymentSuccess or onPaymentError on this
            // activity.
            checkout.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        // Payment is taken first, and then the order is placed with the same request as cash on
        // delivery.
        order();
    }

    @Override
    public void onPaymentError(int i, String s) {
        // Leaves mode and orderId as they are; tapping order again requests a new order id.
        Toast.makeText(this, "Error while receiving payment!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the order details to the email endpoint with no progress dialog and ignores both the
     * response and any error; when offline, nothing is sent.
     */
    private void sendMail() {

        if (Connectivity.isConnected(this)) {

            JSONObject params = new JSONObject();

            User user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this);

            try {

                params.put("type", "order");
                params.put("firstname", user.getUserfname());
                params.put("lastname", user.getUserlname());
                params.put("mobile", user.getUsermobile());
                params.put("email", user.getUseremail());
                params.put("amount", amt);
                // order_id is added only for online payment, the path that runs getOrderId.
                params.put("method", methods[mode]);
                if (mode == 0)
                    params.put("order_id", orderId);

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                        NetworkConstants.URL_EMAIL, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {}
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                });
                // Zero retries means each call queues a single email request.
                request.setRetryPolicy(new DefaultRetryPolicy(50000, 0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(request);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
