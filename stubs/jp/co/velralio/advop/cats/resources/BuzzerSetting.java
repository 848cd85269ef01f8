/*
 * Stand-in for the device controller's client library: the reply of the buzzer calls.
 */
package jp.co.velralio.advop.cats.resources;

public class BuzzerSetting {
    private final int mValue;

    public BuzzerSetting(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
