/*
 * A RawFrame subtype that adds no fields or behaviour of its own.
 */
package com.qualerex.cloudroomvideosdk.model;

public class VideoFrame extends RawFrame {
}
