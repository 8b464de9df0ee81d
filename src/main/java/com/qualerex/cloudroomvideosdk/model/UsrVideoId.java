/*
 * Identifies one video of one user by user ID and video ID. Equality and hashing use both fields
 * and accept a null user ID, so instances work as map or set keys. toString joins the two with a
 * dot, e.g. user "bob" with video 0 gives "bob.0".
 */
package com.qualerex.cloudroomvideosdk.model;

import java.util.Objects;

/**
 * 用户的一路视频: 用户ID和摄像头ID
 */
public class UsrVideoId {
    public String userId = null;
    public short videoID = -1;

    public UsrVideoId(String userId, short videoID) {
        this.userId = userId;
        this.videoID = videoID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UsrVideoId)) {
            return false;
        }
        UsrVideoId other = (UsrVideoId) o;
        return videoID == other.videoID && Objects.equals(userId, other.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, videoID);
    }

    @Override
    public String toString() {
        return userId + "." + videoID;
    }
}
