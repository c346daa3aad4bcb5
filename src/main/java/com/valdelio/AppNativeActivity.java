/*
 * Native-activity variant of the Unity player activity that registers itself with AppTools in
 * onCreate, giving AppTools an activity for toasts and dialogs; the other overrides only log and
 * call the parent.
 */
package com.valdelio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerNativeActivity;

public class AppNativeActivity extends UnityPlayerNativeActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d("AppNativeActivity", "AppNativeActivity onCreate()");
        // The parent's setup runs before this activity is registered.
        super.onCreate(savedInstanceState);

        AppTools.SetActivity(this);
    }

    @Override
    protected void onResume() {
        Log.d("AppNativeActivity", "AppNativeActivity onResume()");

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("AppNativeActivity", "AppNativeActivity onActivityResult()");
    }

}
