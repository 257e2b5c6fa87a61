/*
 * Names four message keys; the three _MSG values drop the underscore, so match the string, not the
 * constant name.
 */
package com.lanrato.riversdk.core.social;

public class MessageKeys {
    public MessageKeys() {
    }

    public static final String ARGUMENT_MSG = "ARGUMENTMSG";
    public static final String WARNING_MSG = "WARNINGMSG";
    public static final String TEMPLATE_MSG = "TEMPLATEMSG";
    public static final String RESOURCE_URL = "RESOURCE_URL";

}
