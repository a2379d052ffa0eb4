package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import app.resources.ErrorReporter;
import app.NotificationHelper;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import cache.CallerDataCache;

import com.calldorado.ads.adsapi.AdsAPI;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.FirstLaunchStore;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.initializer.AppPrefInitializer;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.initializer.FirebaseInitializer;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.initializer.ReprintInitializer;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.initializer.SugarInitializer;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.initializer.TimberInitializer;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.wizard.WizardActivity;

import hn.l_2;

import state.AppState;

import util.CallerDataSource;

import vm.v_2;

public class CallMasterApp extends i4.b_2 {
    public static CallMasterApp instance;
    public static boolean isInitialized = false;
    /**
     * Handler() binds to the looper of the constructing thread, which for an Application is the
     * main thread.
     */
    public final Handler mainHandler = new Handler();

    public CallMasterApp() {
        // Set in the constructor as well, so getInstance is non-null before onCreate runs.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        AdsAPI.k(this);

        AdsAPI.w(new l_2<String, v_2>() {
            @Override
            public v_2 invoke(String campaignName) {
                fp.a_2.d("Campaign name received:%s", campaignName);
                WizardActivity.saveCampaignName(CallMasterApp.getInstance(), campaignName);
                return null;
            }
        });
        y4.a_2.e(this).f(SugarInitializer.class);
        StartupTasks.run();
        y4.a_2.e(this).f(TimberInitializer.class);
        y4.a_2.e(this).f(FirebaseInitializer.class);
        // On API 32 and lower this always runs; on 33 and above only after the first launch.
        if (Build.VERSION.SDK_INT <= 32 || !FirstLaunchStore.isFirstLaunch(this)) {
            NotificationHelper.getInstance(this).setUp();
        }
        try {
            // Caller data loads off the main thread; the cache may be unfilled while onCreate and
            // early callers continue.
            new Thread(() -> {
                initCallerData();
            }).start();
        } catch (Throwable th) {
            Log.e("CallMasterApp", "onCreate", th);
        }
        y4.a_2.e(this).f(AppPrefInitializer.class);
        y4.a_2.e(this).f(ReprintInitializer.class);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this release cannot be
        // relied on.
        super.onTerminate();
        AppState.release();
    }

    public static CallMasterApp getInstance() {
        return instance;
    }

    public static CallMasterApp getApplicationInstance() {
        return instance;
    }


    private void initCallerData() {
        CallerDataCache.getInstance().init(CallerDataSource.load(getApplicationContext()));
    }

    // Forwards warnings that carry a throwable to the error reporter.
    public static class ErrorReportingTree extends fp.a_2.c_2 {
        @Override
        public void m(int priority, String tag, String message, Throwable t) {
            // The first two tests are implied by priority == 5, Log.WARN.
            if (priority != 2 && priority != 3 && t != null && priority == 5) {
                ErrorReporter.report(t);
            }
        }
    }
}
