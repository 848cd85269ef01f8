/*
 * Collects this app's settings as rows for one report request, then uploads the report in chunks,
 * coordinating with other packages through broadcasts. A request intent with exec_req "0" starts a
 * round. An ordered GET_SMC_ASK broadcast gathers the package names to wait for, this package adds
 * itself, a 30-second timer starts, and writeSmcData inserts rows into the settings provider; some
 * rows are inserted later by asynchronous broadcast answers at reserved order numbers. Each
 * package reports back with GET_SMC_COMPLETE; once all have reported, or the timer fires,
 * sendSmcData reads every row for the request id, adds "No Response" for silent packages, clears
 * the table and sends the first chunk of up to 100 lines. Later requests with exec_req "1" send
 * the next chunks, and any other exec_req value, or none, cancels the round. Every shared field is
 * read and written under the lock on the service object, which the intent handler, the timer task
 * and each worker thread take.
 */
package jp.co.velralio.advop.settings2.pref;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.flairclient.event.Response;
import jp.co.velralio.advop.settings2.FunctionInfo;
import jp.co.velralio.advop.settings2.R;
import jp.co.velralio.advop.settings2.Settings2OpenHelper;
import jp.co.velralio.advop.settings2.Settings2Provider;
import jp.co.velralio.advop.settings2.Util;
import jp.co.velralio.advop.settings2.UtilLang;

/**
 * Used only through started intents, since onBind returns null; one report round is active at a
 * time and a new start request replaces the previous one.
 */
public class SmcReportService extends Service {
    private static final String TAG = "settings2:SmcServ";

    /**
     * Sent as an ordered broadcast whose result extras start with an empty list under
     * KEY_PACKAGE_NAME_LIST; the list read back after the ordered chain decides which packages
     * this round waits for.
     */
    public static final String ACTION_GET_SMC_ASK =
            "jp.co.velralio.advop.settings2.GET_SMC_ASK";
    /**
     * Handled in onStartCommand to mark the named package as done; this service sends it for
     * itself from sendGetSmcComplete once all of its own rows are written.
     */
    public static final String ACTION_GET_SMC_COMPLETE =
            "jp.co.velralio.advop.settings2.GET_SMC_COMPLETE";

    /**
     * Extra keys shared by the ask and complete intents; KEY_SMC_ID carries the long request id
     * that ties a completion to the round that asked for it.
     */
    public static final String KEY_SMC_ID = "SMC_ID";
    public static final String KEY_SMC_TYPE = "SMC_TYPE";
    public static final String KEY_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String KEY_PACKAGE_NAME_LIST = "PACKAGE_NAME_LIST";

    /**
     * A package header line is built by getBody from the package name and these two separators;
     * PACKAGE_INCOMPLETE follows the header of any package that had not reported when the report
     * was assembled.
     */
    private static final String PACKAGE_SEPARATOR1 =
            "*****************************";
    private static final String PACKAGE_SEPARATOR2 = "*************";
    private static final String PACKAGE_INCOMPLETE = "No Response";

    /**
     * getBody joins three fields with commas and turns any comma inside a field into an
     * underscore, so each report line always splits back into exactly three fields.
     */
    private static final String FIELD_DELIMITER = ",";
    private static final String PRINT_FIELD_DELIMITER = "_";
    /**
     * MAX_FIELD_LENGTH is a byte budget as counted by getSubStringByte; MAX_SEND_SIZE is the
     * number of report lines per sendSmcReport call.
     */
    private static final int MAX_FIELD_LENGTH = 32;
    private static final int MAX_SEND_SIZE = 100;
    private static final String INDENT = "  ";

    /**
     * Ordered broadcast whose result extras are expected to carry the three eMMC strings under the
     * keys below; the final receiver in writeSmcData reads them.
     */
    private static final String INTENT_ACTION_GET_EMMC_ERASED_BLOCK_COUNT =
            "jp.co.velralio.advop.monitorservice.GET_EMMC_ERASED_BLOCK_COUNT";
    private static final String INTENT_EXTRA_KEY_EMMC_MINIMUM = "MINIMUM";
    private static final String INTENT_EXTRA_KEY_EMMC_MAXIMUM = "MAXIMUM";
    private static final String INTENT_EXTRA_KEY_EMMC_AVERAGE = "AVERAGE";

    /**
     * 30 000 ms from the arrival of the package list until the report is sent with whatever rows
     * exist, even if packages are still silent.
     */
    private static final long TIMEOUT = 30 * 1000;

    /**
     * Compared with the first entry of the "result" array in server-setting answers; only
     * RESULT_NG is tested, and any other value takes the returned item value.
     */
    private static final int RESULT_OK = 1;
    private static final int RESULT_NG = 0;

    /**
     * The service itself is the one monitor behind every synchronized block here, so the intent
     * handler, timer task, broadcast receivers and worker threads never touch the fields below at
     * the same time.
     */
    private Context mContext = this;
    /**
     * Non-null only while the round waits for packages; whichever path nulls it first (the timeout
     * task or the last completion) is the one that calls sendSmcData(true), so the report starts
     * once.
     */
    private Timer mTimer;
    /**
     * Current round id, taken from System.currentTimeMillis(); 0 means no round. It is also the
     * smc_id value of every row written for the round.
     */
    private long mSmcId;
    private String mSmcType;
    /**
     * Null until the ask result arrives and again after clearState; asynchronous receivers treat
     * null as "round ended" and drop their answers.
     */
    private ArrayList<SmcPackage> mPackageList;
    /**
     * Every reported package name in arrival order, duplicates included; kept so that names
     * reported before mPackageList exists are matched when a later completion arrives.
     */
    private ArrayList<String> mPackageCompleteList;
    /**
     * Report lines built when sending starts; mSendItemIndex is the index of the next line to send
     * and carries over between chunk requests.
     */
    private ArrayList<String> mBody;
    private int mSendItemIndex;
    /**
     * mOrderNumber is the next order_number for a row written in sequence. mWaitingOrderNumberList
     * holds numbers reserved for rows whose values come back asynchronously; the completion
     * broadcast goes out only when that set is empty.
     */
    private int mOrderNumber;
    private TreeSet<Integer> mWaitingOrderNumberList =
            new TreeSet<Integer>();

