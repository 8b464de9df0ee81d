/*
 * Empty enum naming the page in notifySwitchToPage, alongside a board ID.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum MAIN_PAGE {
}
