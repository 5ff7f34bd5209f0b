/*
 * The callback given to the SDK's exit call, with one case for the game to handle.
 */
package com.syverio.client.api.callback;

public interface ExitCallBack {

    /**
     * The channel has no exit screen of its own, so the game shows its own.
     */
    void onNoChannelExitScreen();
}
