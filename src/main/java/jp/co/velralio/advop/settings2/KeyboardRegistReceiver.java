package jp.co.velralio.advop.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyboardRegistReceiver extends BroadcastReceiver {

    private static final String TAG = "Settings2:KbRegRcv";

    /** Keyboard Excluded Add Action */
    private static final String REGIST_EXCLUSION_KEYBOARD = "jp.co.velralio.advop.settings2.REGIST_EXCLUSION_KEYBOARD";

    /** Keyboard Excluded Remove Action */
    private static final String UNREGIST_EXCLUSION_KEYBOARD = "jp.co.velralio.advop.settings2.UNREGIST_EXCLUSION_KEYBOARD";

    /** Keyboard name to be added / removed */
    private static final String PARAM_KEYBOARD_NAME = "KEYBOARD_NAME";

    /** Result code success */
    private static final int RESULT_SUCCESS = 0;

    /** Result code failure due to already registered */
    private static final int RESULT_NG_REGISTERED = -1;

    /** Result code failure due to not registered  */
    private static final int RESULT_NG_UNREGISTERED = -1;

    /** Result code other failure */
    private static final int RESULT_NG_OTHER = -2;

    /** Maximum number of registered keyboards */
    private static final int KEYBOARD_MAX_NUM = 5;

    /** Keyboard List File Path */
    private static final String REG_KEYBOARD_FILE_PATH = "/data/data/jp.co.velralio.advop.settings2/";

    /** Keyboard List File name */
    private static final String REG_KEYBOARD_FILE_NAME = "keyboardlist.txt";

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(REGIST_EXCLUSION_KEYBOARD.equals(action)) {
            // Add keyboard to exclude list
            String param = intent.getStringExtra(PARAM_KEYBOARD_NAME);
            int result = addExclusionKeyboard(param);
            Log.i(TAG, REGIST_EXCLUSION_KEYBOARD + " param:" + param
                    + " result:" + result);
            setResultCode(result);
       }
        else if(UNREGIST_EXCLUSION_KEYBOARD.equals(action)) {
            // Remove keyboard from exclude list
            String param = intent.getStringExtra(PARAM_KEYBOARD_NAME);
            int result = removeExclusionKeyboard(param);
            Log.i(TAG, UNREGIST_EXCLUSION_KEYBOARD + " param:" + param
                    + " result:" + result);
            setResultCode(result);
        }
        else {
            Log.e(TAG, "Invalid Action: " + action);
        }
    }

    /**
     * Add keyboard to exclude list.
     *
     * @param keyboard keyboard name.
     * @return Add result. RESULT_SUCCESS:success, other:fail
     */
    private int addExclusionKeyboard(String keyboard) {
        int ret = RESULT_NG_OTHER;
        if(keyboard != null && !keyboard.isEmpty()) {
            File keyboardList = getKeyboardListFile(true);
            if(keyboardList != null) {
                ArrayList<String> keyboardNameList = getKeyboardNameList(keyboardList);
                if(keyboardNameList != null) {
                    if(keyboardNameList.contains(keyboard)) {
                        ret = RESULT_NG_REGISTERED;
                    }
                    else if (KEYBOARD_MAX_NUM > keyboardNameList.size()) {
                        ret = writeKeyboardList(keyboardList, Arrays.asList(keyboard), true);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Remove keyboard from exclude list.
     *
     * @param keyboard keyboard name.
     * @return Remove result. RESULT_SUCCESS:success, other:fail
     */
    private int removeExclusionKeyboard(String keyboard) {
        int ret = RESULT_NG_UNREGISTERED;
        if(keyboard != null && !keyboard.isEmpty()) {
            File keyboardList = getKeyboardListFile(false);
            if(keyboardList.exists()) {
                ArrayList<String> keyboardNameList = getKeyboardNameList(keyboardList);
                if(keyboardNameList != null && keyboardNameList.contains(keyboard)) {
                    keyboardNameList.remove(keyboard);
                    ret = writeKeyboardList(keyboardList, keyboardNameList, false);
                }
            }
        }
        else {
            ret = RESULT_NG_OTHER;
        }

        return ret;
    }

    /**
     * Get keyboard list file.
     *
     * @param isCrerate  true: create if not exist.
     * @return File
     */
    private File getKeyboardListFile(boolean isCrerate) {
        File keyboardList = new File(REG_KEYBOARD_FILE_PATH + REG_KEYBOARD_FILE_NAME);
        if(isCrerate && !keyboardList.exists()) {
            try {
                keyboardList.createNewFile();
                keyboardList.setReadable(true, false);
                keyboardList.setWritable(true, true);
            } catch (IOException e) {
                e.printStackTrace();
                keyboardList = null;
            }
        }

        return keyboardList;
    }

    /**
     * Get keyboard name list from list file.
     *
     * @param keyboardList keyboard name list file
     * @return Keyboard name list, if it fails it will be null
     */
    private ArrayList<String> getKeyboardNameList(File keyboardList) {
        FileReader fileReader = null;
        BufferedReader bufferGetReader = null;
        String readData = null;
        ArrayList<String> keyboards = new ArrayList<String>();

        try {
            fileReader = new FileReader(keyboardList);
            bufferGetReader = new BufferedReader(fileReader);
            while ((readData = bufferGetReader.readLine()) != null) {
                keyboards.add(readData);
            }
        } catch (FileNotFoundException e) {
            keyboards = null;
            e.printStackTrace();
        } catch (IOException e) {
            keyboards = null;
            e.printStackTrace();
        } finally {
            if (bufferGetReader != null) {
                try {
                    bufferGetReader.close();
                } catch (IOException e) {
                    keyboards = null;
                    e.printStackTrace();
                }
            }
        }
        return keyboards;
    }

    /**
     * Write a new keyboard name list to the list file.
     *
     * @param keyboardList keyboard name list file.
     * @param keyboardNames keyboard names to be written.
     * @param isAdd true:append add, false:create
     * @return Write result. RESULT_SUCCESS:success, other:fail
     */
    private int writeKeyboardList(File keyboardList, List<String> keyboardNames, boolean isAdd) {
        int ret = RESULT_SUCCESS;
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(keyboardList, isAdd);
            for(String name : keyboardNames) {
                fileWriter.write(name + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = RESULT_NG_OTHER;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    ret = RESULT_NG_OTHER;
                }
            }
        }

        return ret;
    }

}
