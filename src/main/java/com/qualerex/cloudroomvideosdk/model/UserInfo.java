/*
 * A user ID with the queue it belongs to; defaults 0 and null.
 */
package com.qualerex.cloudroomvideosdk.model;

public class UserInfo {
    public int queID = 0;
    public String usrID = null;
}
