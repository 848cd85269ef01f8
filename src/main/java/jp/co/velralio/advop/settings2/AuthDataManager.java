/*
 * Keeps device authentication values in one process-wide object: certificate state, certificate
 * setting, ticket, machine destination and machine serial. The int fields start at NO_SET (-1) and
 * the serial starts at null. hasAllAuthData returns true only once every one of them differs from
 * those markers.
 */
package jp.co.velralio.advop.settings2;

public final class AuthDataManager {


    private static final String TAG = "Settings2:"
            + AuthDataManager.class.getSimpleName();

    private static final AuthDataManager mInstance = new AuthDataManager();
    /**
     * Sentinel for an unset int value; storing -1 through a setter makes hasAllAuthData return
     * false again.
     */
    private static int NO_SET = -1;
    private int cerState = NO_SET;
    private int cerSetting = NO_SET;
    private int ticket = NO_SET;
    private int machineDest = NO_SET;
    private String machineSerial = null;

    /**
     * 外部から生成できないようにPrivateに設定
     */
    private AuthDataManager() {

    }

    /**
     * Returns the holder's instance, which is created once when the nested holder class is first
     * initialized.
     */
    public static AuthDataManager getInstance() {
        return AuthDataManagerHolder.instance;
    }

    public int getCerStateSys() {
        return cerState;
    }

    public int getTicketSys() {
        return ticket;
    }

    /**
     * Certificate state and ticket are always stored together by this one call.
     */
    public void setCerStateSys(int cerState, int ticket) {
        this.cerState = cerState;
        this.ticket = ticket;
    }

    public int getCerSettingSys() {
        return cerSetting;
    }

    public void setCerSettingSys(int cerSetting) {
        this.cerSetting = cerSetting;
    }

    public int getMachineDest() {
        return machineDest;
    }

    public void setMachineDest(int machineDest) {
        this.machineDest = machineDest;
    }

    public String getMachineSerial() {
        return machineSerial;
    }

    public void setMachineSerial(String machineSerial) {
        this.machineSerial = machineSerial;
    }

    public boolean hasAllAuthData() {
        if(cerState != NO_SET
                && cerSetting != NO_SET
                && ticket != NO_SET
                && machineDest != NO_SET
                && machineSerial != null) {
            return true;
        }
        return false;
    }

    private static class AuthDataManagerHolder {
        private static final AuthDataManager instance = new AuthDataManager();
    }
}
