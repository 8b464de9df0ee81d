/*
 * An enum declared without constants, so it has no values yet.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum VIDEO_WALL_MODE {
}
