/*
 * Global SDK error codes added to BaseErrorCodes; each value is the negative of the number in its
 * name.
 */
package com.lanrato.riversdk.global;

import com.lanrato.riversdk.core.constant.BaseErrorCodes;

public class GlobalErrorCodes extends BaseErrorCodes {

    public static int ERROR_900101 = -900101;

    public static int ERROR_900111 = -900111;

    public static int ERROR_900200 = -900200;
}
