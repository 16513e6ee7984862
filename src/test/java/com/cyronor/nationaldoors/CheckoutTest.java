/*
 * Robolectric tests for checkout. Each test starts StandIn, signs in, and puts two of product 201
 * in the server cart, with the local cart count set to match. openCheckout taps the cart item on
 * Home and builds CheckoutActivity from the intent Home started. assertOrderPlaced checks both
 * local state and StandIn.state() after an order. The tests cover cash on delivery, online payment
 * with one failed confirmation before a second one goes through, and checkout with no address.
 */
package com.cyronor.nationaldoors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyronor.nationaldoors.model.entities.User;
import com.cyronor.nationaldoors.util.PreferenceHelper;
import com.cyronor.nationaldoors.view.activities.AddressActivity;
import com.cyronor.nationaldoors.view.activities.CheckoutActivity;
import com.cyronor.nationaldoors.view.activities.ECartHomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private User user;

    @Before
    public void fillCart() throws Exception {
        StandIn.start();
        user = StandIn.signIn(RuntimeEnvironment.getApplication());
        // Posts straight to the cart endpoint, so the cart is filled without going through the UI;
        // the local count of 2 matches the quantity.
        StandIn.post("Cart/cart_addproduct_simple_api.php", new JSONObject().put("customer_id", user.getUserid())
                .put("product_id", 201).put("quantity", 2).put("size_id", 0));
        PreferenceHelper.getPrefernceHelperInstace().setCartNumbers(RuntimeEnvironment.getApplication(), 2);
    }

    /**
     * Adds an address on the server, then copies the returned default ids and first address into
     * the stored user so CheckoutActivity finds them.
     */
    private void addAddress() throws Exception {
        JSONObject data = StandIn.post("User/customer_add_address_api.php", new JSONObject().put("customer_id", user.getUserid())
                .put("customer_street", "4 MG Road").put("customer_city", "Pune").put("customer_postcode", "411001")
                .put("customer_country_id", "IN").put("customer_default_billing_address", "1")
                .put("customer_default_addressbook", "1")).getJSONObject("customerData");
        user.setBillingId(data.getString("default_billing"));
        user.setShippingId(data.getString("default_shipping"));
        user.getUserAddressDTOs().add(data.getJSONArray("customerAddress").getJSONObject(0));
        PreferenceHelper.getPrefernceHelperInstace().setUserDetail(RuntimeEnvironment.getApplication(), user);
    }

    /** Taps the cart item on Home and opens the checkout it starts. */
    private CheckoutActivity openCheckout() throws Exception {
        final ECartHomeActivity home = Robolectric.setupActivity(ECartHomeActivity.class);
        // Tapping the cart item finishes Home and starts checkout; that intent is reused so its
        // extras reach CheckoutActivity.
        shadowOf(home).clickMenuItem(R.id.action_cart);
        StandIn.waitUntil(home::isFinishing);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
    }

    private void assertOrderPlaced(final CheckoutActivity checkout, String method) throws Exception {
        // A placed order finishes checkout and shows the success toast. It also zeroes the local
        // count, records an order for this customer and empties the server cart.
        StandIn.waitUntil(checkout::isFinishing);
        assertEquals("Your Order has placed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PreferenceHelper.getPrefernceHelperInstace().getCartNumbers(checkout));
        JSONObject state = StandIn.state();
        assertTrue(state.getJSONArray("orders").toString().contains("\"customer_id\":\"" + user.getUserid() + "\""));
        assertEquals(0, state.getJSONObject("carts").getJSONArray(user.getUserid()).length());
        // The mail may be recorded after checkout finishes, so it is polled for and not checked
        // once.
        StandIn.waitUntil(() -> StandIn.state().getJSONArray("mails").toString().contains(method));
        assertEquals(ECartHomeActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cashOnDeliveryPlacesTheOrder() throws Exception {
        addAddress();
        CheckoutActivity checkout = openCheckout();
        // Two of product 201 give a ₹ 1700.00 subtotal and a ₹ 2106.00 total.
        assertEquals("₹ 1700.00", ((TextView) checkout.findViewById(R.id.sub_total)).getText().toString());
        assertEquals("₹ 2106.00", ((TextView) checkout.findViewById(R.id.total)).getText().toString());
        assertEquals("4 MG Road\nPune\nIndia\n411001", ((TextView) checkout.findViewById(R.id.address)).getText().toString());
        checkout.findViewById(R.id.payment).performClick();
        // Item 1 of the payment dialog is cash on delivery, and the payment label then reads COD.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Payment Method:\nCOD", ((TextView) checkout.findViewById(R.id.payment)).getText().toString());
        checkout.findViewById(R.id.order_btn).performClick();
        assertOrderPlaced(checkout, "\"method\":\"Cash On Delivery\"");
    }

    @Test
    public void onlinePaymentOpensRazorpayThenPlacesTheOrder() throws Exception {
        addAddress();
        CheckoutActivity checkout = openCheckout();
        // No payment method is chosen, so ordering takes the online path: a payment record is made
        // and the payment activity is started.
        checkout.findViewById(R.id.order_btn).performClick();
        StandIn.waitUntil(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        // The amount is the ₹ 2106.00 total times 100, giving 210600.
        assertTrue(StandIn.state().getJSONArray("payments").toString().contains("\"amount\":210600"));
        Intent razorpay = shadowOf(checkout).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", razorpay.getComponent().getClassName());
        // Pulls from the payment records the order_id of the one made for this customer, to match
        // it later in the mail.
        String orderId = StandIn.state().getJSONArray("payments").toString().replaceAll(".*\"order_id\":\"(order_stand_in_\\d+)\",\"ref_id\":\"[^\"]*\",\"customer_id\":\"" + user.getUserid() + "\".*", "$1");
        // The first success callback fails while the server is unreachable and only toasts an
        // error. The second one, once the server is back, places the order, so a failed
        // confirmation can be repeated.
        StandIn.unreachable(true);
        checkout.onPaymentSuccess("pay_test");
        StandIn.waitUntil(() -> "Error! Please try again".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.unreachable(false);
        checkout.onPaymentSuccess("pay_test");
        assertOrderPlaced(checkout, "\"order_id\":\"" + orderId + "\"");
    }

    @Test
    public void withoutAddressAsksForOneAndWontOrder() throws Exception {
        // With no stored address, checkout at once starts AddressActivity for a result and refuses
        // to order.
        CheckoutActivity checkout = openCheckout();
        Intent request = shadowOf(checkout).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), request.getComponent().getClassName());
        checkout.findViewById(R.id.order_btn).performClick();
        assertEquals("Please add delivery address first", ShadowToast.getTextOfLatestToast());

        addAddress();
        // Once an address is stored, a RESULT_OK result makes checkout show it.
        shadowOf(checkout).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("4 MG Road\nPune\nIndia\n411001", ((TextView) checkout.findViewById(R.id.address)).getText().toString());
        // Back from checkout starts ECartHomeActivity.
        checkout.onBackPressed();
        assertEquals(ECartHomeActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
    }
}
