/*
 * Stand-in for the device controller's client library: the controller's language information,
 * built from the HashMap that arrives in extra RESOURCE_OBJECT: "langcode" (the machine
 * language's code), "select_lang2" and "available_lang" (lists of language codes).
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

public class CheetahLangInfo {
    private final HashMap<String, Object> mMap;

    public CheetahLangInfo(HashMap<String, Object> map) {
        mMap = map;
    }

    public int getLangcode() {
        Object code = mMap.get("langcode");
        return code == null ? 0 : Integer.parseInt(String.valueOf(code).trim());
    }

    public SelectLangArray getSelectLang2() {
        return new SelectLangArray(mMap.get("select_lang2"));
    }

    public SelectLangArray getAvailableLang() {
        return new SelectLangArray(mMap.get("available_lang"));
    }
}
