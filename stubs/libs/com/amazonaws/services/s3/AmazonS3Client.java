// Stand-in for the AWS Mobile SDK for Android: not served by Maven Central; only the members this app calls.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client {
    private final CognitoCachingCredentialsProvider credentialsProvider;
    private String endpoint;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider, Region region) {
        this.credentialsProvider = credentialsProvider;
        // The system property "s3.endpoint" points the stand-in at another S3-compatible server (tests: stubs/server).
        this.endpoint = System.getProperty("s3.endpoint", "https://s3." + region.getName() + ".amazonaws.com");
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint.contains("://") ? endpoint : "https://" + endpoint;
    }

    /** Path-style address of an object. */
    public String getResourceUrl(String bucket, String key) {
        return endpoint + "/" + bucket + "/" + key;
    }
}
