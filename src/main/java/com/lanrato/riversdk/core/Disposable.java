/*
 * Contract for objects that release a registration or resource through dispose.
 */
package com.lanrato.riversdk.core;

/**
 * 一次性的
 */
public interface Disposable {
    void dispose();
}
