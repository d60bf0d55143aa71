package com.dralaro.btusblogger;

import android.app.Application;

import com.obvania.bluetooth.BleManager;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.AppConfig;

// 應用程式
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any class that keeps a folder path from AppBase is first used.
        BleManager.getInstance().init(this);
        AppBase.InitSetting(this);
        AppConfig.InitConfig(this);
    }


}
