/*
 * Concrete subclass adding no members, so it behaves exactly as LoginManager.
 */
package com.lanrato.riversdk.core;

public class DefaultLoginManager extends LoginManager {

}
