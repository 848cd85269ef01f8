/*
 * Stand-in for the device controller's client library: the reply of setLangCode.
 */
package jp.co.velralio.advop.cats.resources;

public class LangCodeResult {
    public static final int RESULT_OK = 1;
    private final int mResult;

    public LangCodeResult(int result) {
        mResult = result;
    }

    public int getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return "LangCodeResult[result=" + mResult + "]";
    }
}
