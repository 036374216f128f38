/*
 * Callback that receives, as a byte array, each message NetClient reads or creates.
 */
package com.galsatix.chess.google.free;

public interface NetClientInterface
{
    public void onMessage(Object msg);        
}
