/*
 * State 102, set after a refresh returns status 0; a scan-code request here calls
 * task.reportNoAuthor().
 */
package com.baidu.wear.wallet;

class PayProcessState extends WalletState {

    public PayProcessState(WalletTask task) {
        super(task);
        this.stateCode = 102;
    }

    @Override
    protected void processScanCode() {
        task.reportNoAuthor();
    }

    @Override
    protected boolean canProcess() {
        return true;
    }

}
