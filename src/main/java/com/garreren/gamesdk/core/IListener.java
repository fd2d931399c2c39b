/*
 * Declares one callback that takes no arguments and returns nothing, a bare notification.
 */
package com.garreren.gamesdk.core;

public interface IListener {
    void Callback();
}
