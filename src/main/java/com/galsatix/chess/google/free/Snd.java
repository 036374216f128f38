/*
 * Wraps one sample from Resource.sounds in a SoundPool shared by every instance, which allows up
 * to 32 streams at once. The constructor loads the sample, and playSnd starts it and keeps the
 * stream id. clearSnd uses that id to stop the stream and then unloads the sample. stopSnd pauses
 * the whole pool.
 */
package com.galsatix.chess.google.free;

import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

class Snd
{

    int soundID;
    int streamID;
    public Snd(int ID)
    {
        initSound(ID);
    }

    /**
     * Static, so every Snd loads into and plays from this one pool.
     */
    private static SoundPool sp = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);



    void playSnd(int ID)
    {
        try
        {
            // Plays at full volume on both channels with priority 1, no loop (0) and normal rate
            // (1.0).
            streamID = sp.play(soundID, 1, 1, 1, 0, 1.0f);
        }
        catch (Throwable t)
        {
        }
    }


    void clearSnd()
    {
        try
        {

            sp.stop(streamID);
            sp.unload(soundID);
        }
        catch (Exception e)
        {
        }
    }

    void stopSnd()
    {
        try
        {
            // autoPause pauses every active stream in the shared pool, not only this instance's
            // stream.
            sp.autoPause();
        }
        catch (Exception e)
        {
        }
    }


    void initSound(int ID)
    {

        try
        {
            soundID = sp.load(MainActivity.activity, Resource.sounds[ID], 0);

            // every sample is played once as soon as it has been loaded
            OnLoadCompleteListener loadListener = new OnLoadCompleteListener()
            {
                public void onLoadComplete(SoundPool iSoundPool, int iSoundId, int status)
                {
                    iSoundPool.play(iSoundId, 1, 1, 1, 0, 1.0f);
                }
            };
            // The pool keeps a single load listener, so each new Snd replaces the listener for all
            // later loads.
            sp.setOnLoadCompleteListener(loadListener);
        }
        catch (Exception e)
        {
        }

    }

}
