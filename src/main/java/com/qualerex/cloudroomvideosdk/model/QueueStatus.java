/*
 * Snapshot of one queue's waiting and serving counts, keyed by queID.
 */
package com.qualerex.cloudroomvideosdk.model;

public class QueueStatus {
    public int queID = 0;
    public int waitingNum = 0;    //排队人数
    public int agentNum = 0;      //服务的坐席数
}
