/*
 * Empty enum that the server and local mixer state callbacks both report.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum MIXER_STATE {
}
