/*
 * Stand-in for the device controller's client library: one language of a language list.
 */
package jp.co.velralio.advop.cats.resources;

public class SelectLang {
    private final int mL;

    public SelectLang(int l) {
        mL = l;
    }

    public int getL() {
        return mL;
    }
}
