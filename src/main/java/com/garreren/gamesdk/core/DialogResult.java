/*
 * Holds two integer codes telling an accepted dialog (0) from a canceled one (1).
 */
package com.garreren.gamesdk.core;

public class DialogResult {
    public static int RESULT_OK = 0;
    public static int RESULT_CANCELED = 1;
}
