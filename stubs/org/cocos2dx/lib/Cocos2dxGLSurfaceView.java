// Stand-in for the Cocos2d-x engine's GL surface view (not rebuilt here): no renderer is set, so
// nothing is drawn; key events go to the plain view handling.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
