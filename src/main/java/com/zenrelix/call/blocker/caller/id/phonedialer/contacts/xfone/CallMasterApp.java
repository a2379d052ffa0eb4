/*
 * Application entry point that stores itself in a static field, so other code can get a context
 * without being passed one. It runs start-up in a fixed order on the main thread: the ad SDK and
 * its campaign listener, the Sugar initializer, StartupTasks, Timber, Firebase, then notification
 * channels. Caller data then loads on a background thread, followed by the AppPref and Reprint
 * initializers. It also supplies WorkManager's configuration.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import app.resources.ErrorReporter;
import app.calls.NotificationChannels;

import android.app.Application;
import android.content.Context;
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

import androidx.startup.AppInitializer;
import androidx.work.Configuration;

import state.AppState;

import util.CallerDataSource;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import timber.log.Timber;

public class CallMasterApp extends Application implements Configuration.Provider {
    public static CallMasterApp instance;
    public static boolean isInitialized = false;
    /** Set by CallRecorder once a recording has been kept. */
    public static boolean recordingSaved = false;
    public final Handler mainHandler = new Handler();

    /**
     * Set in the constructor as well as in onCreate, so the static getters return this object from
     * construction on.
     */
    public CallMasterApp() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        AdsAPI.initialize(this);

        // Each campaign name the ad SDK reports is passed to WizardActivity together with the
        // application instance.
        AdsAPI.registerCampaignListener(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String campaignName) {
                Timber.d("Campaign name received:%s", campaignName);
                WizardActivity.handleCampaign(CallMasterApp.getInstance(), campaignName);
                return null;
            }
        });
        AppInitializer.getInstance(this).initializeComponent(SugarInitializer.class);
        StartupTasks.run();
        AppInitializer.getInstance(this).initializeComponent(TimberInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(FirebaseInitializer.class);
        // Channels are created on every start on API 32 and lower. On newer versions they are
        // created only when FirstLaunchStore reports this is not the first launch; for example, a
        // first launch on API 34 skips this step.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 || !FirstLaunchStore.isFirstLaunch(this)) {
            NotificationChannels.getInstance(this).setupAllChannels();
        }
        // The caller data load runs on a new thread. The catch covers only creating and starting
        // that thread, so an exception inside initCallerData is not caught here.
        try {
            new Thread(() -> {
                initCallerData();
            }).start();
        } catch (Throwable th) {
            Log.e("CallMasterApp", "onCreate", th);
        }
        AppInitializer.getInstance(this).initializeComponent(AppPrefInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(ReprintInitializer.class);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppState.release();
    }

    /**
     * WorkManager starts on demand with this configuration: the app has no merged manifest, so
     * the library's own start-up provider is not declared.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static CallMasterApp getInstance() {
        return instance;
    }

    public static CallMasterApp getApplicationInstance() {
        return instance;
    }

    /** The application context. */
    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return getAppContext();
    }


    private void initCallerData() {
        CallerDataCache.getInstance().init(CallerDataSource.load(getApplicationContext()));
    }

    // Forwards warnings that carry a throwable to the error reporter.
    public static class ErrorReportingTree extends Timber.Tree {
        @Override
        public void log(int priority, String tag, String message, Throwable t) {
            // With Android log priorities, 2 is VERBOSE, 3 is DEBUG and 5 is WARN, so the test
            // reduces to a WARN entry with a throwable. Timber.w(e) is reported, but an ERROR
            // entry or a warning without a throwable is not.
            if (priority != 2 && priority != 3 && t != null && priority == 5) {
                ErrorReporter.report(t);
            }
        }
    }
}
