package com.landarel.client.util;

/**
 * Ends the program once its windows are closed (see Config.getExitPerformer).
 */
public interface IExitPerformer {
    void exit();
}
