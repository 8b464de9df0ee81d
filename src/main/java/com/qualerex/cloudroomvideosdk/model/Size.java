/*
 * Plain width and height pair, both zero until a caller sets them.
 */
package com.qualerex.cloudroomvideosdk.model;

public class Size {
    public int width = 0;
    public int height = 0;
}
