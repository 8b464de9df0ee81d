/*
 * An enum with no constants; no value of it can exist.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum RECORD_STATE {
}
