/*
 * Class with no fields; lists of it arrive in getNetDiskFileListRslt.
 */
package com.qualerex.cloudroomvideosdk.model;

public class FileInfo {
}
