/*
 * State 100: accepts refreshes, and a scan-code request starts the scan through task.startTask().
 */
package com.baidu.wear.wallet;

class PayStartState extends WalletState {

    public PayStartState(WalletTask task) {
        super(task);
        this.stateCode = 100;
    }

    @Override
    protected void processScanCode() {
        task.startTask();
    }

    @Override
    protected boolean canProcess() {
        return true;
    }

}
