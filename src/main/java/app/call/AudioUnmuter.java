/*
 * Unmutes the ring stream only when both saved values are zero or above, then sets both back to
 * -1. A later call does nothing until some other code stores non-negative values again. The saved
 * numbers are only tested; they are never written back as volumes.
 */
package app.call;

import android.content.Context;
import android.media.AudioManager;

import logging.Logger;

public class AudioUnmuter {
    /**
     * -1 means nothing is saved; unmute requires this field and savedRingerVolume to both be zero
     * or above.
     */
    public static int savedVolume = -1;
    public static int savedRingerVolume = -1;

    public static void unmute(Context context){
    	
    	Logger.debug("unmute enter");
    	
    	if(savedVolume >= 0 && savedRingerVolume >= 0 ) {
    		
			try {
    		 	
				Logger.debug("unmute start");
				AudioManager audioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
	            Logger.debug("unmute done");
			} catch (Exception e) {
				Logger.warn(e);
			}
    	
    		// Both markers are reset even when the AudioManager call threw, so a failed unmute is
    		// not retried.
    		savedVolume = -1;
    		savedRingerVolume = -1;
    	}
    }
}
