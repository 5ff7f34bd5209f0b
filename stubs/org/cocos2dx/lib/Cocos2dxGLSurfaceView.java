package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView. There is no GL here: the renderer is
 * only kept (no GL thread is started) and queued events run at once on the calling thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView instance;
	private Cocos2dxRenderer renderer;
	private Cocos2dxEditText editText;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		Log.i("Cocos2dxGLSurfaceView", "setCocos2dxRenderer " + renderer);
		this.renderer = renderer;
	}

	public void setCocos2dxEditText(Cocos2dxEditText editText) {
		Log.i("Cocos2dxGLSurfaceView", "setCocos2dxEditText " + editText);
		this.editText = editText;
	}

	@Override
	public void queueEvent(Runnable event) {
		Log.i("Cocos2dxGLSurfaceView", "queueEvent " + event);
		event.run();
	}
}
