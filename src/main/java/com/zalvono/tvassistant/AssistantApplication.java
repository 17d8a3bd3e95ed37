/*
 * Application entry point that builds a shared image cache, starts and binds AssistantService for
 * the whole process, and registers the clean-TV and network controllers in the inherited
 * controllerMap, keyed by their class. gMainActivity is a static slot that MainActivity fills and
 * clears.
 */
package com.zalvono.tvassistant;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalvono.tvassistant.cleantv.controller.CleanTVController;
import com.zalvono.tvassistant.image.cache.ImageCache;
import com.zalvono.tvassistant.network.controller.NetWorkController;
import com.zalvono.tvassistant.pub.BaseApplication;
import com.zalvono.tvassistant.utils.MLog;

public class AssistantApplication extends BaseApplication implements
        ServiceConnection {
    public static Context gMainActivity;
    public static ImageCache gImageCache;

    @Override
    public void onCreate() {
        super.onCreate();
        gImageCache = new ImageCache(this);
        startService();
    }

    @Override
    public void initController() {
        super.initController();
        // super.initController runs first, so entries from BaseApplication are added before these
        // two; a put with the same class key replaces the earlier entry.
        controllerMap.put(CleanTVController.class, new CleanTVController(this));
        controllerMap.put(NetWorkController.class, new NetWorkController(this));
    }

    private void startService() {
        // The service is both started and bound: starting keeps it alive without clients, and
        // BIND_AUTO_CREATE creates it if needed; the connection callbacks below only log.
        Intent intent = new Intent().setClass(this, AssistantService.class);
        this.startService(intent);
        this.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MLog.e("AssistantService", "onServiceConnected............");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MLog.e("AssistantService", "onServiceDisconnected............");
    }
}
