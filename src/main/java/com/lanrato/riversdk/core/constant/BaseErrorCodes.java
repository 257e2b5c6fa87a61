package com.lanrato.riversdk.core.constant;

/**
 * Error codes the SDK itself reports, shared by every region; region classes add their own.
 */
public class BaseErrorCodes {

    /** The app's package name does not match the one configured for the game. */
    public static final int PACKAGE_NAME_ERROR = -900001;

    /** The signature check failed. */
    public static final int SIGNATURE_ERROR = -900002;

    /** Google Play services are missing on the device. */
    public static final int GMS_MISSING = -900003;
}
