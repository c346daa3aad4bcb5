package com.valdelio;

import android.app.Application;

import com.brivelor.kiitochina.zombietoss.mm.ZombieTossActivity;
import com.norratro.GgeeSdk;
import com.norratro.R;

public class AppExtendedApplication extends Application
{
	/**
	 * Nothing in the shown code reads this flag.
	 */
	boolean isProduction = true;

    public void onCreate()
    {
        super.onCreate();
        // The launcher (com.norratro.GgeeActivity) needs the SDK; its menu's Start opens the game.
        GgeeSdk.createInstance(this, R.xml.ggee_config, getString(R.string.ggee_application_game_name),
                R.drawable.ggee_icon, ZombieTossActivity.class.getName(), GgeeSdk.SERVICE_ID_JAPAN);
    }
}
