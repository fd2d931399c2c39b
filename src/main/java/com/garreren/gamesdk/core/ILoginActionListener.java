/*
 * Declares one callback that receives a boolean status flag and a string value.
 */
package com.garreren.gamesdk.core;

public interface ILoginActionListener {
    void Callback(boolean status, String card);
}
