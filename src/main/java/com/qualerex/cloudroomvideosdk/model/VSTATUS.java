/*
 * Three video states; listeners receive a change as an old, new pair.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum VSTATUS {
    VCLOSE,
    VOPEN,
    VOPENING
}
