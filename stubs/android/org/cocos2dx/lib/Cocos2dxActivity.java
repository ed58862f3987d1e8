/*
 * Stand-in for the cocos2d-x engine's activity, which is not in this repository: only the members
 * AppActivity uses. The content view is a plain FrameLayout where the engine's GL view would be,
 * so views can be added over it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private boolean mEnableVirtualButton = true;

    public void setEnableVirtualButton(boolean enable) {
        mEnableVirtualButton = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
