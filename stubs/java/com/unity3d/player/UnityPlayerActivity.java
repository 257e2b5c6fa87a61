/*
 * Stand-in for Unity's UnityPlayerActivity (the Unity engine is a host and is not rebuilt): a plain
 * Activity, so that the game's MainActivity runs its SDK calls as it would inside Unity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
