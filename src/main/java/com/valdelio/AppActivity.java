/*
 * Unity player activity that registers itself with AppTools in onCreate, so AppTools can show
 * toasts and the rate dialog on it; the other overrides only log and call the parent.
 */
package com.valdelio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class AppActivity extends UnityPlayerActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// call UnityPlayerActivity.onCreate()
		Log.d("AppActivity", "AppActivity onCreate()");
		// The parent must set up the Unity player before this activity is handed to AppTools.
		super.onCreate(savedInstanceState);

		// register this activity with AppTools
		AppTools.SetActivity(this);
	}
    @Override
    protected void onResume() {
        Log.d("AppActivity", "AppActivity onResume()");
        super.onResume();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    Log.d("AppActivity", "AppActivity onActivityResult()");
	}
}
