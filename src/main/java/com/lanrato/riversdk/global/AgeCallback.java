/*
 * Callback with one method per outcome of a required-age check.
 */
package com.lanrato.riversdk.global;

public interface AgeCallback {
    void satifyRequiredAge();

    void underRequiredAge();
}
