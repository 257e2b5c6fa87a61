package com.lanrato.riversdk.core.config;

/**
 * The game's SDK configuration. ConfigDataLoader reads every public static field into the
 * config map under the field's name (getConfigDataMap().getStringData("PRODUCTID") ...).
 * These are the values of the sample game; a game replaces them with the ones its backend
 * issued.
 */
public class SDKConfig {

    /** Game id on the SDK backend; sent as gameId/gid and part of every sign. */
    public static final String PRODUCTID = "1001";

    /** Game code on the SDK backend; also names the local FAQ folder. */
    public static final String GAMECODE = "sample";

    /** Signing secret shared with the backend; its first 16 characters are the AES key. */
    public static final String SECRETKEY = "saqxxc3soqjrv3bjj5jte7pfjbglnw61";

    /** Platform code that picks the SDK implementation; "global" is the global SDK. */
    public static final String PTCODE = "global";

    /** "1" for the normal purchase flow, "2" for the asynchronous Google Play flow. */
    public static final String PURCHASE_MODE = "1";

    /** "1" for username/password accounts, "2" for the default (guest and platform) login. */
    public static final String USER_MODE = "1";

    /** SDK locale id; empty follows the device language. */
    public static final String LANGUAGE = "";

    /**
     * Like every field here, this is read by its name, so renaming it changes its config key.
     * These compile-time constants are inlined into classes that use them directly, and those
     * classes need recompiling after a value changes.
     */
    public static final String FACEBOOK_APP_ID = "1234567890";

    /** Base64 RSA public key that Google Play purchases are verified with. */
    public static final String GOOGLE_API_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA7Bxc7DYZLcsDOoL/gPB7tWwFSQh8oRP9/TDSjxuW96pfxO/8oGUV1esqWPglp+k/tOP7Wj3JITIj78FXfkl/TLvYY9POBvGHUBSmmc9127SEWvCRHw1B+JndcaBgNMLsutaMXyAuLu1+QdrDe4yNx82wIMzezz8vswo5TTkoga+ArV5PihrUFGS1le4JwjkWDSh0wIKZ5cMfezNw1N7dgeXy32veQzdL2JTHIVRJX5DP+cuky2gQ7BvnHKl5Wu1Pkd5WJ2L+T/NIueQzKpRfBCe0HVvD2VCaumtD4XqrtB7SWQ7yK4T8cvCZ1gqC0WrL4oPwtTpG9+8CJOiVetiUfwIDAQAB";

    public static final String ONESTORE_APPID = "OA00000001";

    public static final String ONESTORE_API_KEY = "sample-onestore-key";

    public static final String APPFLYER_KEY = "sampleAppsFlyerKey";
}
