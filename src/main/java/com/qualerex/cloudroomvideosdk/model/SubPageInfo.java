/*
 * An empty public class: no fields, no methods, only the default constructor.
 */
package com.qualerex.cloudroomvideosdk.model;

public class SubPageInfo {
}
