// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (not rebuilt here): a content frame holding
// the view that onCreateView() gives, and a "GL thread" that is the main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.addView(onCreateView());
		setContentView(mFrameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public FrameLayout getContentView() {
		return mFrameLayout;
	}

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
