/*
 * Creates one LangTimeOutManager when the application is constructed and hands it out through
 * getLangTimeOutManager, so every caller that reaches it through the application object shares the
 * same instance.
 */
package jp.co.velralio.advop.settings2;

import android.app.Application;
import android.util.Log;

public final class Settings2Application extends Application {
    private final static String TAG = "Settings2:Application";
    private LangTimeOutManager mLangTimeOutManager;

    public Settings2Application () {
        super();
        mLangTimeOutManager = new LangTimeOutManager();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
    }

    public LangTimeOutManager getLangTimeOutManager() {
        return mLangTimeOutManager;
    }
}
