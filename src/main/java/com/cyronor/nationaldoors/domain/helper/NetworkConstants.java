/*
 * Collects the server endpoints the app calls, nearly all built from one base host. That host
 * comes from a system property with a fixed default, and the endpoint strings join it with fixed
 * script paths. Interface fields are implicitly public, static and final, so each constant here is
 * shared read-only state that any class can use.
 */
package com.cyronor.nationaldoors.domain.helper;

public interface NetworkConstants {

    /**
     * Read once when the interface is initialised; setting the property after that point does not
     * change this value or any URL built from it. Without the property, the default host is used.
     */
    public static final String DEV_URL = System.getProperty("nationaldoors.dev_url", "https://www.shop-backend.example");
    public static final boolean DEBUGABLE = true;

    public static final String URL_BASE = DEV_URL + "/ndoor/API_V01/";
    //----- User constants---------
    static final String URL_LOGIN = URL_BASE + "User/customer_login_api.php";
    /**
     * Written out in full rather than built from URL_BASE, so setting the dev_url property leaves
     * this address on the default host.
     */
    static final String URL_GET_SLIDER = "https://www.shop-backend.example/ndoor/API_V01/Slider/get_slide_image.php";

    static final String URL_EMAIL = URL_BASE + "mailer.php";

    /**
     * Both media bases end in a slash, so a relative image path can be appended directly.
     */
    static final String URL_BASE_PRODUCT_IMAGE = DEV_URL + "/ndoor/media/catalog/product/";
    static final String URL_BASE_CATEGORY_IMAGE = DEV_URL + "/ndoor/media/catalog/category/";
    static final String URL_ADD_TO_CART = URL_BASE + "Cart/cart_addproduct_config_api.php";
    static final String URL_ADD_TO_CART_SIMPLE = URL_BASE + "Cart/cart_addproduct_simple_api.php";

    static final String URL_REMOVE_TO_CART = URL_BASE + "Cart/cart_remove_product_api.php";
    static final String URL_REMOVEALL_TO_CART = URL_BASE + "Cart/cart_removeall_products_api.php";
    static final String URL_GET_ALL_PRODUCT_CART = URL_BASE + "Cart/cart_getall_products_api.php";
    static final String URL_UPDATE_CART = URL_BASE + "Cart/cart_update_product_config_api.php";
    static final String URL_UPDATE_CART_SIMPLE = URL_BASE + "Cart/cart_update_product_simple_api.php";

    static final String URL_GET_PRODUCT = URL_BASE + "Product/product_api.php";
    static final String URL_ADD_WISHLIST = URL_BASE + "Wishlist/wishlist_add_api.php";
    static final String URL_NEWS_LETTER = URL_BASE + "User/customer_newslettersubscribe_api.php";
    static final String URL_GET_WISHLIST = URL_BASE + "Wishlist/wishlist_get_api.php";
    static final String URL_REMOVE_WISHLIST = URL_BASE + "Wishlist/wishlist_remove_api.php";
    static final String URL_REMOVEALL_WISHLIST = URL_BASE + "Wishlist/wishlist_removeall_api.php";
    static final String URL_SIGNUP = URL_BASE + "User/customer_registration_api.php";
    static final String URL_GET_PRODUCT_DETAILS_CONFIG = URL_BASE + "Product/product_details_config_api.php";
    static final String URL_GET_PRODUCT_DETAILS_SIMPLE = URL_BASE + "Product/product_details_simple_api.php";
    static final String URL_SEARCH_PRODUCT = URL_BASE + "Product/search_product_api.php";
    static final String URL_FORGOTPASSWORD = URL_BASE + "User/customer_forgetpass_api.php";
    /**
     * With the default host this becomes ".../ndoor/API_V01/Product/category_api.php", the
     * endpoint ProductCategoryLoaderTask posts to.
     */
    static final String URL_CATEGORY = URL_BASE + "Product/category_api.php";
    static final String URL_UPDATEPASSWORD = URL_BASE;
    static final String URL_UPDATEUSER = URL_BASE;
    static final String URL_GET_COUNTRY = URL_BASE + "Utill/get_countries_api.php";
    static final String URL_GET_STATE = URL_BASE + "Utill/get_states_api.php";
    static final String URL_ADD_USER_ADDRESS = URL_BASE + "User/customer_add_address_api.php";
    static final String URL_UPDATE_USER_ADDRESS = URL_BASE + "User/customer_update_address_api.php";
    static final String URL_DELETE_USER_ADDRESS = URL_BASE + "User/customer_address_delete_api.php";

    static final String URL_PLACE_ORDER_COD = URL_BASE + "Order/customer_create_order.php";

    static final String URL_ONLINE_PAYMENT = URL_BASE + "Order/razorpay-php/payment_api.php";


    static final String URL_GET_MYORDER = URL_BASE + "Order/customer_order_list_api.php";

    static final String URL_CANCEL_MYORDER = URL_BASE + "Order/customer_order_cancel_api.php";
    static final String URL_GET_MYORDER_ITEMS = URL_BASE + "Order/customer_order_items_api.php";

    //--------extra constants------------
    public static final int GET_ALL_PRODUCT_BY_CATEGORY = 0;
    public static final int GET_ALL_PRODUCT = 1;
    public static final int GET_SHOPPING_LIST = 9;

}
