/*
 * Constant-free enum, used as the old and new status in audioStatusChanged.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum ASTATUS {
}
