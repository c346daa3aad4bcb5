package com.valdelio;

import android.app.Application;

public class AppExtendedApplication extends Application
{
	/**
	 * Nothing in the shown code reads this flag.
	 */
	boolean isProduction = true;

    public void onCreate()
    {
        super.onCreate();
    }
}