    /**
     * One expected package in a round: its name and whether its GET_SMC_COMPLETE has been seen.
     */
    private class SmcPackage {
        public String name = "";
        public boolean isCompleted = false;

        SmcPackage(String name) {
            this.name = name;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Ends any round: resetting the id makes late completions and ask results fail their id
     * checks, nulling the package list makes pending receivers drop their answers, and cancelling
     * the timer stops a pending timeout send. Order numbering is reset by writeSmcData instead.
     */
    private void clearState() {
        Log.d(TAG, "clearState()");
        mSmcId = 0;
        mSmcType = null;
        mPackageList = null;
        mPackageCompleteList = null;
        mBody = null;
        mSendItemIndex = 0;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Handles a report request or a package completion under the shared lock, and always returns
     * START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        super.onStartCommand(intent, flags, startId);

        synchronized(mContext) {
            String action = intent.getAction();
            // smc_type picks which item set writeSmcData writes ("0" or "1"); exec_req picks the
            // step: "0" starts a round, "1" sends the next chunk, anything else, including a
            // missing extra, cancels.
            if ("jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.SmcChReportReq".equals(action)) {
                String smcType = intent.getStringExtra("smc_type");
                String execReq = intent.getStringExtra("exec_req");
                Log.d(TAG, "smcType=" + smcType + " execReq=" + execReq);
                if ("0".equals(execReq)) {
                    // Drops any previous round, including its timer, before the new id is
                    // assigned.
                    clearState();
                    // Created before the ask broadcast so completions that arrive while the
                    // package list is still unknown can be recorded and replayed later.
                    mPackageCompleteList = new ArrayList<String>();
                    Intent requestIntent = new Intent(ACTION_GET_SMC_ASK);
                    mSmcId = System.currentTimeMillis();
                    // Captured copy of the id so the ask result can tell whether this round is
                    // still the current one when it finally runs.
                    final long requestSmcId = mSmcId;
                    requestIntent.putExtra(KEY_SMC_ID, mSmcId);
                    mSmcType = smcType;
                    requestIntent.putExtra(KEY_SMC_TYPE, mSmcType);
                    ArrayList<String> packageNameList = new ArrayList<String>();
                    // Initial result extras for the ordered broadcast; receivers in the chain see
                    // and can replace this bundle, and the final receiver reads the outcome.
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList(KEY_PACKAGE_NAME_LIST, packageNameList);

                    // The anonymous receiver is the final result receiver, run after every other
                    // receiver in the ordered chain; remaining arguments are no permission, the
                    // default handler, initial code 0, no initial data, and the bundle above.
                    sendOrderedBroadcast(requestIntent,
                            null,
                            new BroadcastReceiver(){
                                @Override
                                public void onReceive(Context context, Intent intent){
                                    // Handling moves to a new thread that takes the shared lock,
                                    // keeping provider writes and list building off the receiver
                                    // callback.
                                    Thread th = new Thread(){
                                        public void run(){
                                            synchronized(mContext) {
                                                // mSmcId is 0 after clearState, or another id after
                                                // a new request, so a package list arriving after a
                                                // cancel or a newer request is ignored.
                                                if (mSmcId != requestSmcId) {
                                                    return;
                                                }
                                                // getResultExtras(true) yields an empty bundle when
                                                // none was set, so a chain that supplied nothing
                                                // reaches the null-list branch below and the round
                                                // never gets a package list.
                                                Bundle resultExtras = getResultExtras(true);
                                                ArrayList<String> packageNameList = resultExtras.getStringArrayList(
                                                        KEY_PACKAGE_NAME_LIST);
                                                if (packageNameList != null) {
                                                    mPackageList = new ArrayList<SmcPackage>();
                                                    for (String packageName : packageNameList) {
                                                        // Null names are logged and skipped rather than
                                                        // entered, because completion matching calls equals
                                                        // on each stored name.
                                                        if (packageName == null) {
                                                            Log.e(TAG, KEY_PACKAGE_NAME_LIST
                                                                    + " includes null");
                                                        } else {
                                                            SmcPackage smcPackage =
                                                                    new SmcPackage(packageName);
                                                            mPackageList.add(smcPackage);
                                                        }
                                                    }
                                                    // This package is always added last, since it also
                                                    // writes rows and reports its own completion; if a
                                                    // receiver already listed it, both entries match the
                                                    // same name and are marked together.
                                                    SmcPackage smcPackage = new SmcPackage(
                                                            getPackageName());
                                                    mPackageList.add(smcPackage);

                                                    // Started before the rows are written, so the
                                                    // timeout also covers this package's own
                                                    // asynchronous answers. The task sends only if
                                                    // mTimer is still set, meaning neither the
                                                    // all-complete path nor clearState got there first.
                                                    mTimer = new Timer();
                                                    mTimer.schedule(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            synchronized(mContext) {
                                                                if (mTimer != null) {
                                                                    mTimer = null;
                                                                    sendSmcData(true);
                                                                }
                                                            }
                                                        }
                                                    }, TIMEOUT);

                                                    // Writes this package's rows on another thread; that
                                                    // thread waits for the lock held here and runs once
                                                    // this block ends.
                                                    getSmcData(mSmcType);
                                                } else {
                                                    Log.e(TAG, KEY_PACKAGE_NAME_LIST + " is null");
                                                }
                                            }
                                        }
                                    };
                                    th.start();
                                }
                            },
                            null,
                            0,
                            null,
                            bundle);
                } else if ("1".equals(execReq)) {
                    // Sends the next chunk of an already built report; does nothing when mBody is
                    // null, for example before any report has started or after a cancel.
                    sendSmcData(false);
                } else {
                    clearState();
                }
            } else if (ACTION_GET_SMC_COMPLETE.equals(action)) {
                // Completions for an earlier or unknown request carry a different id and are
                // dropped, as are all while no request is active. A missing id reads as -1.
                if (mSmcId == 0 || mSmcId != intent.getLongExtra(KEY_SMC_ID, -1)) {
                    return START_NOT_STICKY;
                }
                // The name is kept even when mPackageList is still null; it is then matched only
                // when some later completion triggers the replay below.
                String packageName = intent.getStringExtra(KEY_PACKAGE_NAME);
                mPackageCompleteList.add(packageName);
                if (mPackageList != null) {
                    boolean isAllCompleted = true;
                    // Marks every package whose name has been reported.
                    for (String compPackage : mPackageCompleteList) {
                        // Replays every stored name against every package, so a name reported
                        // before the list existed is caught now. Example: A and B are listed, A
                        // reported early, then this package reports; A and this package get
                        // marked, B stays open.
                        for (int i = 0; i < mPackageList.size(); i++) {
                            SmcPackage smcPackage = mPackageList.get(i);
                            if (smcPackage.name.equals(compPackage)) {
                                if (!smcPackage.isCompleted) {
                                    smcPackage.isCompleted = true;
                                    mPackageList.set(i, smcPackage);
                                    Log.d(TAG, ACTION_GET_SMC_COMPLETE
                                            + " package=" + smcPackage.name);
                                }
                            }
                        }
                    }
                    // isAllCompleted stays true only if no package is left unmarked after the
                    // replay.
                    for (SmcPackage smcPackage : mPackageList) {
                        if (!smcPackage.isCompleted) {
                            isAllCompleted = false;
                        }
                    }
                    if (isAllCompleted) {
                        // The null check ensures only one send: if the timeout task already took
                        // the timer, a late final completion sends nothing.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                            sendSmcData(true);
                        }
                    }
                } else {
                    Log.i(TAG, "mPackageList is null");
                }
            }

