/*
 * Collects, stores and reads back lists of installed software, and does the file work these lists
 * need. getInstalledApps builds each entry as a map with the keys APP_NAME, ID and APP_VER: a
 * Firmware entry, an optional Keymicon entry read from a sysfs file, then the non-system and
 * updated system packages, sorted by sortList. getStringFromList turns such a list into plain
 * text, and writeToXML turns it into XML that goes through writeFile, whose tag names readXML maps
 * back to the same three keys. creatFile, getFiles, getFilenames and deleteFile work on files as
 * directory plus name pairs.
 */
package jp.co.velralio.advop.settings2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * ファイル操作用関数群
 *
 */
public class FileOperation {
    private static final String TAG = "settings2:FileOperation"; // ログ出力用

    /**
     * Used as APP_NAME of the synthetic entries, and matched by sortList to keep those entries at
     * the top.
     */
    private static final String FIRMWARE_VERSION = "Firmware";
    private static final String KEYMYCOM_VERSION = "Keymicon";
    /**
     * Its first line holds the Keymicon version read in getInstalledApps.
     */
    private static final String FW_VERSION_FILEPATH = "/sys/devices/platform/mfppanel_power/fw_version";

    /**
     * ファイル・ディレクトリにデータを書き込む。
     */
    public void writeFile(File file, String str) throws IOException {
        Log.i(TAG, "writeFile:" + file.getPath());
        // The stream opens in append mode, so text goes after any existing content, and a missing
        // file is created.
        FileOutputStream fos = new FileOutputStream(file, true);
        OutputStreamWriter os = new OutputStreamWriter(fos);
        BufferedWriter bw = new BufferedWriter(os);
        Log.i(TAG, "write before");
        try {
            bw.write(str);
            bw.flush();
            // flush only hands the buffered chars to the stream, and sync then forces the bytes
            // onto the storage device before the stream is closed.
            fos.getFD().sync();
        } finally {
            fos.close();
            os.close();
            bw.close();
        }
        Log.i(TAG, "write after");
    }

    /**
     * ファイル名からファイルタイプを取得する。
     */
    public String getFileType(String fileName) {
        String fileType = "";
        int lastDot = fileName.lastIndexOf(".");
        // Requiring lastDot > 0 means a leading dot is not an extension: "a.tar.gz" gives "gz",
        // ".hidden" gives "", and "name." gives "".
        if (lastDot > 0) {
            fileType = fileName.substring(lastDot + 1);
        }
        return fileType;
    }

