/*
 * Stand-in for the device controller's client library: the controller's system parameters,
 * as they arrive in extra RESOURCE_OBJECT.
 */
package jp.co.velralio.advop.cats.resources;

import java.io.Serializable;

public class Sysparam implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String mPnpModel;

    public Sysparam(String pnpModel) {
        mPnpModel = pnpModel;
    }

    public String getPnpModel() {
        return mPnpModel;
    }
}
