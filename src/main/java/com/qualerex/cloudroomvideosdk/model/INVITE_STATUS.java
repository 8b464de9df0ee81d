/*
 * Empty enum, reported with an invite ID in notifyCallMorePartyStatus.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum INVITE_STATUS {
}
