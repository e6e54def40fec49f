package com.nf.base;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity a Cocos2d-x game extends; PushJniService runs its native callbacks on its GL
 * thread.
 */
public class Cocos2dxActivityBase extends Cocos2dxActivity {
}
