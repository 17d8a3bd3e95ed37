/*
 * Starts the remote and assistant services, binds to the assistant service, and fills a horizontal
 * tool grid whose tiles open the tool screens. One main-thread Handler drives two timed jobs: an
 * update check posted once, one second after creation, and the Wi-Fi icon refresh, which
 * reschedules itself. The text views of the clean and uninstall tiles are captured when those
 * tiles are built and are later rewritten by refreshView on restart. onDestroy reverses the
 * service start and binding, drops all pending messages and clears the global activity reference.
 */
package com.zalvono.tvassistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.app.ui.TvUninstallActivity;
import com.zalvono.tvassistant.cleantv.model.CleanUtils;
import com.zalvono.tvassistant.cleantv.model.PackageUtils;
import com.zalvono.tvassistant.cleantv.ui.CleanTVActivity;
import com.zalvono.tvassistant.component.CustomDialog;
import com.zalvono.tvassistant.component.gridview.horizontal.HorizontalGridView;
import com.zalvono.tvassistant.component.gridview.horizontal.PagerAdapterExt;
import com.zalvono.tvassistant.component.gridview.horizontal.ViewPagerExt;
import com.zalvono.tvassistant.network.ui.NetWorkActivity;
import com.zalvono.tvassistant.pub.Constants;
import com.zalvono.tvassistant.soft.update.SoftUpdateManager;
import com.zalvono.tvassistant.storage.ui.TvStorageManageActivity;
import com.zalvono.tvassistant.utils.DateUtil;
import com.zalvono.tvassistant.utils.SharedPreferencesHelper;
import com.zalvono.tvassistant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen with a four-tile tool box for clean, uninstall, network and storage. The clean and
 * uninstall tiles show summaries read from shared preferences, and a Wi-Fi signal icon is polled
 * once a second until the screen is destroyed.
 */
