/*
 * Empty enum, passed with the media ID to notifyMediaStop.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum MEDIA_STOP_REASON {
}
