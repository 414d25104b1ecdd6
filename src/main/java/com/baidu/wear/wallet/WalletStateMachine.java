/*
 * Holds the current WalletState and forwards to it: refreshes only when canProcess approves,
 * scan-code requests always. switchState rejects null and returns the replaced state, or the
 * current one when switching to itself.
 */
package com.baidu.wear.wallet;

class WalletStateMachine {

    private WalletState currentState;

    public WalletStateMachine(WalletState initState) {
        currentState = initState;
    }

    public WalletState switchState(WalletState later) {
        if (later == null) {
            throw new NullPointerException();
        }

        WalletState previous = null;
        if (later == currentState) {
            previous = currentState;
        } else {
            previous = currentState;
            currentState = later;
        }

        return previous;
    }

    public WalletState getState() {
        return currentState;
    }

    public void requestRefresh(String paytype, String cadrNo, String payCode) {
        if (getState().canProcess()) {
            // getState() is read again here, so if canProcess changed the current state, the new
            // state sends the request.
            getState().sendRefreshRequest(paytype, cadrNo, payCode);
        }
    }

    public void processState() {
        getState().processScanCode();
    }
}
