/*
 * Base class whose only addition is a protected field that subclasses fill with their UnityPlayer.
 */
package com.renratia.activity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The activity that holds the Unity player.
 */
public class RenraTiaBaseActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
}
