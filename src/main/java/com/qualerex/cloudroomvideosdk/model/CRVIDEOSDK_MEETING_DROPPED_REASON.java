/*
 * Empty enum, the reason argument of the meetingDropped overload.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum CRVIDEOSDK_MEETING_DROPPED_REASON {
}
