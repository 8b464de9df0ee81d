/*
 * One screen mark. Equality and hashing use only markID, so two marks with the same ID match
 * whatever their points or type. A mark with a null markID equals only itself and hashes to 0.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * 一条屏幕标注; 同一标注由markID识别
 */
public class ScreenMarkData {
    public String markID = null;
    public String userID = null;
    public int type = 0;
    public byte[] mousePosSeq = null;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScreenMarkData) || markID == null) {
            return false;
        }
        return markID.equals(((ScreenMarkData) o).markID);
    }

    @Override
    public int hashCode() {
        return markID == null ? 0 : markID.hashCode();
    }
}
