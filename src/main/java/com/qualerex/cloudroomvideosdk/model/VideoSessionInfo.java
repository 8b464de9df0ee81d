/*
 * Holds the peer of one video session, null until it is set.
 */
package com.qualerex.cloudroomvideosdk.model;

public class VideoSessionInfo {
    public String peerID = null;  //会话对方
}
