/*
 * Result codes for callbacks; the example passes CRVIDEOSDK_NOERR for a successful entry.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum CRVIDEOSDK_ERR_DEF {
    CRVIDEOSDK_NOERR,
    CRVIDEOSDK_PARAM_ERR,      //参数错误,如不存在的队列
    CRVIDEOSDK_STATE_ERR,      //当前状态不允许该操作,如没有排队时停止排队
    CRVIDEOSDK_QUE_NOUSER      //队列中没有用户可分配
}
