/*
 * Handles two broadcasts. A set-language request is checked against the locale and language-key
 * resource arrays and the lang_preferences store, and a worker thread then sends the code to CATS
 * and broadcasts the outcome together with the caller's package. A matching-language query either
 * replies at once, or starts a loop that sends English and then the device-locale code to CATS
 * every 60 seconds. The loop's exit depends on the static machine-language state, which this class
 * reads and writes only through its synchronized static accessors, so some other caller must set
 * it back to DEFAULT to end the loop.
 */
package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.resources.LangCodeResult;

public class SetLanguageReceiver extends BroadcastReceiver {

    /**
     * Concatenated with no separator, so the tag reads "settings2SetLanguageReceiver".
     */
    private static final String TAG = "settings2"
            + SetLanguageReceiver.class.getSimpleName();

    private static final String SET_LANGUAGE =
            "jp.co.velralio.advop.settings2.SET_LANGUAGE";
    private static final String INTENT_SET_LANG_RESULT =
            "jp.co.velralio.advop.settings2.SET_LANGUAGE_RESULT";
    private static final String ACTION_MATCHING_LANGUAGE_ASK =
            "jp.co.velralio.advop.legacy.MATCHING_LANGUAGE_ASK";

    /**
     * LANG is read from the request, PACKAGE is read from the request and copied into the result
     * broadcast, and RESULT carries the value returned by sendCATSSetLang.
     */
    private static final String KEY_LANG = "LANG";
    private static final String KEY_PACKAGE = "PACKAGE";
    private static final String KEY_RESULT = "RESULT";

    /**
     * Negative codes appear both as the ordered-broadcast result code and in the RESULT extra; -1
     * covers both an unusable language and a CATS I/O failure.
     */
    private static final int RESULT_CATS_FAILURE = -1;
    private static final int RESULT_CTL_FAILURE = -2;
    // CATSに送る英語の言語コード
    public static final int LANG_CODE_ENGLISH = 3;

    // マシン言語初期値設定処理用のStateフラグ
    private static machineLangState mMachineLangState = machineLangState.DEFAULT;

    /**
     * Only DEFAULT ends the resend loop started for MATCHING_LANGUAGE_ASK; the loop itself sets
     * WAIT_CATS_1ST_RES on every pass.
     */
    enum machineLangState {
        DEFAULT,
        WAIT_CATS_1ST_RES,
        WAIT_CATS_2ND_RES
    }

