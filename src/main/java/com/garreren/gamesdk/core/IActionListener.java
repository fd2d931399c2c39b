/*
 * Declares one callback that receives an integer status code and a message string.
 */
package com.garreren.gamesdk.core;

public interface IActionListener {
    void Callback(int status, String message);
}
