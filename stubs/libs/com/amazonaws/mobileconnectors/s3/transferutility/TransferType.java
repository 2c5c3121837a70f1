// Stand-in for the AWS Mobile SDK for Android: not served by Maven Central; only the members this app calls.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferType { UPLOAD, DOWNLOAD, ANY }
