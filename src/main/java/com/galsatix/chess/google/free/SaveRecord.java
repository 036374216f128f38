/*
 * Keeps one shared byte buffer, bufer, and copies it to or from app-private files. The unnumbered
 * calls use the file "save" and the numbered ones use "save" followed by the number. A caller
 * fills bufer before calling save and reads bufer after a load that returned true. Every call goes
 * through MainActivity.activity, so that must be set first. A load reads the whole file in
 * 4096-byte chunks, and each chunk is appended to a growing ByteArrayOutputStream.
 */
package com.galsatix.chess.google.free;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SaveRecord
{
    public static final String FILENAME = "save";
    /**
     * Both directions share this buffer. If it is still null, save returns false, because the
     * exception thrown inside its try is caught.
     */
    public static byte[] bufer;


    /**
     * Reads the whole "save" file into bufer. A failed read returns false and leaves bufer as it
     * was.
     */
    static boolean load()
    {
        try
        {

            FileInputStream fis = MainActivity.activity.openFileInput(FILENAME);
            DataInputStream dis = new DataInputStream(fis);

            byte[] buf = new byte[4096];

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int chunk;

            // read returns -1 at end of file, so the loop stops once the whole file has been
            // copied.
            while ((chunk = dis.read(buf)) > 0)
            {
                baos.write(buf, 0, chunk);
            }
            bufer = baos.toByteArray();

            dis.close();
            fis.close();
        }
        catch (Exception ex)
        {
            System.out.println("" + ex);
            return false;
        }
        return bufer != null;
    }


    /**
     * Works like load() but reads the file named FILENAME plus n, so n = 3 reads "save3".
     */
    static boolean load(int n)
    {
        try
        {

            FileInputStream fis = MainActivity.activity.openFileInput(FILENAME + n);
            DataInputStream dis = new DataInputStream(fis);

            byte[] buf = new byte[4096];

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int chunk;

            while ((chunk = dis.read(buf)) > 0)
            {
                baos.write(buf, 0, chunk);
            }
            bufer = baos.toByteArray();

            dis.close();
            fis.close();
        }
        catch (Exception ex)
        {
            System.out.println("" + ex);
            return false;
        }
        return bufer != null;
    }

    static boolean save()
    {
        try
        {
            // With MODE_PRIVATE the file is only readable by this app, and any earlier content of
            // "save" is replaced rather than appended to.
            FileOutputStream fos = MainActivity.activity.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fos);
            dos.write(bufer, 0, bufer.length);
            fos.close();
            dos.close();
            return true;
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * Writes to FILENAME plus n, the same name that load(n) reads back.
     */
    static boolean save(int n)
    {
        try
        {
            FileOutputStream fos = MainActivity.activity.openFileOutput(FILENAME + n, Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fos);
            dos.write(bufer, 0, bufer.length);
            fos.close();
            dos.close();
            return true;
        }
        catch (Exception ex)
        {
        }
        return false;
    }
};
