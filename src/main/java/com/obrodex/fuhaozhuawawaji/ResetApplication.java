/*
 * Holds process-wide state for the app: a main-thread Handler, the application Context, a list of
 * open BaseActivity instances, scene dimensions, and static helpers for string preferences.
 * Android calls attachBaseContext first, where MultiDex is installed. It then calls onCreate, which
 * fills appContext, activities and mainHandler and configures SdkConfig. Every helper here reads
 * those fields, so none of them may be used before onCreate has run.
 */
package com.obrodex.fuhaozhuawawaji;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import base.BaseActivity;

import androidx.core.content.SharedPreferencesCompat;

import java.util.ArrayList;
import java.util.List;

import channel.ChannelConfig;

import util.SdkConfig;

import androidx.multidex.MultiDex;

public class ResetApplication extends Application {

    public static Handler mainHandler;
    private static ResetApplication instance;
    private static Context appContext;
    /**
     * Created in onCreate, and addActivity, finishAll and removeActivity all read it, so calling
     * them earlier fails on a null list.
     */
    private List<BaseActivity> activities;
    private static int sceneWidth;
    private static int sceneHeight;
    private static int sceneDepth;

    public static int getSceneWidth() {
        return sceneWidth;
    }

    public static void setSceneWidth(int width) {
        sceneWidth = width;
    }

    public static void setSceneDepth(int depth) {
        sceneDepth = depth;
    }

    public static void setSceneHeight(int height) {
        sceneHeight = height;
    }

    public static ResetApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;

    }

    /**
     * Needs appContext, which onCreate sets; every value lives in the one private file
     * catchdoll.pref.
     */
    public static SharedPreferences getPreferences() {
        return getAppContext().getSharedPreferences("catchdoll.pref", MODE_PRIVATE);
    }

    public static String loadString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    /**
     * The edit is handed to SharedPreferencesCompat.EditorCompat, which applies it in the
     * background.
     */
    public static void saveString(String key, String value) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putString(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * An activity already in the list is ignored, so registering it twice keeps a single entry.
     */
    public void addActivity(BaseActivity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finishAll() {
        for (BaseActivity activity : activities) {
            activity.finish();
        }
    }

    /**
     * Removes the activity from the list and also finishes it; an activity that was never
     * registered is left running.
     */
    public void removeActivity(BaseActivity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
            activity.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        instance = this;
        activities = new ArrayList<>();
        mainHandler = new Handler();
        SdkConfig.getInstance(this)
                .setChannel("ccc", ChannelConfig.channel)
                .setTag("zhuawawa");
    }

}