            return START_NOT_STICKY;
        }
    }

    /**
     * Writes the rows on its own thread under the lock, then signals completion; the signal goes
     * out here only if no asynchronous answers are still outstanding, otherwise the last receiver
     * sends it.
     */
    private void getSmcData(final String smcType) {
        Thread th = new Thread() {
            public void run() {
                synchronized(mContext) {
                    Log.d(TAG, "getSmcData() run()");

                    // Skipped when the round was cancelled between scheduling and running.
                    if (mPackageList != null) {
                        writeSmcData(smcType);
                        sendGetSmcComplete();
                    }
                }
            }
        };
        th.start();
    }

    /**
     * Inserts this package's rows for the current round: header rows have empty default and value,
     * and item rows are indented under them. Which sections appear depends on smcType ("0" or "1")
     * and on device features. The port-forwarding header is written for any smcType when that
     * function is on.
     */
    private void writeSmcData(String smcType) {
        ContentValues values = new ContentValues();
        // Numbering restarts at 0 and the waiting set is emptied for each round; rows are later
        // sorted by these numbers within the package.
        mOrderNumber = 0;
        mWaitingOrderNumberList.clear();

        FunctionInfo func = FunctionInfo.getInstance(this);
        // With the function enabled the section header is always written; type "1" adds a single
        // summary item, while type "0" lists each forwarding entry in detail.
        if (func.isFuncEnabled(FunctionInfo.FUNC_WIFI_DIRECT)) {
            insertContentProvider(values,
                    PrefItem.getStringSmc(mContext, R.string.setting2_portforwarding_to_mfp_menu),
                    "", "");

            if ("1".equals(smcType)) {
                insertValue(values, INDENT, PrefItem.NETWORK_PORTFORWARDING);
            }
            if ("0".equals(smcType)) {
                // Groups the three items of one forwarding entry; the 20 entries below give 60
                // rows, enable at one indent and port and protocol at two.
                class PortForwarding {
                    PrefItem enable;
                    PrefItem port;
                    PrefItem protocol;
                    PortForwarding(PrefItem enable, PrefItem port, PrefItem protocol) {
                        this.enable = enable;
                        this.port = port;
                        this.protocol = protocol;
                    }
                }
                PortForwarding[] portForwardingList = {
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING1_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING1_PORT,
                                PrefItem.NETWORK_PORTFORWARDING1_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING2_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING2_PORT,
                                PrefItem.NETWORK_PORTFORWARDING2_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING3_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING3_PORT,
                                PrefItem.NETWORK_PORTFORWARDING3_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING4_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING4_PORT,
                                PrefItem.NETWORK_PORTFORWARDING4_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING5_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING5_PORT,
                                PrefItem.NETWORK_PORTFORWARDING5_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING6_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING6_PORT,
                                PrefItem.NETWORK_PORTFORWARDING6_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING7_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING7_PORT,
                                PrefItem.NETWORK_PORTFORWARDING7_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING8_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING8_PORT,
                                PrefItem.NETWORK_PORTFORWARDING8_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING9_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING9_PORT,
                                PrefItem.NETWORK_PORTFORWARDING9_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING10_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING10_PORT,
                                PrefItem.NETWORK_PORTFORWARDING10_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING11_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING11_PORT,
                                PrefItem.NETWORK_PORTFORWARDING11_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING12_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING12_PORT,
                                PrefItem.NETWORK_PORTFORWARDING12_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING13_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING13_PORT,
                                PrefItem.NETWORK_PORTFORWARDING13_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING14_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING14_PORT,
                                PrefItem.NETWORK_PORTFORWARDING14_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING15_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING15_PORT,
                                PrefItem.NETWORK_PORTFORWARDING15_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING16_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING16_PORT,
                                PrefItem.NETWORK_PORTFORWARDING16_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING17_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING17_PORT,
                                PrefItem.NETWORK_PORTFORWARDING17_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING18_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING18_PORT,
                                PrefItem.NETWORK_PORTFORWARDING18_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING19_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING19_PORT,
                                PrefItem.NETWORK_PORTFORWARDING19_PROTOCOL),
                        new PortForwarding(PrefItem.NETWORK_PORTFORWARDING20_ENABLE,
                                PrefItem.NETWORK_PORTFORWARDING20_PORT,
                                PrefItem.NETWORK_PORTFORWARDING20_PROTOCOL)
                    };
                for (PortForwarding portForwarding : portForwardingList) {
                    insertContentProvider(values,
                            INDENT + portForwarding.enable.getSmcName(mContext),
                            portForwarding.enable.getDefaultValueName(mContext),
                            portForwarding.enable.getValueName(mContext));
                    insertContentProvider(values,
                            INDENT + INDENT + portForwarding.port.getSmcName(mContext),
                            portForwarding.port.getDefaultValueName(mContext),
                            portForwarding.port.getValueName(mContext));
                    insertContentProvider(values,
                            INDENT + INDENT + portForwarding.protocol.getSmcName(mContext),
                            portForwarding.protocol.getDefaultValueName(mContext),
                            portForwarding.protocol.getValueName(mContext));
                }
            }
        }

        // MTU items appear only in type "0" reports.
        if ("0".equals(smcType)) {
            insertValue(values, INDENT, PrefItem.MTU_ENABLE);
            insertValue(values, INDENT, PrefItem.MTU_SIZE);
        }

        if ("1".equals(smcType)) {
            insertValue(values, INDENT, PrefItem.SOUND_VOLUME_INFO);
            insertContentProvider(values,
                    PrefItem.getStringSmc(mContext, R.string.melody_setting_category_name),
                    "", "");
            insertValue(values, INDENT, PrefItem.SOUND_MELODY_TAP);
            insertValue(values, INDENT, PrefItem.SOUND_MELODY_INVALID);
            insertValue(values, INDENT, PrefItem.SOUND_MELODY_FIN);
            // Fax melody rows are written only when Util.hasFax is true, so their order numbers
            // exist only on those devices.
            if (Util.hasFax(this)) {
                insertValue(values, INDENT, PrefItem.SOUND_MELODY_FAXPRINTED);
                insertValue(values, INDENT, PrefItem.SOUND_MELODY_FAXSEND);
                insertValue(values, INDENT, PrefItem.SOUND_MELODY_FAXRECEIVE);
            }
            insertValue(values, INDENT, PrefItem.SOUND_MELODY_LOGIN);
            insertValue(values, INDENT, PrefItem.SOUND_MELODY_LOGOUT);
            insertValue(values, INDENT, PrefItem.SOUND_MELODY_WARMUP);
            // Auto-reset and white-paper melodies depend on Util.isMFPModel; other rows keep their
            // relative order either way.
            if (Util.isMFPModel(this)) {
                insertValue(values, INDENT, PrefItem.SOUND_MELODY_AUTORESET);
            }
            insertValue(values, INDENT, PrefItem.SOUND_MELODY_ERROR1);
            insertValue(values, INDENT, PrefItem.SOUND_MELODY_ERROR2);
            if (Util.isMFPModel(this)) {
                insertValue(values, INDENT, PrefItem.SOUND_MELODY_WHITEPAPER);
            }
        }

        if ("1".equals(smcType)) {
            insertContentProvider(values,
                    PrefItem.getStringSmc(mContext, R.string.setting2_title_password_mode),
                    "", "");
            insertValue(values, INDENT, PrefItem.PASSWORD_MODE);
        }

        if ("1".equals(smcType)) {
            // Runs before the language rows are read below, so those reads come after this update.
            UtilLang.updateExtraLanguagePreferences(this);
            insertContentProvider(values,
                PrefItem.getStringSmc(mContext, R.string.switchable_language),
                "", "");
            // Each language item holds an index string; insertSwitchableLang turns both its
            // default and current value into display names through getLanguageString.
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE1);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE2);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE3);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE4);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE5);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE6);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE7);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE8);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE9);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE10);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE11);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE12);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE13);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE14);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE15);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE16);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE17);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE18);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE19);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE20);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE21);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE22);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE23);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE24);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE25);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE26);
            insertSwitchableLang(values, INDENT, PrefItem.LANG_SWITCHABLE_LANGUAGE27);

            // Every line of the keyboard list becomes its own row under the same title, so the
            // number of rows follows the file; an unreadable file gives none.
            ArrayList<String> keyboard = getRegistKeyboardString();
            for (int i=0; i<keyboard.size(); i++) {
                insertContentProvider(values,
                        INDENT + PrefItem.KEYBOARD_REGIST.getSmcName(mContext),
                        PrefItem.KEYBOARD_REGIST.getDefaultValueName(mContext),
                        keyboard.get(i));
            }
        }

        if ("1".equals(smcType)) {
            insertContentProvider(values,
                    PrefItem.getStringSmc(mContext, R.string.setting2_title_machine_setting),
                    "", "");
            insertValue(values, INDENT, PrefItem.BOOT_MODE);
            insertValue(values, INDENT, PrefItem.SD_SLOT_INFO);
            insertValue(values, INDENT, PrefItem.USB_SLOT_INFO);
            insertContentProvider(values,
                    INDENT + PrefItem.getStringSmc(mContext, R.string.setting2_title_server),
                    "", "");
            // Reserves the order number right after the server header; the answer arrives later
            // but still sorts into this position, ahead of USER_CUSTOMIZE.
            getServerServicePreference(PrefExportService.ServerSettingsPreferenceId.ENABLE.getPreferenceId());
            insertValue(values, INDENT, PrefItem.USER_CUSTOMIZE);

            insertContentProvider(values,
                    INDENT + PrefItem.getStringSmc(mContext,
                            R.string.setting2_title_banner_msg_time),
                    "",
                    "");
            // Banner times are stored in milliseconds and reported in seconds: a default name of
            // "5000" becomes "5.0". The default name is parsed with Integer.valueOf and the
            // current value is cast to Integer.
            insertContentProvider(values,
                    INDENT + INDENT + PrefItem.SYSTEM_BANNER_MSG_SHOW_TIME.getSmcName(mContext),
                    String.valueOf(Integer.valueOf(
                       PrefItem.SYSTEM_BANNER_MSG_SHOW_TIME.getDefaultValueName(mContext)) / 1000.0),
                    String.valueOf(((Integer)PrefItem.SYSTEM_BANNER_MSG_SHOW_TIME.getValue(mContext))
                            / 1000.0));
            insertContentProvider(values,
                    INDENT + INDENT + PrefItem.SYSTEM_BANNER_MSG_HIDE_TIME.getSmcName(mContext),
                String.valueOf(Integer.valueOf(
                        PrefItem.SYSTEM_BANNER_MSG_HIDE_TIME.getDefaultValueName(mContext)) / 1000.0),
                String.valueOf(((Integer)PrefItem.SYSTEM_BANNER_MSG_HIDE_TIME.getValue(mContext))
                        / 1000.0));

            insertValue(values, INDENT, PrefItem.BACKKEY_ENABLE);
        }

        // Type "0" machine section: the server port answer, the authentication items, then a state
        // table of storage and display information.
        if ("0".equals(smcType)) {
            insertContentProvider(values,
                    PrefItem.getStringSmc(mContext, R.string.setting2_title_machine_setting),
                    "", "");
            insertContentProvider(values, INDENT + PrefItem.getStringSmc(
                    mContext, R.string.setting2_title_server), "", "");
            // Reserves the slot for the server port answer, in the same way as the enable answer
            // in type "1".
            getServerServicePreference(PrefExportService.ServerSettingsPreferenceId.PORT.getPreferenceId());

            insertContentProvider(values,
                    INDENT + PrefItem.getStringSmc(mContext,
                            R.string.setting2_title_auth_precedence), "", "");

            insertValue(values, INDENT + INDENT, PrefItem.AUTH_PRECEDENCE_MODE);
            insertValue(values, INDENT + INDENT, PrefItem.AUTH_PRECEDENCE_START_TIME);
            insertValue(values, INDENT + INDENT, PrefItem.AUTH_PRECEDENCE_LIMIT_TIME);
            insertValue(values, INDENT + INDENT, PrefItem.SUPPRESS_SLEEP_MODE);

            // Row whose title is only the indent and whose other fields are empty, written as a
            // separator line.
            insertContentProvider(values, INDENT, "", "");

            // Column header row for the state table: name in the first field, state in the third.
            insertContentProvider(values,
                    PrefItem.getStringSmc(mContext, R.string.smc_title_name),
                    "",
                    PrefItem.getStringSmc(mContext, R.string.smc_title_state));
            // Sizes are computed in long, because the block count times block size can exceed int:
            // 1 000 000 blocks of 4096 bytes is 4 096 000 000.
            if (isMicroSDMounted()) {
                StatFs stats = new StatFs("/intsd/");
                long total = (long) stats.getBlockCount() * stats.getBlockSize();
                long free = (long) stats.getAvailableBlocks() * stats.getBlockSize();
                insertContentProvider(values, PrefItem.getStringSmc(mContext, R.string.microsd_settings), "", "");
                insertContentProvider(values, INDENT + PrefItem.getStringSmc(mContext, R.string.memory_size), "", getISUByte(this, total));
                insertContentProvider(values, INDENT + PrefItem.getStringSmc(mContext, R.string.memory_available), "", getISUByte(this, free));
            }

            insertContentProvider(values, PrefItem.getStringSmc(
                    mContext, R.string.smc_emmc_title), "", "");
            // Reserve three order numbers for the eMMC values that arrive asynchronously
            final int emmcFirstOrderNumber = mOrderNumber;
            mWaitingOrderNumberList.add(mOrderNumber);
            ++mOrderNumber;
            mWaitingOrderNumberList.add(mOrderNumber);
            ++mOrderNumber;
            mWaitingOrderNumberList.add(mOrderNumber);
            ++mOrderNumber;
            Intent intent = new Intent(
                    INTENT_ACTION_GET_EMMC_ERASED_BLOCK_COUNT);
            // The final receiver writes the three values at the reserved numbers, frees each
            // number, then tries the completion broadcast. It takes the lock directly in the
            // callback rather than on a new thread.
            sendOrderedBroadcast(intent, null,
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            synchronized(mContext) {
                                // Dropped once clearState has ended the request, as after a cancel.
                                if (mPackageList == null) {
                                    return;
                                }
                                // With no extras set, getResultExtras(true) returns an empty
                                // bundle and each getString gives null; getBody later prints a
                                // null value as an empty field.
                                Bundle extras = getResultExtras(true);
                                ContentValues values = new ContentValues();
                                insertContentProvider(values,
                                        INDENT + PrefItem.getStringSmc(
                                                mContext, R.string.smc_emmc_minimum),
                                        "",
                                        extras.getString(INTENT_EXTRA_KEY_EMMC_MINIMUM),
                                        emmcFirstOrderNumber);
                                mWaitingOrderNumberList.remove(
                                        Integer.valueOf(emmcFirstOrderNumber));

                                insertContentProvider(values,
                                        INDENT + PrefItem.getStringSmc(
                                                mContext, R.string.smc_emmc_maximum),
                                        "",
                                        extras.getString(INTENT_EXTRA_KEY_EMMC_MAXIMUM),
                                        emmcFirstOrderNumber + 1);
                                mWaitingOrderNumberList.remove(
                                        Integer.valueOf(emmcFirstOrderNumber + 1));

                                insertContentProvider(values,
                                        INDENT + PrefItem.getStringSmc(
                                                mContext, R.string.smc_emmc_average),
                                        "",
                                        extras.getString(INTENT_EXTRA_KEY_EMMC_AVERAGE),
                                        emmcFirstOrderNumber + 2);
                                mWaitingOrderNumberList.remove(
                                        Integer.valueOf(emmcFirstOrderNumber + 2));
                                // Sends the completion only if the server answer has already freed
                                // its number too; otherwise that later receiver sends it.
                                sendGetSmcComplete();
                            }
                        }
                    },
                    null, 0, null, null);

            String lcdInfo = Util.getLcdInfo();
            // Written in sequence, so it takes the number after the three reserved eMMC numbers.
            insertContentProvider(values, INDENT + getString(R.string.lcd_info_title), "", lcdInfo);

        }
    }

    /**
     * Sequential insert: the row takes the current mOrderNumber and then advances it.
     */
    private void insertContentProvider(ContentValues values,
            String title, String defaultValue, String value) {
        insertContentProvider(values, title, defaultValue, value, mOrderNumber);
        ++mOrderNumber;
    }

    /**
     * Explicit-number insert used by asynchronous receivers to fill reserved slots without
     * touching mOrderNumber. The caller's ContentValues is cleared and reused, and every row
     * carries the round id and this package's name, which sendSmcData uses to select and group
     * rows.
     */
    private void insertContentProvider(ContentValues values,
            String title, String defaultValue, String value, int orderNumber) {
        values.clear();
        values.put("smc_id", mSmcId);
        values.put("package_name", getPackageName());
        values.put("title", title);
        values.put("default_value", defaultValue);
        values.put("value", value);
        values.put("order_number", orderNumber);
        Uri result = getContentResolver().insert(Settings2Provider.Smc.CONTENT_URI, values);
        // A failed insert is only logged; that row is simply missing from the report.
        if (result == null) {
            Log.e(TAG, title + " insert failed");
        }
    }

    /**
     * Reserves one order number, then asks for a single server setting by ordered broadcast. The
     * final receiver writes the answer at the reserved number on a new locked thread and frees it.
     * The number is freed only on the path with complete, non-empty result arrays; on the other
     * paths it stays reserved, so no completion is sent from here and the round ends by timeout.
     */
    private void getServerServicePreference(int preferenceId) {
        final int srvcServicePreferenceOrderNumber = mOrderNumber;
        mWaitingOrderNumberList.add(mOrderNumber);
        ++mOrderNumber;
        Intent intent = new Intent("jp.co.velralio.advop.serverservice.GET_SERVER_SETTINGS");
        int[] preferenceIdList = { preferenceId };
        intent.putExtra("preferenceId", preferenceIdList);
        Log.d(TAG, "sendOrderedBroadcast " + "jp.co.velralio.advop.serverservice.GET_SERVER_SETTINGS");
        sendOrderedBroadcast(intent, null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Log.d(TAG, "onReceive " + intent.getAction());
                        Thread th = new Thread(){
                            public void run(){
                                synchronized(mContext) {
                                    // Answers that arrive after the round was cleared are dropped.
                                    if (mPackageList != null) {
                                        int result = getResultCode();
                                        // getResultExtras(false) returns null when no receiver set
                                        // extras, handled by the null branch below.
                                        Bundle bundle = getResultExtras(false);
                                        if (result < 0) {
                                            Log.e(TAG, "resultCode = " + result);
                                        } else if (bundle == null) {
                                            Log.e(TAG, "resultExtras is null");
                                        } else if (!bundle.containsKey("result")
                                                || !bundle.containsKey("itemValue")) {
                                            Log.e(TAG, "resultExtras error");
                                        } else {
                                            // The requested id is read back from the delivered
                                            // intent, which carries the one-element array put
                                            // above.
                                            int[] preferenceIdList = intent.getExtras().getIntArray("preferenceId");
                                            int[] resultList = bundle.getIntArray("result");
                                            String[] itemValueList = bundle.getStringArray("itemValue");
                                            if ((preferenceIdList.length > 0)
                                                    && (resultList.length > 0)
                                                    && (itemValueList.length > 0)) {
                                                String title = "";
                                                String defaultValue = "";
                                                // Title and default are picked by the requested id;
                                                // any other id leaves both empty while the value is
                                                // still written.
                                                if (preferenceIdList[0] == PrefExportService.ServerSettingsPreferenceId
                                                        .ENABLE.getPreferenceId()) {
                                                    title = PrefItem
                                                            .SERVER_SETTING_ENABLE
                                                            .getSmcName(mContext);
                                                    defaultValue = PrefItem
                                                            .SERVER_SETTING_ENABLE
                                                            .getDefaultValueName(mContext);
                                                } else if (preferenceIdList[0] == PrefExportService.ServerSettingsPreferenceId
                                                        .PORT.getPreferenceId()) {
                                                    title = PrefItem
                                                            .SERVER_SETTING_PORT_NUMBER
                                                            .getSmcName(mContext);
                                                    defaultValue = PrefItem
                                                            .SERVER_SETTING_PORT_NUMBER
                                                            .getDefaultValueName(mContext);
                                                }
                                                String value = "";
                                                // RESULT_NG leaves the value empty; any other result
                                                // code takes the first returned item value.
                                                if (resultList[0] == RESULT_NG) {
                                                    Log.e(TAG, "Err : preferenceId[" + preferenceIdList[0]
                                                            + "]");
                                                } else {
                                                    value = itemValueList[0];
                                                }
                                                ContentValues values = new ContentValues();
                                                insertContentProvider(values,
                                                        INDENT + INDENT + title,
                                                        defaultValue,
                                                        value,
                                                        srvcServicePreferenceOrderNumber);
                                                mWaitingOrderNumberList.remove(
                                                        Integer.valueOf(srvcServicePreferenceOrderNumber));
                                            }
                                            sendGetSmcComplete();
                                        }
                                    }
                                }
                            }
                        };
                        th.start();
                    }
                },
                null, 0, null, null);
    }

    /**
     * Broadcasts this package's completion only when no reserved rows are outstanding. It is
     * called after the synchronous writes and after each asynchronous answer, and only the call
     * that finds the set empty sends; the lock keeps answers from freeing numbers before the
     * synchronous writes finish.
     */
    private void sendGetSmcComplete() {
        if (mWaitingOrderNumberList.isEmpty()) {
            Intent intent = new Intent(ACTION_GET_SMC_COMPLETE);
            intent.putExtra(KEY_SMC_ID, mSmcId);
            intent.putExtra(KEY_PACKAGE_NAME, getPackageName());
            sendBroadcast(intent);
        }
    }

    /**
     * With isStart, builds the whole report from the table first; in both cases it then sends the
     * next chunk of at most MAX_SEND_SIZE lines on a locked worker thread.
     */
    private void sendSmcData(final boolean isStart) {
        Thread th = new Thread() {
            public void run() {
                synchronized(mContext) {
                    Log.d(TAG, "sendSmcData() run()");
                    if (isStart) {
                        mBody = new ArrayList<String>();
                        Settings2OpenHelper dbHelper = new Settings2OpenHelper(mContext);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        // Selects only this round's rows; sorting by package, then order number,
                        // then insert id places rows written late into their reserved slots.
                        String selection = "smc_id" + " LIKE ?";
                        String[] args = {String.valueOf(mSmcId)};
                        String order = "package_name" + " ASC, "
                                + "order_number" + " ASC, "
                                + "_id" + " ASC";
                        if(db != null) {
                            Cursor cursor = db.query("smc_table", null, selection, args, null, null, order);
                            if (cursor != null) {
                                String currentPackageName = "";
                                while (cursor.moveToNext()) {
                                    String packageName = cursor.getString(
                                            cursor.getColumnIndex("package_name"));
                                    // A header line is emitted each time the package name changes,
                                    // which the package_name sort makes once per package.
                                    if (!currentPackageName.equals(packageName)) {
                                        mBody.add(getBody(packageName, PACKAGE_SEPARATOR1, PACKAGE_SEPARATOR2));
                                        currentPackageName = packageName;
                                    }
                                    String title = cursor.getString(cursor.getColumnIndex("title"));
                                    String defaultValue = cursor.getString(cursor.getColumnIndex("default_value"));
                                    String value = cursor.getString(cursor.getColumnIndex("value"));
                                    mBody.add(getBody(title, defaultValue, value));

                                }
                                cursor.close();
                            }
                            // Removes every row in the table, whatever its smc_id, once the lines
                            // are in memory.
                            db.delete("smc_table", null, null);
                        }
                        if (dbHelper != null) {
                            dbHelper.close();
                        }
                        // Packages never marked complete, including this one, get a header line
                        // and a "No Response" line after all table rows.
                        for (int i = 0; i < mPackageList.size(); i++) {
                            SmcPackage smcPackage = mPackageList.get(i);
                            if (!smcPackage.isCompleted) {
                                mBody.add(getBody(smcPackage.name, PACKAGE_SEPARATOR1, PACKAGE_SEPARATOR2));
                                mBody.add(getBody(PACKAGE_INCOMPLETE, "", ""));
                            }
                        }
                    }

                    // Sends lines from mSendItemIndex onward. Example with 250 lines: the first
                    // call sends 0-99, then two exec_req "1" requests send 100-199 and 200-249,
                    // the last adding a blank line that marks the end. Once all lines are sent,
                    // further calls send just that blank line.
                    if (mBody != null) {
                        String sendData = "";
                        int i = 0;
                        for (; i < MAX_SEND_SIZE && mSendItemIndex < mBody.size(); i++) {
                            sendData = sendData + mBody.get(mSendItemIndex) + "\n";
                            ++mSendItemIndex;
                        }
                        if (mSendItemIndex >= mBody.size()) {
                            sendData = sendData + "\n";
                        }
                        CatsClient client = new CatsClient();
                        try {
                            Log.d(TAG, "sendSmcReport start" + " total_item_num="
                                    + mBody.size() + " item_num=" + mSendItemIndex + " body=" + sendData);
                            // Arguments are a fixed 1, the total line count, the index after this
                            // chunk, and the chunk text; an IOException is only logged and the
                            // index stays advanced, so that chunk is not sent again.
                            Response res = client.sendSmcReport(1, mBody.size(), mSendItemIndex, sendData);
                            Log.d(TAG, "sendSmcReport response:" + res.getResponseCode());
                        } catch (IOException e) {
                            Log.e(TAG, "sendSmcReport error.", e);
                        }
                    }
                }
            }
        };

        th.start();
    }

    /**
     * Builds one report line of three byte-limited fields. Example: ("Volume, max", "3", null)
     * gives "Volume_ max,3," because the comma becomes an underscore and null prints as empty.
     */
    private String getBody(String field1, String field2, String field3) {
        String body = "";

        field1 = (field1 != null) ? field1.replace(FIELD_DELIMITER, PRINT_FIELD_DELIMITER).replace("\n", "") : field1;
        body = body + getSubStringByte(field1, MAX_FIELD_LENGTH) + FIELD_DELIMITER;

        field2 = (field2 != null) ? field2.replace(FIELD_DELIMITER, PRINT_FIELD_DELIMITER).replace("\n", "") : field2;
        body = body + getSubStringByte(field2, MAX_FIELD_LENGTH) + FIELD_DELIMITER;

        field3 = (field3 != null) ? field3.replace(FIELD_DELIMITER, PRINT_FIELD_DELIMITER).replace("\n", "") : field3;
        body = body + getSubStringByte(field3, MAX_FIELD_LENGTH);

        return body;
    }

    /**
     * Cuts a string so its weighted length stays within the budget, counting 1 for characters up
     * to 0xFF and 2 for others. Example with 32: 20 ASCII characters plus 6 wide ones reach 32,
     * and a 7th wide character would make 34, so the string is cut before it; null becomes "".
     */
    public String getSubStringByte(String srcStr, int bytes) {
        if (srcStr != null) {
            int dstLength = 0;
            for (int i = 0; i < srcStr.length(); i++) {
                int ch = srcStr.charAt(i);
                dstLength += (ch <= 0xFF) ? 1 : 2;
                if (dstLength > bytes) {
                    srcStr = srcStr.substring(0, i);
                    break;
                }
            }
        } else {
            srcStr = "";
        }
        return srcStr;
    }

    /**
     * Treats the mount point as present when StatFs reports a positive block count.
     */
    private boolean isMicroSDMounted() {
        StatFs stats = new StatFs("/intsd/");
        int total = stats.getBlockCount();
        if(total > 0){
            return true;
        }
        return false;
    }

    /**
     * Formats a byte count as a readable size string through Formatter.formatFileSize.
     */
    private String getISUByte(Context context, long size){
        return Formatter.formatFileSize(this, size);
    }

    /**
     * Maps a language index string to its name in R.array.langname, with "" mapped to "". A
     * non-numeric string or an index outside the array throws here, and nothing in this method
     * catches it.
     */
    private String getLanguageString(String str_langid){
        String languageName;
        if("".equals(str_langid)){
            languageName = "";
        } else {
            String[] langnames = getResources().getStringArray(R.array.langname);
            languageName = langnames[Integer.valueOf(str_langid)];
        }
        return languageName;
    }

    /**
     * Returns the lines of the keyboard list file in order; a missing file gives an empty list,
     * and an IOException while reading keeps the lines read before it.
     */
    private ArrayList<String> getRegistKeyboardString(){
        BufferedReader br = null;
        String line;
        int i=0;

        ArrayList<String> keyboard = new ArrayList<String>();
        try {
            br = new BufferedReader(new FileReader(new File("/data/data/jp.co.velralio.advop.settings2/keyboardlist.txt")));
            while ((line = br.readLine()) != null) {
                keyboard.add(line);
                i++;
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                br.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }
        return keyboard;
    }

    /**
     * Writes one item row: indented display name, default value name and current value name of the
     * preference.
     */
    private void insertValue(ContentValues values, String indent, PrefItem pref) {
        insertContentProvider(values,
                indent + pref.getSmcName(mContext),
                pref.getDefaultValueName(mContext),
                pref.getValueName(mContext));
    }

    /**
     * Like insertValue, but both default and current value pass through getLanguageString, so the
     * row shows language names instead of indexes.
     */
    private void insertSwitchableLang(ContentValues values, String indent, PrefItem pref) {

        insertContentProvider(values,
                indent + pref.getSmcName(mContext),
                getLanguageString(pref.getDefaultValueName(mContext)),
                getLanguageString(pref.getValueName(mContext)));
    }

}