    /**
     * ディレクトリから指定タイプのファイル名リストを取得する。
     */
    public String[] getFilenames(File dir, final String fileType) {
        Log.i(TAG, "getFilenames:" + dir.getPath());
        // dir.list returns null when dir is not a directory or cannot be read. Matching ignores
        // case, so "xml" matches "apps.XML", and an empty fileType matches names with no
        // extension.
        String[] filenames = dir.list(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return getFileType(filename).equalsIgnoreCase(fileType);
            }
        });
        return filenames;
    }

    /**
     * ディレクトリから指定タイプのファイルリストを取得する。
     */
    public File[] getFiles(File dir, final String fileType) {
        Log.i(TAG, "getFiles:" + dir.getPath());
        // Same filter as getFilenames, but it returns File objects, and also null when dir cannot
        // be listed.
        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return getFileType(filename).equalsIgnoreCase(fileType);
            }
        });
        return files;
    }

    /**
     * ディレクトリ・ファイルを生成する。
     */
    public void creatFile(File dir, String fileName) throws IOException {
        Boolean isMkdirs = false;
        // ディレクトリが存在しない場合は作成する
        if (!dir.exists()) {
            Log.i(TAG, "direct not exists:" + dir.getPath());
            isMkdirs = dir.mkdirs();
            if (!isMkdirs) {
                Log.i(TAG, "mkdirs failed:" + dir.getPath());
            } else {
                Log.i(TAG, "mkdirs success:" + dir.getPath());
            }
        } else {
            Log.i(TAG, "direct is exists:" + dir.getPath());
        }
        // ファイルが存在しない場合は作成する
        File file = new File(dir.getPath() + "/" + fileName);
        if (!file.exists()) {
            Log.i(TAG, "file not exists:" + file.getPath());
            // createNewFile returns false rather than throwing when the file came into being after
            // the exists check.
            Boolean isCreate = file.createNewFile();
            // The one-argument forms change only the owner's permission, run whether or not
            // creation succeeded, and their results are ignored.
            file.setWritable(true);
            file.setReadable(true);
            if (!isCreate) {
                Log.i(TAG, "create file failed:" + file.getPath());
            } else {
                Log.i(TAG, "create file success:" + file.getPath());
            }
        } else {
            Log.i(TAG, "file is exists:" + file.getPath());
        }
    }

    /**
     * インストール済み一覧から、テキスト形式の文字列を取得する。
     */
    public String getStringFromList(List<Map<String, String>> apps) {
        Log.i(TAG, "getStringFromList");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < apps.size(); i++) {
            String app_name = apps.get(i).get("APP_NAME");
            String id = apps.get(i).get("ID");
            String app_ver = apps.get(i).get("APP_VER");
            // Each entry becomes three CRLF-ended lines followed by one blank line. A missing key
            // is printed as "null" by string concatenation.
            sb.append("applicationName:" + app_name + "\r\n"
                    + "applicationId:" + id + "\r\n"
                    + "applicationVersion:" + app_ver);
            sb.append("\r\n\r\n");
        }
        return sb.toString();
    }

    /**
     * インストール済み一覧リストを xml ファイルに保存する。
     */
    public void writeToXML(File file, List<Map<String, String>> apps)
            throws IllegalArgumentException, IllegalStateException, IOException {
        Log.i(TAG, "writeToXML");
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        // Declares UTF-8 with standalone="yes". readXML parses the file with the same encoding.
        serializer.startDocument("utf-8", true);
        serializer.startTag("", "applications");
        for (Map<String, String> app : apps) {
            serializer.startTag("", "application");
            serializer.startTag("", "applicationName");
            serializer.text(app.get("APP_NAME"));
            serializer.endTag("", "applicationName");
            serializer.startTag("", "applicationId");
            serializer.text(app.get("ID"));
            serializer.endTag("", "applicationId");
            serializer.startTag("", "applicationVersion");
            serializer.text(app.get("APP_VER"));
            serializer.endTag("", "applicationVersion");
            serializer.endTag("", "application");
        }
        serializer.endTag("", "applications");
        serializer.endDocument();
        // The whole document is built in memory first, then appended in one write, so it lands
        // after anything the file already holds.
        writeFile(file, writer.toString());
    }

    /**
     * xml ファイルのデータを読み込む。
     */
    public List<Map<String, String>> readXML(File file) throws XmlPullParserException, IOException {
        Log.i(TAG, "readXML");
        // getEventType on a fresh parser reports START_DOCUMENT, so list is created before any tag
        // is handled.
        List<Map<String, String>> list = null;
        Map<String, String> map = null;
        XmlPullParser parser = Xml.newPullParser();
        FileInputStream inputStream = new FileInputStream(file);
        try {
            parser.setInput(inputStream, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<Map<String, String>>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("applicationName")) {
                            // nextText reads the element text and leaves the parser on that
                            // element's end tag, so the END_TAG branch below only ever sees the
                            // application and applications closings.
                            String applicationName = parser.nextText();
                            map.put("APP_NAME", applicationName);
                            Log.i("END_TAG", "applicationName:" + applicationName);
                        } else if (parser.getName().equals("applicationId")) {
                            String applicationId = parser.nextText();
                            map.put("ID", applicationId);
                            Log.i("END_TAG", "applicationId:" + applicationId);
                        } else if (parser.getName().equals("applicationVersion")) {
                            String applicationVersion = parser.nextText();
                            map.put("APP_VER", applicationVersion);
                            Log.i("END_TAG", "applicationVersion:" + applicationVersion);
                        } else if (parser.getName().equals("application")) {
                            Log.i("START_TAG", "application");
                            // Each application element gets a new map, and the child tags that
                            // follow fill the map created most recently.
                            map = new HashMap<String, String>();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("application")) {
                            Log.i("END_TAG", "application");
                            // The entry is added only when its closing tag arrives, after all its
                            // child values are in place.
                            list.add(map);
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } finally {
            inputStream.close();
        }
        Log.i(TAG, list.toString());
        return list;
    }

    /**
     * インストール済みの一覧を取得する
     */
    public List<Map<String, String>> getInstalledApps(Context context) {
        Log.i(TAG, "getInstalledApps");
        List<Map<String, String>> apps = new ArrayList<Map<String, String>>();
        // Flag 0 asks for no extra package details, and versionName and applicationInfo are all
        // that is used below.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        Map<String, String> mapFirmware = new HashMap<String, String>();
        Map<String, String> mapMycon = new HashMap<String, String>();
        // The display build string is split at its last underscore: "X_Y_3" gives ID "X_Y" and
        // version "3". With no underscore, or only a leading one, the whole string is the version
        // and the ID stays empty.
        String firmwareVersionInfo = Build.DISPLAY;
        String firmwareId = "";
        String firmwareVersion = "";
        int firmwareLastIndex = firmwareVersionInfo.lastIndexOf("_");
        if (firmwareLastIndex > 0) {
            firmwareId = firmwareVersionInfo.substring(0, firmwareLastIndex);
            firmwareVersion = firmwareVersionInfo.substring(firmwareLastIndex + 1);
        } else {
            firmwareVersion = firmwareVersionInfo;
        }
        mapFirmware.put("APP_NAME", FIRMWARE_VERSION);
        mapFirmware.put("ID", firmwareId);
        mapFirmware.put("APP_VER", firmwareVersion);
        apps.add(mapFirmware);

        //do mycon info here
        //get sysval by fw access
        String mycon_version = null;
        // Any failure to open or read this file only prints a stack trace and leaves mycon_version
        // null, and then no Keymicon entry is added.
        File sysfs_v = new File(FW_VERSION_FILEPATH);
        FileReader fr = null;
        try {
            fr = new FileReader(sysfs_v);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BufferedReader br = null;
        if (fr != null) {
            try {
                br = new BufferedReader(fr);
                mycon_version = br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            if (fr != null) {
                fr.close();
            }
            if (br != null) {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "key-my-com ver:" + mycon_version);

        // 有効なバージョン情報は0x**で始まる
        boolean ret = false;
        if (mycon_version != null) {
            ret = mycon_version.startsWith("0x");
        }
        // Requiring at least 4 characters after the "0x" check leaves at least one hex digit for
        // the major part and one for the minor part.
        if (mycon_version != null && mycon_version.length() >= 4 && ret) {
            mycon_version = mycon_version.substring(2);

            // The first hex digit is the major number and the rest is the minor number: "0x2a3"
            // gives major "2" = 2 and minor "a3" = 163, shown as "2.163".
            String major = mycon_version.substring(0, 1);
            String minor = mycon_version.substring(1);
            try {
                //convert major minor to dec numbers
                int imajor = Integer.parseInt(major, 16);
                int iminor = Integer.parseInt(minor, 16);

                // The minor is shown in decimal, and minors below 10 get a leading zero so they
                // always show two digits, as in 1.05 rather than 1.5.
                minor = (iminor < 10 ? "0" : "") + iminor;

                mapMycon.put("APP_NAME", KEYMYCOM_VERSION);
                mapMycon.put("ID", "");
                mapMycon.put("APP_VER", imajor + "." + minor);
                apps.add(mapMycon);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (packages != null) {
            int count = packages.size();
            for (int j = 0; j < count; j++) {
                PackageInfo packageInfo = packages.get(j);
                if (packageInfo != null) {
                    // システムアプリを除外する（更新済みのシステムアプリは含める）
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            || (packageInfo.applicationInfo.flags
                            & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0) {
                        Map<String, String> map = new HashMap<String, String>();
                        String versionInfo = packageInfo.versionName;
                        String id = "";
                        String version = "";
                        if (versionInfo != null) {
                            // The same last-underscore split as for the firmware: "abc_1.0" gives
                            // ID "abc" and version "1.0". A null versionName leaves both empty.
                            int lastIndex = versionInfo.lastIndexOf("_");
                            if (lastIndex > 0) {
                                id = versionInfo.substring(0, lastIndex);
                                version = versionInfo.substring(lastIndex + 1);
                            } else {
                                version = versionInfo;
                            }
                        } else {
                            Log.i(TAG, "versionInfo is null");
                        }
                        // The name shown is the label the package manager resolves for the app,
                        // not the package name.
                        String app_name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        map.put("APP_NAME", app_name);
                        map.put("ID", id);
                        map.put("APP_VER", version);
                        apps.add(map);
                    }
                } else {
                    Log.i(TAG, "packageInfo is null");
                }
            }
        }
        // The list is sorted in place before it is returned, so callers get Firmware, then
        // Keymicon, then the apps in order.
        sortList(apps);
        return apps;
    }

    /**
     * ファイル・ディレクトリを削除する。
     *
     * @param dir      削除対象のパス名
     * @param fileName 削除対象のファイル名
     * @return true:削除を実行した、false:削除は行わなかった
     */
    public boolean deleteFile(File dir, String fileName) {
        final String methodName = "deleteFile";
        // true only when the path existed and File.delete succeeded. Null arguments or a missing
        // file give false.
        boolean result = false;
        if (dir != null && fileName != null) {
            String filepath = dir.getPath() + "/" + fileName;
            File file = new File(filepath);
            if (file.exists()) {
                result = file.delete();
                Log.i(TAG, methodName + ":" + filepath + ",result:" + result);
            } else {
                Log.e(TAG, methodName + " failed. file not exist. path:" + filepath);
            }
        } else {
            Log.e(TAG, methodName + " failed. dir:" + dir + ", name:" + fileName);
        }
        return result;
    }

    //Collections sort with firmware and mycon on top,then alphabets order
    private void sortList(List<Map<String, String>> apps) {
        Collections.sort(apps, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                // Every branch below overwrites this starting value.
                int ret = -1;
                String namelhs = lhs.get("APP_NAME");
                String namerhs = rhs.get("APP_NAME");
                // Firmware goes before Keymicon, and both go before any other entry. For example,
                // "Keymicon" against "Camera" gives -1.
                if (namelhs.equals(FIRMWARE_VERSION) && namerhs.equals(KEYMYCOM_VERSION)) {
                    ret = -1;
                } else if (namelhs.equals(KEYMYCOM_VERSION) && namerhs.equals(FIRMWARE_VERSION)) {
                    ret = 1;
                } else if (namelhs.equals(FIRMWARE_VERSION) || namelhs.equals(KEYMYCOM_VERSION)) {
                    ret = -1;
                } else if (namerhs.equals(FIRMWARE_VERSION) || namerhs.equals(KEYMYCOM_VERSION)) {
                    ret = 1;
                } else {
                    // Other entries compare by name ignoring case, so "alpha" sorts before "Beta".
                    ret = namelhs.compareToIgnoreCase(namerhs);
                }
                return ret;
            }
        });
    }
}
