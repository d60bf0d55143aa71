package com.dralaro.btusblogger;

import android.app.Application;

// 應用程式
public class App extends Application {

    @Override
    public void onCreate() {
        // Nothing is initialised here; AppBase.InitSetting must be called elsewhere before
        // AppBase.context or the device lists are relied on.
        super.onCreate();
    }


}
