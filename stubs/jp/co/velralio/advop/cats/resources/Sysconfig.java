/*
 * Stand-in for the device controller's client library: the controller's system configuration,
 * as it arrives in extra RESOURCE_OBJECT.
 */
package jp.co.velralio.advop.cats.resources;

import java.io.Serializable;

public class Sysconfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int mMachineType;

    public Sysconfig(int machineType) {
        mMachineType = machineType;
    }

    public int getMachineType() {
        return mMachineType;
    }
}
