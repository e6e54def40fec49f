package org.cocos2dx.javascript.base;

import com.nf.base.Cocos2dxActivityBase;

/**
 * Stand-in for a Cocos2d-x game's own base activity (game code, not part of this SDK): the Cocos
 * activity that hands itself to org.cocos2dx.javascript.service.JniService.Init. Its context
 * (getContext) and system services come from the engine's Cocos2dxActivity.
 */
public class BaseAppActivity extends Cocos2dxActivityBase {

    /** Called when the game's script asks the SDK to start (JniService.InitSdk); a game starts its SDK modules here. */
    public void InitSdk() {
    }
}
