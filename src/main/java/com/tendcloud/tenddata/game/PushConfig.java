/*
 * Fixed push settings: the meta-data key for the app id, and the SDK identity.
 */
package com.tendcloud.tenddata.game;

final class PushConfig {
    /** The application meta-data key that holds the push app id. */
    static final String appIdKey = PushConstants.APP_ID_KEY;

    static final SdkIdentity sdkIdentity = SdkIdentity.TALKINGDATA_PUSH;

    private PushConfig() {
    }

    /** Names the push SDK by vendor and version. */
    enum SdkIdentity {
        TALKINGDATA_PUSH(PushConstants.VENDOR_NAME, PushConstants.SDK_VERSION);

        private final String vendor;
        private final String version;

        SdkIdentity(String vendor, String version) {
            this.vendor = vendor;
            this.version = version;
        }

        /**
         * Joins vendor and version with a hyphen: vendor "v" and version "2.0" give "v-2.0".
         */
        String getValue() {
            return vendor + "-" + version;
        }
    }
}