    /**
     * 0 is what this class reports on success, while 1 is the value a CATS response must carry to
     * count as success.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_CATS_SUCCESS = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive():" + intent.getAction());

        if (SET_LANGUAGE.equals(intent.getAction())) {
            String lang = intent.getStringExtra(KEY_LANG);
            // A return of -1 means the language string has no known code.
            int langCode = UtilLang.getGWCodeByLangCode(lang);

            SharedPreferences pref =
                    context.getSharedPreferences(
                            "lang_preferences",
                            Context.MODE_PRIVATE);
            // The two arrays are read as parallel by index: if lang equals locale[2], then
            // keylist[2] must exist in lang_preferences for the request to pass.
            String[] keylist =
                    context.getResources().getStringArray(R.array.langkey);
            String[] locale =
                    context.getResources().getStringArray(R.array.locale);

            // Starts true and turns false only for an unknown code or a missing key, so a language
            // absent from the locale array still passes this check.
            boolean successLang = true;
            if (langCode != -1) {
                for (int i = 0; i < locale.length; i++) {
                    if (locale[i].equals(lang)) {
                        if (pref.contains(keylist[i])) {
                            setResultCode(RESULT_SUCCESS);
                            successLang = true;
                            break;
                        } else {
                            successLang = false;
                            break;
                        }
                    }
                }
            } else {
                successLang = false;
            }

            // 言語コードが見つからない場合はエラーを返す
            if (!successLang) {
                Log.e(TAG, "Can't found lang code");
                // Returning here means no worker thread starts and no RESULT broadcast is sent;
                // the caller sees only this result code.
                setResultCode(RESULT_CATS_FAILURE);
                return;
            }

            // Stays null when the extra is absent, and is passed on unchanged into the result
            // broadcast.
            String packageName = null;
            if (intent.hasExtra(KEY_PACKAGE)) {
                packageName = intent.getStringExtra(KEY_PACKAGE);
            }
            // The result code set above reflects only the local check; the CATS outcome arrives
            // later in the SET_LANGUAGE_RESULT broadcast, since the blocking call runs off the
            // receiver's thread.
            Log.i(TAG, "SetLangRunnable() langCode: " + langCode
                    + " packageName: " + packageName);

            // 別スレッドをたてて、セットランゲージ処理を実行
            (new Thread(new SetLangRunnable(context, langCode, packageName)))
                    .start();

        }
        else if (ACTION_MATCHING_LANGUAGE_ASK.equals(intent.getAction())) {
            // 端末を出荷後一回でもuninstallを実行したかどうかの判定値を取得
            // (0なら出荷状態の端末という事になる)
            int uninstall = PreferenceManager.getDefaultSharedPreferences(
                    context).getInt("uninstall", 0);
            // uninstallを実行したかどうかで処理を分岐
            // Uninstall=False(出荷状態)の場合は何もせずLegacyに応答を返す
            if (uninstall != 1) {
                // 一応ダブル確認としてStateをDEFAULTにしておく
                setMachineLangState(machineLangState.DEFAULT);
                // Sent for any stored value other than 1, including the default 0 when the
                // preference was never written.
                Intent actionIntent = new Intent();
                actionIntent.setAction("jp.co.velralio.advop.legacy.MATCHING_LANGUAGE_RES");
                context.sendBroadcast(actionIntent);
                Log.i(TAG, "LUI was not uninstall");
            } else {
                // マシン言語の初期値を設定するための処理をSTART

                // 一度でもuninstallした端末の場合は、マシン言語の初期値を設定する。
                // Stateが「DEFAULT」に戻るまで、60秒おきに設定を繰り返す
                new Thread(new Runnable() {
                    // Each pass sends English (code 3), sets WAIT_CATS_1ST_RES, sends the locale
                    // code and sleeps 60 s. Since the state is forced to WAIT_CATS_1ST_RES on
                    // every pass, the loop ends only if another caller sets DEFAULT after that
                    // point and before the while check.
                    @Override
                    public void run() {

                        // CATSにマシン言語初期化コマンドを送信し、60秒待つ処理を繰り返す
                        do {
                            // CATSに英語をセット
                            sendCATSSetLang(LANG_CODE_ENGLISH);

                            // マシン言語初期値設定用ステータスを「１回目(1st)」にセット
                            setMachineLangState(machineLangState.WAIT_CATS_1ST_RES);
                            // The state is set between the English send and the locale send, so a
                            // DEFAULT written during the English send is overwritten.
                            Log.i(TAG, "setMachineLangState to 1ST");

                            // マシンロケールをcatsにセット(下準備)
                            int langCode = UtilLang.getGWCodeByLangCode(Locale
                                    .getDefault().toString());
                            // Locale.getDefault().toString() gives forms like "ja_JP"; when no
                            // code matches, 0 is sent instead of -1.
                            if (langCode == -1) {
                                // 言語コード不明の場合はコード0を送信する
                                langCode = 0;
                            }

                            // CATSに言語コードを送信(ロケール言語セットコマンド送信)
                            sendCATSSetLang(langCode);

                            // 言語切り替えコマンドが処理されるまで60秒待つ
                            try {
                                // An interruption is only logged, and control still goes on to the
                                // state check.
                                Thread.sleep(60 * 1000);
                            } catch (InterruptedException e) {
                                Log.e(TAG, "error wait()");
                                e.printStackTrace();
                            }

                            // 本処理中にStateが「DEFAULT」になったら
                            // 本処理を抜ける
                        } while (getMachineLangState() != machineLangState.DEFAULT);
                        Log.i(TAG, "Set Machine Lang Finish");
                    }
                }).start();
                // マシン言語の初期値を設定するための処理をEND
            }

        }
    }

    /**
     * CATSへ言語設定要求を送る処理
     * @param langCode 設定する言語コード
     * @return 成功時は0、CTLでの失敗時は-2、CATSとの通信失敗時は-1
     */
    private int sendCATSSetLang(int langCode) {
        // Creates a new CatsClient on each call and blocks on setLangCode. It returns 0 when the
        // response result is 1, -2 for any other response result, and -1 when an IOException is
        // thrown.
        int ret = RESULT_SUCCESS;
        CatsClient client = new CatsClient();
        Log.i(TAG, "set setlang to ctl." + langCode);
        try {
            LangCodeResult response = client.setLangCode(langCode);
            if (response.getResult() != RESULT_CATS_SUCCESS) {
                Log.e(TAG, "failed to setsetlang in ctl. : "
                        + response.toString());
                ret = RESULT_CTL_FAILURE;
            }
        } catch (IOException e) {
            Log.e(TAG, "failed to set setlang.");
            ret = RESULT_CATS_FAILURE;
        }
        return ret;
    }

    /**
     * システムからの言語切替え用スレッド用クラス
     */
    class SetLangRunnable implements Runnable {
        /**
         * The constructor captures these values so that run can use them off the receiver's
         * thread.
         */
        private Context mContext;
        private int mLangCode;
        private String mPackageName;

        public SetLangRunnable(Context context, int langCode,
                String packageName) {
            mContext = context;
            mLangCode = langCode;
            mPackageName = packageName;
        }

        @Override
        public void run() {
            // CATSにロケール言語セットコマンドを送信
            int ret = sendCATSSetLang(mLangCode);

            // システムに対してセットランゲージの結果を送る
            Intent resultIntent = new Intent(INTENT_SET_LANG_RESULT);
            // The PACKAGE extra may be null when the request carried no package.
            resultIntent.putExtra(KEY_RESULT, ret);
            resultIntent.putExtra(KEY_PACKAGE, mPackageName);
            mContext.sendBroadcast(resultIntent);
        }
    }

    /*
     * マシン言語切替え処理用状態ステート変数を取得する
     */
    public static synchronized machineLangState getMachineLangState() {
        // Synchronized on the class, so the loop thread sees writes made from other threads.
        return mMachineLangState;
    }

    /*
     * マシン言語切替え処理用状態ステート変数を変更する
     */
    public static synchronized void setMachineLangState(
            machineLangState state) {
        // Any caller setting DEFAULT here ends a running resend loop at its next check.
        mMachineLangState = state;
    }
}
