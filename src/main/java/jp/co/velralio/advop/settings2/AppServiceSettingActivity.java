/*
 * Lists the installed non-system applications in a table. Each row has a button that tries to open
 * that application's ServiceSettingActivity. onResume drives every pass: it removes the rows added
 * by the previous pass, resets the count, lets getAppView fill the parallel name arrays and then
 * lets createTable build a header row plus one row per application. A button's view id is its row
 * index, and its click handler uses that index to look up both arrays, so the arrays must be
 * filled before createTable runs.
 */
package jp.co.velralio.advop.settings2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class AppServiceSettingActivity extends Activity {
    private static final String TAG = "Settings2:AppServiceSettingActivity";
    /**
     * appName and packageName are parallel arrays ordered by position among the non-system apps,
     * so index i in each matches the id given to detail_btn[i].
     */
    String[] appName;
    String[] packageName;
    /**
     * Number of non-system apps, which sizes the arrays and the row loop; getAppView adds to it
     * rather than assigning it.
     */
    int appNum = 0;
    /**
     * Number of rows currently in the table, the header plus one per app, so onResume can remove
     * exactly those rows before rebuilding.
     */
    int viewCount = 0;
    Button[] detail_btn;
    /**
     * Context used to build every view and toast in createTable and its click handlers; it is
     * assigned in onResume before createTable needs it.
     */
    Context con = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_service_setting_layout);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();// このアクティビティを終了
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return isConsumed;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // Rows from an earlier resume are removed from index 0 so that coming back from a launched
        // settings screen does not duplicate the list; with 5 apps viewCount is 6 and six views
        // are removed.
        if(viewCount > 0){
            TableLayout tablelayout = (TableLayout) findViewById(R.id.TableLayout_u);
            tablelayout.removeViews(0, viewCount);
            viewCount = 0;
        }
        // Reset is required because getAppView increments appNum from its current value.
        appNum = 0;

        getAppView();

        // Must come before createTable, which creates all its views with con.
        con = this;
        createTable();
    }

    /**
     * インストールされているアプリケーションのパッケージ名とアプリケーションの表示名を取得
     */
    private void getAppView() {
        PackageManager pm = getPackageManager();
        // The list is walked twice: the first pass counts apps without FLAG_SYSTEM to size the
        // arrays, and the second fills them in the same order, so j ends equal to appNum.
        List<ApplicationInfo> list = pm
                .getInstalledApplications(PackageManager.GET_ACTIVITIES);

        // インストールされているアプリケーションの数をカウント
        for (ApplicationInfo item : list) {

            //システムアプリは判定から除外
            if((item.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM){
                    appNum=appNum+1;


            }
        }

        appName = new String[appNum];
        packageName = new String[appNum];

        int j = 0;

        // 最新の情報を取得
        for (ApplicationInfo item : list) {

            //システムアプリは判定から除外
            if((item.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM){

            }else{

                String label = item.loadLabel(pm).toString();

                if (label != null) {
                    appName[j] = label;
                }

                // If the package lookup throws NameNotFoundException, packageName[j] stays null
                // while appName[j] is still set.
                PackageInfo info = null;
                try {
                    info = pm.getPackageInfo(item.packageName, PackageManager.GET_META_DATA);

                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (info != null) {
                    packageName[j]=info.packageName;
                }

                // j advances for every non-system app, even when a lookup fails, so the two arrays
                // stay aligned index by index.
                j++;
            }
        }
    }

    /**
     * テーブルを作る
     */
    public void createTable() {
        Log.i(TAG,":createTable()");

        TableLayout tablelayout = (TableLayout) findViewById(R.id.TableLayout_u);
        tablelayout.setOrientation(TableLayout.VERTICAL);
        tablelayout.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // Stretching column 0 lets the name column take the spare width, which pushes each detail
        // button to the right edge.
        tablelayout.setColumnStretchable(0, true);
        tablelayout.setPadding(5, 5, 5, 5);

        TableRow tablerow_head = new TableRow(con);

        TextView appNameHead = new TextView(con);
        appNameHead.setPadding(20, 0, 20, 0);
        TextView packageNameHead = new TextView(con);
        appNameHead.setText(getString(R.string.apk_name));
        appNameHead.setTextColor(Color.BLACK);
        tablerow_head.addView(appNameHead);
        tablerow_head.setBackgroundColor(Color.GREEN);
        tablelayout.addView(tablerow_head);
        viewCount++;

        TableRow tr[] = new TableRow[appNum];
        TextView appName_view[] = new TextView[appNum];
        detail_btn = new Button[appNum];

        for (int i = 0; i < appNum; i++) {
            appName_view[i] = new TextView(con);
            detail_btn[i] = new Button(con);
            appName_view[i].setTextColor(Color.WHITE);
            appName_view[i].setText(appName[i]);
            appName_view[i].setPadding(20, 0, 20, 0);

            detail_btn[i].setText(R.string.detail_button_label);
            detail_btn[i].setPadding(30, 0, 30, 0);
            // The row index stored as the view id is the only link from a click back to its app;
            // onClick reads it with v.getId().
            detail_btn[i].setId(i);
            detail_btn[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int selected = v.getId();
                    boolean isStartActivity = true;
                    Intent intent = new Intent();
                    // First attempt targets <package>.ServiceSettingActivity; for package
                    // com.example.app that is com.example.app.ServiceSettingActivity.
                    intent.setClassName(packageName[selected], packageName[selected]
                            + ".ServiceSettingActivity");
                    try {
                        Log.i(TAG, "startActivity:"+ packageName[selected]
                                + ".ServiceSettingActivity");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        isStartActivity = false;
                    } catch (SecurityException se) {
                        se.printStackTrace();
                        isStartActivity = false;
                        Toast.makeText(con, appName[selected] + ":"
                                + getString(R.string.no_permission_message), Toast.LENGTH_SHORT)
                                .show();
                    }

                    // Second attempt targets <package>.activity.ServiceSettingActivity; if this
                    // also fails, a toast reports either no setting screen or no permission.
                    if (!isStartActivity) {

                        intent.setClassName(packageName[selected],
                                packageName[selected]+ ".activity.ServiceSettingActivity");
                        try {
                            Log.i(TAG, "startActivity:"+ packageName[selected]
                                    + ".activity.ServiceSettingActivity");
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(con, appName[selected] + ":"
                                    + getString(R.string.no_setting_message), Toast.LENGTH_SHORT)
                                    .show();
                            Log.i(TAG, packageName[selected]
                                    + " can't start ServiceSettingActivity");
                        } catch (SecurityException se) {
                            se.printStackTrace();
                            Toast.makeText(con, appName[selected] + ":"
                                    + getString(R.string.no_permission_message), Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                }
            });

            tr[i] = new TableRow(con);

            tr[i].addView(appName_view[i]);
            tr[i].addView(detail_btn[i]);

            // Even rows are gray and odd rows light gray, so row 0 is gray.
            if (i % 2 == 0) {
                tr[i].setBackgroundColor(Color.GRAY);

            } else {
                tr[i].setBackgroundColor(Color.LTGRAY);
            }
            tablelayout.addView(tr[i]);
            viewCount++;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
