/*
 * Timer task that sets timedOut on the shared XkAdSystemShower, which AdConfigCallback checks so
 * that a config load arriving later does not show the ad.
 */
package com.gardelia.tools;

import java.util.TimerTask;

public final class AdTimeoutTask extends TimerTask {
    public final XkAdSystemShower.AdShowCallback callback;
    public final XkAdSystemShower shower;

    public AdTimeoutTask(XkAdSystemShower shower, XkAdSystemShower.AdShowCallback callback) {
        this.shower = shower;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.shower.timedOut = true;
        // 仅检查回调非空
        this.callback.getClass();
    }
}
