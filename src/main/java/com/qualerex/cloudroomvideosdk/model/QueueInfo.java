/*
 * Pairs a queue's numeric ID with its name; defaults are 0 and null.
 */
package com.qualerex.cloudroomvideosdk.model;

public class QueueInfo {
    public int queID = 0;
    public String name = null;
}
