/*
 * Stand-in for the device controller's client library: a list of languages.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.ArrayList;
import java.util.List;

public class SelectLangArray {
    private final List<SelectLang> mArray = new ArrayList<SelectLang>();

    /** @param codes the language codes, as numbers or strings; null gives an empty list */
    public SelectLangArray(Object codes) {
        if (codes instanceof Iterable) {
            for (Object code : (Iterable<?>) codes) {
                mArray.add(new SelectLang(Integer.parseInt(String.valueOf(code).trim())));
            }
        }
    }

    public List<SelectLang> getArray() {
        return mArray;
    }
}
