package com.example.tongxinyuan.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: starts Fresco and keeps the screens that are finished together.
 */
public class ProjectApplication extends Application {

    /** Open screens, finished together on logout. */
    public static List<Activity> activitys = new ArrayList<Activity>();
    /** Screens of a running compose or picture flow, finished together when it ends. */
    public static List<Activity> tempAcivty = new ArrayList<Activity>();
    public static List<Activity> tempGrowAcivty = new ArrayList<Activity>();

    private static ProjectApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }

    public static Context getApplication() {
        return instance;
    }
}
