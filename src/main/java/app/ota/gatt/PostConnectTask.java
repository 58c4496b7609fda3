/*
 * Starts the DFU service through its singleton host with a fresh DfuRequest when run. A
 * DfuException is only printed, so the poster gets no failure signal.
 */
package app.ota.gatt;

import app.ota.error.DfuException;
import app.ota.request.DfuRequest;
import app.ota.service.DfuServiceHost;

public final
class PostConnectTask implements Runnable{

    public final
    OtaSession state;

    public
    PostConnectTask(OtaSession state) {
        this.state = state;
    }

    @Override
    public final
    void run() {
        try{
            DfuServiceHost.getInstance()
                          .start(new DfuRequest());
        }catch(DfuException e){
            e.printStackTrace();
        }                 // 交接给 DFU
    }
}
