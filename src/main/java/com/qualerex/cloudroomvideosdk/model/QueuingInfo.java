/*
 * Queue position record; with its defaults (queID 0) nothing is queued.
 */
package com.qualerex.cloudroomvideosdk.model;

public class QueuingInfo {
    public int queID = 0;         //0表示没有排队
    public int position = 0;      //排队位置,从1开始
}
