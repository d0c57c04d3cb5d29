/*
 * Sends gateway connect requests on its own thread until the owning client is logged in to the
 * gateway or stops receiving. Between tries it waits on the callback monitor, so a successful
 * reply can wake it early.
 */
package cc.talletro.ihome.wan.socket;

import cc.talletro.ihome.wan.NetSDK;

final class AutoLoginThread extends Thread {

    private ClientSocketThread owner;

    private final long interval;

    private final long cycleLimit;

    AutoLoginThread(ClientSocketThread owner, String name, long interval, long cycleLimit) {
        super(name);
        this.owner = owner;
        this.interval = interval;
        this.cycleLimit = cycleLimit;
    }

    @Override
    public final void run() {
        long waitLimit = 0;
        try {
            do {
                // This flag is cleared while retrying so that autoLogin starts no second thread.
                // The finally block sets it back even if the wait is interrupted.
                owner.isCertifiedGW = false;
                NetSDK.sendConnectGwMsg(owner.appID, owner.appType, owner.gwID, owner.gwPwd);
                long sleepTime = waitLimit + interval;
                owner.sysPrintln("autoLogin--sleepTime=" + sleepTime);
                synchronized (owner.callback) {
                    owner.callback.wait(sleepTime);
                }
                // The wait grows by interval each round and wraps once it passes cycleLimit. With
                // 30000 and 180500 the waits run 30000, 60000 … 180000; then 210000 leaves 29500.
                waitLimit = sleepTime % cycleLimit;
            } while (owner.rcvFlag && !owner.isConnectedGW);
        } catch (Exception e) {
            // NOTE exception ignored
        } finally {
            owner.isCertifiedGW = true;
        }
    }

}