public class MainActivity extends Activity implements View.OnClickListener,
        ServiceConnection {
    /**
     * Set in makeView for tiles 0 and 1 and reused by refreshView, so refreshView needs those
     * tiles to have been built first.
     */
    TextView mTVFreeSpace;
    TextView mTVCleanTime;
    TextView mTVMayUninstall;
    private HorizontalGridView mToolsBox;

    /**
     * Created as a field on the main thread, so its messages run on the UI thread; onDestroy
     * removes all of its messages, which ends the Wi-Fi loop and cancels any update check that has
     * not run yet.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_TYPE_CHECK_UPDATE is posted one second after onCreate to run the update check.
            // MSG_REFRESH_WIFI_SIGNAL re-polls Wi-Fi. MSG_REFRESH_SPACE_TIME and
            // TYPE_SOFTUPDATE_RETURN are not posted in this class; this handler is passed to
            // SoftUpdateManager.checkUpdate.
            switch (msg.what) {
                case Constants.MSG_TYPE_CHECK_UPDATE:
                    SoftUpdateManager.getInstence().checkUpdate(
                            MainActivity.this, handler);
                    break;
                case Constants.MSG_REFRESH_SPACE_TIME:
                    refreshView();
                    break;
                case Constants.MSG_REFRESH_WIFI_SIGNAL:
                    refreshWifiSignal();
                    break;
                case Constants.TYPE_SOFTUPDATE_RETURN:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        /** 启动服务 */
        Intent rintent = new Intent()
                .setClass(this, AssistantRemoteService.class);
        // Both services are started so they outlive this binding; only AssistantService is also
        // bound, with this activity as the connection.
        this.startService(rintent);
        Intent intent = new Intent().setClass(this, AssistantService.class);
        this.startService(intent);
        bindService(intent, this, Context.BIND_AUTO_CREATE);
        initView();
        initData();
        // Exposed to other code through a static field; onDestroy clears it only if it still
        // points at this instance.
        AssistantApplication.gMainActivity = this;
        // The update check waits 1000 ms; if the activity is destroyed first, onDestroy removes
        // the message and the check never runs.
        handler.sendEmptyMessageDelayed(Constants.MSG_TYPE_CHECK_UPDATE, 1000);
    }

    @Override
    protected void onDestroy() {
        /** 停止服务 */
        Intent rintent = new Intent()
                .setClass(this, AssistantRemoteService.class);
        // AssistantApplication also binds AssistantService with BIND_AUTO_CREATE, and Android
        // keeps a started and bound service until it is stopped and every binding is gone, so
        // stopService alone does not end it while that binding lasts.
        this.stopService(rintent);
        Intent liveIntent = new Intent().setClass(this, AssistantService.class);
        this.stopService(liveIntent);
        unbindService(this);
        // Must run before super.onDestroy; otherwise the self-rescheduling Wi-Fi refresh would
        // keep calling findViewById on the destroyed activity every second.
        handler.removeCallbacksAndMessages(null);
        // The guard keeps a newer MainActivity's reference if that instance was created before
        // this one was destroyed.
        if (AssistantApplication.gMainActivity == this) {
            AssistantApplication.gMainActivity = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化View
     */
    @SuppressLint({"NewApi"})
    private void initView() {
        // 获取wifi信号
        refreshWifiSignal();
        mToolsBox = (HorizontalGridView) findViewById(R.id.gv_tools_box);
        // The order of this list fixes the position numbers used by both the click switch and
        // makeView: 0 clean, 1 uninstall, 2 network, 3 storage. Reordering tiles means changing
        // all three places together.
        final List<ToolsBoxMsg> listmsg = new ArrayList<ToolsBoxMsg>(4);
        ToolsBoxMsg tbmClean = new ToolsBoxMsg(getResources().getString(
                R.string.str_system_clean), R.drawable.main_clean_bg,
                R.drawable.bg_main_clean_selector);
        ToolsBoxMsg tbmUninsall = new ToolsBoxMsg(getResources().getString(
                R.string.str_app_uninstall), R.drawable.main_app_bg,
                R.drawable.bg_main_app_selector);
        ToolsBoxMsg tbmNet = new ToolsBoxMsg(getResources().getString(
                R.string.str_network_check), R.drawable.main_network_bg,
                R.drawable.bg_main_network_selector);
        ToolsBoxMsg tbmDisk = new ToolsBoxMsg(getResources().getString(
                R.string.str_files_manage), R.drawable.main_file_bg,
                R.drawable.bg_main_file_selector);
        listmsg.add(tbmClean);
        listmsg.add(tbmUninsall);
        listmsg.add(tbmNet);
        listmsg.add(tbmDisk);

        // Gives the tool box initial key focus, so remote navigation starts on the tiles.
        mToolsBox.requestFocus();
        mToolsBox.setIgnoreHorizontalFocusables(true);
        mToolsBox.setData(listmsg);
        mToolsBox.setOnItemClickListener(new ViewPagerExt.OnItemClickListener() {
            @SuppressLint({"ShowToast"})
            @Override
            public void onItemClick(ViewPager parent, View view, int position,
                                    long id) {
                // The position matches the listmsg index; any position outside 0 to 3 falls to
                // default and opens nothing.
                switch (position) {
                    case 0:

                        /** 显示扫描界面 */
                        Intent iClean = new Intent(MainActivity.this,
                                CleanTVActivity.class);
                        startActivity(iClean);
                        break;
                    case 1:

                        Intent iuninstall = new Intent(MainActivity.this,
                                TvUninstallActivity.class);
                        startActivity(iuninstall);
                        break;
                    case 2:

                        Intent iNetWork = new Intent(MainActivity.this,
                                NetWorkActivity.class);
                        startActivity(iNetWork);
                        break;
                    case 3:

                        Intent iStorage = new Intent(MainActivity.this,
                                TvStorageManageActivity.class);
                        startActivity(iStorage);
                        break;
                    default:
                        break;
                }
            }
        });
        mToolsBox.setGetSubDetailView(new PagerAdapterExt.GetSubDetailView() {
            @Override
            public View makeView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so every call inflates a fresh view; for tiles 0 and 1
                // this also replaces the text views held in the fields.
                View view;
                LayoutInflater mInflater = LayoutInflater.from(MainActivity.this);
                switch (position) {
                    case 0:
                        view = mInflater.inflate(R.layout.item_tools_box_clean,
                                null);
                        SharedPreferencesHelper sph = SharedPreferencesHelper.getInstence(getApplicationContext());
                        String sGarbageSize = sph.getStringValue("clean_garbage_size");
                        // An empty or missing size shows as 0, while a non-numeric stored value
                        // makes Long.valueOf throw NumberFormatException; for example the stored
                        // string "2048" is passed to CleanUtils.getFormatSize as 2048.
                        long lSize = 0;
                        if (StringUtils.isEmpty(sGarbageSize))
                            lSize = 0;
                        else
                            lSize = Long.valueOf(sGarbageSize);
                        mTVFreeSpace = (TextView) view.findViewById(R.id.tv_clean_space);
                        mTVFreeSpace.setText(CleanUtils.getFormatSize(lSize));

                        String sCleanTime = sph.getStringValue("clean_garbage_time");
                        // An empty time is passed as 0 to DateUtil.convertCleanTime, whose text is
                        // appended after the last-clean-time label.
                        long l = 0;
                        if (StringUtils.isEmpty(sCleanTime))
                            l = 0;
                        else
                            l = Long.valueOf(sCleanTime);
                        mTVCleanTime = (TextView) view.findViewById(R.id.tv_clean_time);
                        mTVCleanTime.setText(getResources().getString(
                                R.string.str_last_clean_time)
                                + DateUtil.convertCleanTime(
                                MainActivity.this, l));
                        break;
                    case 1:
                        view = mInflater.inflate(
                                R.layout.item_tools_box_uninstall, null);
                        mTVMayUninstall = (TextView) view.findViewById(R.id.tv_app_may_uninstall);
                        // The count comes from PackageUtils each time this tile is built, so it
                        // reflects the installed packages at inflation time.
                        mTVMayUninstall.setText(getResources().getString(
                                R.string.uninstall_main_total_uninstall)
                                + PackageUtils
                                .getMayUninstallPkgNum(MainActivity.this));

                        break;
                    default:
                        view = mInflater.inflate(R.layout.item_tools_box, null);
                        break;
                }
                // Every tile layout used above must contain iv_ico and tv_caption, or these
                // lookups return null and the set calls below throw.
                ImageView ivICO = (ImageView) view.findViewById(R.id.iv_ico);
                // listmsg is captured from initView, so the position must stay within its four
                // entries or get throws IndexOutOfBoundsException.
                ivICO.setImageResource(listmsg.get(position).getDispImage());
                TextView tvCaption = (TextView) view
                        .findViewById(R.id.tv_caption);
                tvCaption.setText(listmsg.get(position).getDispCaption());
                view.setBackgroundResource(listmsg.get(position).getBGImage());
                return view;
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the activity comes back after being stopped, such as on return from
        // a tool screen, so the summaries pick up a clean or uninstall done there.
        refreshView();
    }

    /**
     * 最近一秒内已清理则弹出提示，否则打开清理界面
     */
    @SuppressWarnings("unused")
    private void checkShowCleanActitity() {
        String sCleanTime = SharedPreferencesHelper.getInstence(getApplicationContext()).getStringValue("clean_garbage_time");
        long lTime = 0;
        if (StringUtils.isEmpty(sCleanTime))
            lTime = System.currentTimeMillis();
        else
            lTime = Long.valueOf(sCleanTime);
        if ((System.currentTimeMillis() - lTime) > (1000) || StringUtils.isEmpty(sCleanTime)) {
            /** 显示扫描界面 */
            Intent iClean = new Intent(MainActivity.this, CleanTVActivity.class);
            startActivity(iClean);
        } else {
            CustomDialog.showMessageDialog(this,
                    "");
        }
    }

    /**
     * Repeats makeView's parsing for tiles 0 and 1 but writes into the fields saved there instead
     * of inflating; the same empty-to-zero and NumberFormatException rules apply.
     */
    private void refreshView() {
        SharedPreferencesHelper sph = SharedPreferencesHelper
                .getInstence(getApplicationContext());
        String sGarbageSize = sph.getStringValue("clean_garbage_size");
        long lSize = 0;
        if (StringUtils.isEmpty(sGarbageSize))
            lSize = 0;
        else
            lSize = Long.valueOf(sGarbageSize);
        mTVFreeSpace.setText(CleanUtils.getFormatSize(lSize));

        String sCleanTime = sph.getStringValue("clean_garbage_time");
        long l = 0;
        if (StringUtils.isEmpty(sCleanTime))
            l = 0;
        else
            l = Long.valueOf(sCleanTime);
        mTVCleanTime.setText(getResources()
                .getString(R.string.str_last_clean_time)
                + DateUtil.convertCleanTime(this, l));
        mTVMayUninstall.setText(getResources().getString(
                R.string.uninstall_main_total_uninstall)
                + PackageUtils.getMayUninstallPkgNum(this));
    }

    /**
     * 初始化数据
     */
    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; the exit dialog from CustomDialog is shown
        // instead.
        CustomDialog.showExitDialog(this);
    }

    /**
     * Reads the current connection on each call and then reschedules itself, so the single call
     * from initView starts a loop that runs once a second until onDestroy removes the message.
     */
    private void refreshWifiSignal() {
        // 设置信号
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ImageView ivSiganl = (ImageView) findViewById(R.id.iv_wifi_signal);
        // A null BSSID is taken as no associated access point, and the icon is hidden.
        if (wifiInfo != null && wifiInfo.getBSSID() != null) {
            ivSiganl.setVisibility(View.VISIBLE);
            // With 5 levels, calculateSignalLevel maps the RSSI to a value from 0 through 4, one
            // per case below; for example level 2 selects wifi_signal_2.
            int signalLevel = WifiManager.calculateSignalLevel(
                    wifiInfo.getRssi(), 5);
            switch (signalLevel) {
                case 0:
                    ivSiganl.setImageResource(R.drawable.wifi_signal_0);
                    break;
                case 1:
                    ivSiganl.setImageResource(R.drawable.wifi_signal_1);
                    break;
                case 2:
                    ivSiganl.setImageResource(R.drawable.wifi_signal_2);
                    break;
                case 3:
                    ivSiganl.setImageResource(R.drawable.wifi_signal_3);
                    break;
                case 4:
                    ivSiganl.setImageResource(R.drawable.wifi_signal_4);
                    break;
            }
        } else {
            ivSiganl.setVisibility(View.GONE);
        }
        // Polls on without a connection too, so the icon comes back after a reconnect.
        handler.sendEmptyMessageDelayed(Constants.MSG_REFRESH_WIFI_SIGNAL, 1000);
    }

    /**
     * Neither connection callback uses the binder or records connection state.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
