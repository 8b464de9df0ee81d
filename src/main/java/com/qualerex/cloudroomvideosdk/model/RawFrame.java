/*
 * Plain holder for one image frame; defaults describe an unknown, empty 0x0 frame.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * 一帧图像: 格式、数据、宽高和时间戳
 */
public class RawFrame {
    public VIDEO_FORMAT fmt = VIDEO_FORMAT.VFMT_UNKNOW;
    public byte[] dat = null;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public long frameTime = 0;
}
