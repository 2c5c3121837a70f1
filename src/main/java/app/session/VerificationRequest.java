/*
 * Immutable value carrying device, app and session-count details, turned into a key-value map by
 * toMap. platform, sdkVersion and sdkVersionNumber are fixed inside the constructor rather than
 * passed in, so every instance carries the same three values for them. equals, hashCode and
 * toString all cover the same twelve fields, which keeps equal instances hashing equally.
 */
package app.session;

import java.util.Map;

import collections.MapBuilder;
import config.Environment;
import kotlin.jvm.internal.Intrinsics;
import tuples.KeyValue;

public final class VerificationRequest {
    public final String buildIdentifier;
    public final String deviceId;
    public final String osVersion;
    public final String platform;
    public final String deviceType;
    public final String deviceModel;
    public final String appVersionName;
    public final String sdkVersion;
    public final String sdkVersionNumber;
    public final int sessionCount;
    public final int recordedVideoCount;
    public final Environment environment;

    public VerificationRequest(String buildIdentifier, String deviceId, String osVersion, String deviceType, String deviceModel, String appVersionName, int sessionCount, int recordedVideoCount, Environment environment) {
        // Only the six string parameters and environment can fail these checks; the three checks
        // on string literals always pass. Rejecting nulls matters because hashCode calls hashCode
        // on every reference field without guarding.
        Intrinsics.checkNotNullParameter(buildIdentifier, "buildIdentifier");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(osVersion, "osVersion");
        Intrinsics.checkNotNullParameter("android", "platform");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(deviceModel, "deviceModel");
        Intrinsics.checkNotNullParameter(appVersionName, "appVersionName");
        Intrinsics.checkNotNullParameter("3.6.20", "sdkVersion");
        Intrinsics.checkNotNullParameter("587", "sdkVersionNumber");
        Intrinsics.checkNotNullParameter(environment, "environment");
        this.buildIdentifier = buildIdentifier;
        this.deviceId = deviceId;
        this.osVersion = osVersion;
        // These three values are constants, so two instances can differ only in the remaining nine
        // fields.
        this.platform = "android";
        this.deviceType = deviceType;
        this.deviceModel = deviceModel;
        this.appVersionName = appVersionName;
        this.sdkVersion = "3.6.20";
        this.sdkVersionNumber = "587";
        this.sessionCount = sessionCount;
        this.recordedVideoCount = recordedVideoCount;
        this.environment = environment;
    }

    public final Map toMap() {
        // Several keys differ from the field names: deviceModel goes under deviceModelName,
        // appVersionName under appVersion, sessionCount under sessionsRecordedOnDevice and
        // recordedVideoCount under videosRecordedOnDevice. environment is stored as its toString
        // text rather than as the object.
        return MapBuilder.mapOf(KeyValue.of("buildIdentifier", this.buildIdentifier), KeyValue.of("deviceId", this.deviceId), KeyValue.of("osVersion", this.osVersion), KeyValue.of("platform", this.platform), KeyValue.of("deviceType", this.deviceType), KeyValue.of("deviceModelName", this.deviceModel), KeyValue.of("appVersion", this.appVersionName), KeyValue.of("sdkVersion", this.sdkVersion), KeyValue.of("sdkVersionNumber", this.sdkVersionNumber), KeyValue.of("sessionsRecordedOnDevice", this.sessionCount), KeyValue.of("videosRecordedOnDevice", this.recordedVideoCount), KeyValue.of("environment", this.environment.toString()));
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof VerificationRequest)) {
            return false;
        } else {
            VerificationRequest that = (VerificationRequest)other;
            // Fields are checked one by one and the first mismatch returns false;
            // Intrinsics.areEqual compares the strings by equals.
            if (!Intrinsics.areEqual(this.buildIdentifier, that.buildIdentifier)) {
                return false;
            } else if (!Intrinsics.areEqual(this.deviceId, that.deviceId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.osVersion, that.osVersion)) {
                return false;
            } else if (!Intrinsics.areEqual(this.platform, that.platform)) {
                return false;
            } else if (!Intrinsics.areEqual(this.deviceType, that.deviceType)) {
                return false;
            } else if (!Intrinsics.areEqual(this.deviceModel, that.deviceModel)) {
                return false;
            } else if (!Intrinsics.areEqual(this.appVersionName, that.appVersionName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.sdkVersion, that.sdkVersion)) {
                return false;
            } else if (!Intrinsics.areEqual(this.sdkVersionNumber, that.sdkVersionNumber)) {
                return false;
            } else if (this.sessionCount != that.sessionCount) {
                return false;
            } else if (this.recordedVideoCount != that.recordedVideoCount) {
                return false;
            } else {
                // environment is compared by reference; hashCode uses environment.hashCode(),
                // which agrees for the same reference.
                return this.environment == that.environment;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Each step multiplies the running result by 31 and adds the next field's hash, in the
        // same field order as equals; int overflow simply wraps.
        int result = this.buildIdentifier.hashCode();
        result = result * 31 + this.deviceId.hashCode();
        result = result * 31 + this.osVersion.hashCode();
        result = result * 31 + this.platform.hashCode();
        result = result * 31 + this.deviceType.hashCode();
        result = result * 31 + this.deviceModel.hashCode();
        result = result * 31 + this.appVersionName.hashCode();
        result = result * 31 + this.sdkVersion.hashCode();
        result = result * 31 + this.sdkVersionNumber.hashCode();
        // Integer.hashCode returns the int itself, so a sessionCount of 5 adds 5 at this step.
        result = result * 31 + Integer.hashCode(this.sessionCount);
        result = result * 31 + Integer.hashCode(this.recordedVideoCount);
        result = result * 31 + this.environment.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // Prints the fields under their own names, unlike the renamed keys of toMap.
        return "VerificationRequest(buildIdentifier=" + this.buildIdentifier + ", deviceId=" + this.deviceId + ", osVersion=" + this.osVersion + ", platform=" + this.platform + ", deviceType=" + this.deviceType + ", deviceModel=" + this.deviceModel + ", appVersionName=" + this.appVersionName + ", sdkVersion=" + this.sdkVersion + ", sdkVersionNumber=" + this.sdkVersionNumber + ", sessionCount=" + this.sessionCount + ", recordedVideoCount=" + this.recordedVideoCount + ", environment=" + this.environment + ")";
    }
}
