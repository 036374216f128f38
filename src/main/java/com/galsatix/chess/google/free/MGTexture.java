/*
 * Wraps one OpenGL ES 1.x texture made from a Bitmap and draws it, or plain colored rectangles, as
 * screen-space quads. The constructor uploads the bitmap and records its pixel size. paintTexture
 * draws the whole image from its own vertex and texture-coordinate arrays, while drawInRect draws
 * a source sub-rectangle through CApp.drawTextureRect, either rotated or cut to a clip rectangle.
 * Static fields hold state shared by all instances: the clip rectangle set by setClip and
 * resetClip, and curtexture, the last texture bound. paintTexture uses curtexture to skip a
 * rebind, and every other drawing path resets it to null.
 */
package com.galsatix.chess.google.free;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

class MGTexture {

	/**
	 * Single-element array because glGenTextures and glDeleteTextures fill and read an int array;
	 * text[0] is the GL texture name and stays 0 when the bitmap was null.
	 */
	int[] text = new int[1];
	/**
	 * Pixel size of the source bitmap, used as the quad size and as the divisor that turns source
	 * pixels into 0..1 texture coordinates.
	 */
	int width;
	int height;
	float _maxS;
	float _maxT;
        int color;
        boolean usecolor;
        
        /**
         * Clip rectangle in screen pixels, applied only by the float drawInRect; a width or height
         * of 0 turns off clipping on that axis, so resetClip disables both.
         */
        static int clipx,clipy,clipw,cliph;
        

	
	/**
	 * Anchor flags for paintTexture(gl,x,y,tr), combined with OR; LEFT and TOP move nothing
	 * because the point is already the top-left corner.
	 */
	static final int LEFT	= 1;
	static final int RIGHT	= 2;
	static final int TOP	= 4;
	static final int BOTTOM	= 8;
	static final int HCENTER	= 16;
	static final int VCENTER	= 32;    
        
        /**
         * Texture last bound by paintTexture, or null after a color fill, a drawInRect call or
         * clear(), which forces the next paintTexture to bind again.
         */
        static MGTexture curtexture;
        
        /**
         * Doubles from 1 to the smallest power of two not below tsize: 100 gives 128 and 64 stays
         * 64; zero or negative input gives 0.
         */
        static int getTSize(int tsize)
        {
            int r = 0;
            if (tsize > 0) {                        
                r = 1;
                while (r < tsize) {r *= 2;}
            }
            return r;
        }
        
