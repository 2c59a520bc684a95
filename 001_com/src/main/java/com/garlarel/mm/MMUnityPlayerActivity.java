/*
 * Unity activity that tells the Unity scene it is ready once created, and on request builds
 * IMEModule instances on the UI thread and passes each one to the registered IGlobalEventListener.
 */
package com.garlarel.mm;

import android.os.Bundle;

import com.garlarel.mm.ime.IIMEModuleEventListener;
import com.garlarel.mm.ime.IMEModule;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MMUnityPlayerActivity extends UnityPlayerActivity {

    IGlobalEventListener globalEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.UnitySendMessage("MMAndroidPluginBehaviour","OnAndroidActivityReady","");
    }

    public void setGlobalEventListener(IGlobalEventListener listener) {
        globalEventListener = listener;
    }

    public void requestCreateIMEModule(IIMEModuleEventListener listener) {
        // globalEventListener is used without a null check, so setGlobalEventListener must be
        // called first.
        runOnUiThread(() -> globalEventListener.onIMEModuleCreated(new IMEModule(this, mUnityPlayer, listener)));
    }
}
