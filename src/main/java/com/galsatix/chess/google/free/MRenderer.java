/*
 * Sets up alpha-blended 2D drawing in pixel units, with the origin at the top-left and y pointing
 * down, then hands each frame to MainActivity.turn unless an exit is pending or rendering is off.
 */
package com.galsatix.chess.google.free;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MRenderer implements GLSurfaceView.Renderer {

  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	gl.glEnable(GL10.GL_BLEND);
	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        
	gl.glViewport(0, 0, MainActivity.awidth, MainActivity.aheight);
        gl.glMatrixMode(GL10.GL_PROJECTION); 
	gl.glDisable(GL10.GL_LIGHTING);
	gl.glDisable(GL10.GL_DEPTH_TEST);  
	gl.glDepthMask(false);
        gl.glLoadIdentity();
	gl.glOrthof(0, MainActivity.awidth, MainActivity.aheight, 0.0f, -1.0f, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }
    
    /**
     * Builds the same projection again for the new surface size, replacing the MainActivity size
     * used at creation.
     */
    public void onSurfaceChanged(GL10 gl,int w,int h)
    {
	gl.glViewport(0, 0, w, h);
        gl.glMatrixMode(GL10.GL_PROJECTION); 
        gl.glLoadIdentity();
        gl.glOrthof(0, w, h, 0.0f, -1.0f, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }          
    


	public void onDrawFrame(GL10 gl) {
	if(MainActivity.exitFlag) {
		MainActivity.exitGame();
		MainActivity.exitFlag = false;
		return;
	}
	if( MainActivity.exited ) {return;}
		if( MainActivity.enableGLRender) {
			MainActivity.turn(gl);
		}
		gl.glGetError();
	}
}
