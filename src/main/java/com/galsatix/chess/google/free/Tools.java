/*
 * Loads raw resources through MainActivity.activity: whole files as bytes, tables of little-endian
 * 16-bit arrays, and bitmaps decoded without density scaling. The font image's bytes are cached in
 * fontbytes until clear drops them. Every loader except getRes returns null on failure instead of
 * throwing.
 */
package com.galsatix.chess.google.free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class Tools
{
    /**
     * After this, the next getBitmap(R.raw.fontimg) reads the resource again.
     */
    public static void clear(){
        fontbytes = null;
    }

    static DataInputStream getRes(int res) throws Throwable
    {
        return new DataInputStream(MainActivity.activity.getResources().openRawResource(res));
    }

    public static byte[] createByteArrayFromResource(int res)
    {
        try (InputStream is = MainActivity.activity.getResources().openRawResource(res))
        {
            byte[] buf = new byte[4096];

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int chunk;
            while ((chunk = is.read(buf)) > 0)
            {
                baos.write(buf, 0, chunk);
            }
            return baos.toByteArray();
        }
        catch (Throwable t)
        {

        }
        return null;
    }

    // little-endian 16-bit value
    static int readShort(DataInputStream dis) throws Exception {
        return dis.read() + (dis.read() << 8);
    }

    public static short[][] createShortArraysFromResource(int res)
    {
        try (DataInputStream dis = getRes(res))
        {
            // The layout is a count of arrays, then for each array its length followed by its
            // values. For example, the bytes 01 00 02 00 05 00 FF FF give one array holding {5,
            // -1}.
            int length = readShort(dis);
            short[][] data = new short[length][];
            for (int i = 0; i < length; i++) {
                data[i] = new short[readShort(dis)];
                for (int j = 0; j < data[i].length; j++) {
                    // The cast wraps values above 32767 to negatives, so 0xFFFF (65535) becomes
                    // -1.
                    data[i][j] = (short) readShort(dis);
                }
            }
            return data;
        }
        catch (Throwable t)
        {

        }
        return null;
    }

    public static byte[] fontbytes;

    public static Bitmap getBitmap(byte[] bytes)
    {
        try
        {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        catch (Throwable t)
        {

        }
        return null;
    }

    public static Bitmap getBitmap(int res)
    {
        Bitmap b = null;
        try
        {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Keeps the bitmap at its stored pixel size whatever the screen density.
            opt.inScaled = false;
            // The font image is decoded from the cached bytes, so later calls do not reread the
            // resource. The options above are not passed on this path.
            if (res == R.raw.fontimg)
            {
                if (fontbytes == null)
                {
                    fontbytes = createByteArrayFromResource(res);
                }
                return getBitmap(fontbytes);
            } else
            {
                b = BitmapFactory.decodeResource(MainActivity.activity.getResources(), res, opt);
            }

        }
        catch (Throwable t)
        {

        }
        return b;
    }
}
