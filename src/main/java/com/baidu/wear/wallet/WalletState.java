/*
 * Base of the wallet states: each keeps its task and a numeric stateCode, subclasses decide
 * through canProcess whether a refresh is forwarded, and sendRefreshRequest turns the refresh
 * status into the next state.
 */
package com.baidu.wear.wallet;

abstract class WalletState {
    WalletTask task;
    protected int stateCode;

    public WalletState(WalletTask task) {
        this.task = task;
    }

    protected void sendRefreshRequest(String paytype, String cardNo, String payCode) {
        task.refreshScanCode(paytype, cardNo, payCode, new WalletTask.StatusCallback() {
            @Override
            public void onStatusChanged(int status) {
                switch (status) {
                    case 0:
                        // Pay-result polling starts before the switch to the process state.
                        task.handleExit(true);
                        task.changeState(task.getPayProcessState());
                        break;
                    case 65231:
                    case 65232:
                    case 65233:
                        task.changeState(task.getRetryState());
                        break;
                    case 5003:
                        task.changeState(task.getLoginErrorState());
                        break;
                    // -65535 returns to the idle state, and any status not listed here goes to the
                    // error state.
                    case -65535:
                        task.changeState(task.getIdleState());
                        break;
                    default:
                        task.changeState(task.getErrorState());
                        break;
                }
            }
        });
    }

    protected abstract void processScanCode();

    protected abstract boolean canProcess();

    protected int getStateCode() {
        return stateCode;
    }
}