	/**
	 * Uploads the bitmap as level 0 of a new texture with linear filtering and edge clamping, then
	 * recycles it, so the caller must not use the bitmap afterwards; any exception is swallowed
	 * and leaves a partly set up object.
	 */
	MGTexture(Bitmap texturImage,GL10 mGL) {
            try {		
                if(texturImage != null) {
                    width = texturImage.getWidth();
                    height = texturImage.getHeight();
                    _maxS = 1;
                    _maxT = 1;

                    mGL.glGenTextures(1, text, 0);
                    mGL.glBindTexture(GL10.GL_TEXTURE_2D, text[0]);

                    // Create Linear Filtered Texture
                    mGL.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
                    mGL.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);

                    // Different possible texture parameters, e.g. GL10.GL_CLAMP_TO_EDGE
                    mGL.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
                    mGL.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
                    // Use the Android GLUtils to specify a two-dimensional texture image from our bitmap
                    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texturImage, 0);
                    texturImage.recycle();
                }
            } catch(Exception e) {}
	}
        
        static MGTexture create(Bitmap a,GL10 g)
        {
            if(a==null) return null;
            return new MGTexture(a,g);
        }
        
        static void clear()
        {
            curtexture = null;
        }
        
        static void setClip(int x,int y,int w,int h)
        {
            clipx = x;clipy = y;clipw = w;cliph = h;
        }
        
        static void resetClip()
        {
            clipw = 0;cliph = 0;
        }        
        
        static void setLastBind(MGTexture t)
        {
            curtexture = t;
        }
	
	/**
	 * Copies the floats into a new direct buffer in native byte order, 4 bytes per float, as the
	 * GL pointer calls require, and rewinds it so GL reads from index 0; the buffer is returned
	 * through mBuffer[0].
	 */
	protected static void setBufer(float[] mVerts,FloatBuffer[] mBuffer)
	{
	  	ByteBuffer byteBuf = ByteBuffer.allocateDirect(mVerts.length * 4);
	  	byteBuf.order(ByteOrder.nativeOrder());
	  	mBuffer[0] = byteBuf.asFloatBuffer();
	  	mBuffer[0].put(mVerts);
	  	mBuffer[0].position(0);
	}	
        
	/**
	 * Draws the whole texture at its pixel size with the top-left corner at (x, y); under the
	 * y-down projection set in MRenderer, y + height is the lower edge.
	 */
	void paintTexture(GL10 gl, int x, int y ){         
            // Same corner order as the vertices: top-left, top-right, bottom-left, bottom-right,
            // which GL_TRIANGLE_STRIP turns into two triangles covering the quad.
            float textureCoordinates[] = {
                0.0f,0.0f,
                0.0f+_maxS, 0.0f,
                0.0f,0.0f+_maxT,
                0.0f+_maxS, 0.0f+_maxT
            };

            float vertsdata[] = {x, y, 0, x + width, y, 0, x,
                            y + height, 0, x + width, y + height, 0 };
            FloatBuffer buffer[]=new FloatBuffer[1];
            FloatBuffer textureBuffer[]=new FloatBuffer[1];
            gl.glPushMatrix();
            //    Enable the vertex and texture state
            gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            if(MGTexture.curtexture != this) gl.glBindTexture(GL10.GL_TEXTURE_2D, text[0]);
            setBufer(vertsdata, buffer);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, buffer[0]);
            setBufer(textureCoordinates, textureBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer[0]);
            gl.glDrawArrays (GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glDisableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState (GL10.GL_VERTEX_ARRAY);
            gl.glPopMatrix();
            MGTexture.setLastBind(this);
            
	}
	
	/**
	 * Moves the point to the top-left corner first: a 64x32 texture at (100, 100) with
	 * HCENTER|VCENTER is drawn at x 68, y 84.
	 */
	void paintTexture(GL10 gl,int x,int y,int tr){
            if((tr & BOTTOM) != 0) y -= height;
            if((tr & RIGHT) != 0) x -= width;
            if((tr & VCENTER) != 0) y -= height/2;
            if((tr & HCENTER) != 0) x -= width/2;
            paintTexture(gl, x,y);
	}
        
        /**
         * The 0-255 channels are scaled to 0..1 and repeated once per vertex in a color array,
         * giving one flat color over the quad.
         */
        static void drawRectColor(GL10 gl,int x,int y,int width,int height,int r, int g, int b,int a)
        {
            float alpha = a / 255f;
            float red = r / 255f;
            float green = g / 255f;
            float blue = b / 255f;

            float textureCoordinates[] = {
                red,green,blue,alpha,
                red,green,blue,alpha,
                red,green,blue,alpha,
                red,green,blue,alpha
            };
            
            float vertsdata[] = {x, y, 0, x + width, y, 0, x,
                            y + height, 0, x + width, y + height, 0 };
            
            FloatBuffer buffer[]=new FloatBuffer[1];
            FloatBuffer colorBuffer[]=new FloatBuffer[1];
            gl.glPushMatrix();            
            // Texturing is switched off so only the vertex colors show; paintTexture turns it on
            // again.
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState (GL10.GL_COLOR_ARRAY);
            setBufer(vertsdata, buffer);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, buffer[0]);
            setBufer(textureCoordinates, colorBuffer);
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer[0]);
            gl.glDrawArrays (GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glDisableClientState (GL10.GL_COLOR_ARRAY);
            gl.glDisableClientState (GL10.GL_VERTEX_ARRAY);
            gl.glPopMatrix();

            MGTexture.setLastBind(null);
        }
        
        /**
         * For 0x40FF8000 this passes r 255, g 128, b 0 and alpha 255 - 64 = 191.
         */
        static void drawRectColor(GL10 gl,int x,int y,int width,int height, int color)
        {
            // the high byte holds transparency, so alpha is its inverse
            drawRectColor(gl, x, y, width, height, (color >> 16) & 0xff,
                                     (color >> 8) & 0xff,
                                     color & 0xff,
                                     255 - ((color >> 24) & 0xff));
        }
        
        /**
         * Rotates about the pivot (px, py) by moving it to the origin, rotating by angle degrees
         * about z and giving the target corner relative to it; the clip rectangle is not applied.
         * Source values are cast to float before the division, so sx 32 in a texture 128 pixels
         * wide becomes 0.25 rather than 0.
         */
        void drawInRect(GL10 gl,float x,float y,float w,float h,int sx,int sy,int sw,int sh,float angle,float px,float py)
        {
            gl.glPushMatrix();
            gl.glTranslatef(px, py, 0f);
            gl.glRotatef(angle, 0, 0, 1);
            
            CApp.drawTextureRect(  x - px, y - py,
                            w , h ,
                            (float) sx / width, (float) sy / height,
                            (float) sw / width, (float) sh / height,
                            text[0]);
            gl.glPopMatrix();
            setLastBind(null);
        }
        
        /**
         * Cuts the target rectangle to the clip rectangle and shrinks the source by the same
         * proportion, then divides source values by the texture size. Returns without drawing when
         * the target lies wholly outside the clip on either axis.
         */
        void drawInRect(GL10 gl,float x,float y,float w,float h,float sx,float sy,float sw,float sh)
        {
            float y2 = y;
            float h2 = h;
            float sy2 = sy;
            float sh2 = sh;
            if(cliph>0){
               if((y+h)<=clipy) return;
               if(y>=(clipy+cliph)) return;
               
               // Example: y 10, h 40, sy 0, sh 80 with clip y 20 and height 100 give y2 20, h2 30,
               // sy2 10*80/40 = 20 and sh2 30*80/40 = 60, keeping the source-to-target scale of 2.
               if (y < clipy) {
                           y2 = clipy;
                           h2 = (y+h) - clipy;
                           sy2 += ((y2 - y) * sh) / h;
                           sh2 = (h2 * sh) / h;
               }
               // Measured from the top edge y2, which may already have moved; sh2 is rescaled from
               // the original h and sh, so the scale is unchanged.
               if ((y2+h2) > (clipy+cliph)) {
                           h2 = (clipy+cliph) - y2;
                           sh2 = (h2 * sh) / h;
               }
            }

            float x2 = x;
            float w2 = w;
            float sx2 = sx;
            float sw2 = sw;
            
            if (clipw > 0) {
             if ((x + w) <= clipx)
              return;
             if (x >= (clipx + clipw))
              return;

             if (x < clipx) {
              /* if the needed left side is left of the given clip area
               * we correct the starting point and the needed width. The 
               * corresponding source width and offset must be modified too! 
               */
              x2 = clipx;
              w2 = (x + w) - clipx;
              sx2 += ((x2 - x) * sw) / w;
              sw2 = (w2 * sw) / w;
             }

             if ((x2 + w2) > (clipx + clipw)) {
              w2 = (clipx + clipw) - x2;
              sw2 = (w2 * sw) / w;
             }
            }            
            

            gl.glPushMatrix();
            CApp.drawTextureRect(  x2 , y2,
                            w2 , h2,
                            sx2 / width, sy2 / height,
                            sw2 / width, sh2 / height,
                            text[0]);
            gl.glPopMatrix();
            setLastBind(null);
        }        
        
        /**
         * Here width and height are the target size and hide the fields; the float version still
         * divides by the texture's own size.
         */
        void drawInRect(GL10 gl,int x,int y,int width,int height,int sx,int sy,int sw,int sh)
        {
            drawInRect( gl, (float)x,(float)y,(float)width,(float)height,(float)sx,(float)sy,(float)sw,(float)sh);
        }
        
	/**
	 * Clear the texture
	 */
	void clear(GL10 gl)
	{
        // Only the GL texture is deleted: text[0] keeps its old value and curtexture is not reset.
        try {
            gl.glDeleteTextures(1, text, 0);
        }
        catch (Throwable t) {
        // ignore exception
        }
	}
}
