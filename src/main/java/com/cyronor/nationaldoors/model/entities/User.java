/*
 * Holds a customer's profile fields as plain strings, filled through setters and read back through
 * getters. PreferenceHelper copies the id, first and last name, email, mobile, billing and
 * shipping ids and the address objects to and from one stored JSON string, and rebuilds a User
 * from it. The address list is created with the object and handed out by reference, so callers add
 * addresses to it directly rather than through a setter.
 */
package com.cyronor.nationaldoors.model.entities;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-up customer as the backend's customerData describes it, with the addresses it holds.
 */
public class User {
    /**
     * Every value, dates and statuses included, is kept as a string exactly as given; none is
     * parsed or checked here.
     */
    private String userid, userfname, usermname, userlname, useremail, usermobile, userpass;
    private String userdob, usersex, userimage, deviceid, group_id, newsletter_status, reg_date, user_status;
    private String billingId, shippingId;
    /**
     * Never null: it starts empty, and getUserAddressDTOs returns this same list, so getUserDetail
     * fills it by adding to what the getter returns.
     */
    private List<JSONObject> userAddressDTOs = new ArrayList<>();

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserfname() {
        return userfname;
    }

    public void setUserfname(String userfname) {
        this.userfname = userfname;
    }

    public void setUsermname(String usermname) {
        this.usermname = usermname;
    }

    public String getUserlname() {
        return userlname;
    }

    public void setUserlname(String userlname) {
        this.userlname = userlname;
    }

    public String getUseremail() {
        return useremail;
    }

    public void setUseremail(String useremail) {
        this.useremail = useremail;
    }

    public String getUsermobile() {
        return usermobile;
    }

    public void setUsermobile(String usermobile) {
        this.usermobile = usermobile;
    }

    public void setUserpass(String userpass) {
        this.userpass = userpass;
    }

    public void setUserdob(String userdob) {
        this.userdob = userdob;
    }

    public void setUsersex(String usersex) {
        this.usersex = usersex;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setNewsletter_status(String newsletter_status) {
        this.newsletter_status = newsletter_status;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public String getBillingId() {
        return billingId;
    }

    public void setBillingId(String billingId) {
        this.billingId = billingId;
    }

    public String getShippingId() {
        return shippingId;
    }

    public void setShippingId(String shippingId) {
        this.shippingId = shippingId;
    }

    /**
     * Returns the live list rather than a copy, so a caller's additions change this user;
     * setUserDetail wraps the list in a JSONArray when saving.
     */
    public List<JSONObject> getUserAddressDTOs() {
        return userAddressDTOs;
    }
}
