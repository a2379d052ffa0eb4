/*
 * Records audio on its own thread and streams it to either an MP3 or a WAV encoder. A caller runs
 * configure to pick the audio source, sample rate, channels and encoding from preferences, then
 * starts the thread. run creates a recorder, falling back through other formats and once away from
 * the voice-call source, and picks the encoder from forcedFallback. It then reads samples into
 * buffer and passes them through writeSamples until stopRequested is set. stopRecording sets that
 * flag and waits on finished, which releaseResources sets once the recorder, encoder and media
 * player are torn down.
 */
package app.calls;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.uraroji.garage.android.lame.Lame;

import app.recording2.AppPreferences;
import app.recording2.AudioRecordWrapper;

import logging.Logger;

public class AudioRecorder extends Thread {
	/**
	 * Static, so one recorder instance is shared by every AudioRecorder; releaseResources nulls it
	 * after stopping it.
	 */
	public static AudioRecordWrapper recorder;
	public short[] buffer;
	public int bufferLength;
	public int minBufferSize;
	/**
	 * Both flags are volatile because stopRecording writes stopRequested and reads finished on a
	 * different thread from run.
	 */
	public volatile boolean stopRequested = false; 
	public volatile boolean finished = false;
    public int channelConfig;
	public int sampleRate = 8000;
	public int encodingFormat;
    /**
     * Zero makes run use the MP3 encoder and any other value selects WAV; configure, applyFormat
     * and the MP3 link-error path all set it.
     */
    public int forcedFallback = 0;
	public int bitsPerSample = 0;
    public int audioSource;
	
	public boolean gainEnabled;
	public float gain;
	
	/**
	 * The recorder's buffer size is the platform minimum times this, e.g. a minimum of 640 gives
	 * 1280.
	 */
	public static int bufferMultiplier = 2;
	
	public Context context;
	public String filePath;
	
	public RecordingListener encoder;
    /**
     * Set when configure switches the audio mode, so stopRecording knows it must restore
     * MODE_NORMAL.
     */
    public boolean audioModeSet = false;
    public boolean writeDataCalled = false;

    public AudioRecorder(Context context) {		
		super();
		this.context = context;
	}
	
	/**
	 * Polls finished at most ten times with 200 ms sleeps, about two seconds, so the caller is not
	 * blocked longer. If run has not released resources by then, they are released on a new thread
	 * instead.
	 */
	public void stopRecording() {
		Logger.info("Trying to STOP recording");
		stopRequested = true;
		
		int count = 0;
		int max_count = 10; // up to 10 waits of 200 ms
		while (!finished && count++ < max_count) {
			try {
				Logger.debug("SLEEPING, WAITING...");
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (!finished) {
			Logger.warning("Audio IN Close, done is still false");
			// recording thread did not finish, release resources from a separate thread
			Thread t = new Thread() {
				public void run() {
					Logger.warning("Releaseing Resources from the Thread");
					releaseResources();
				}
		    };

		    t.start();
		}

        // Undoes the communication mode set in configure; clearing the flag keeps a later call
        // from resetting the mode again.
        if (audioModeSet) {
            try {
                AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                am.setMode(AudioManager.MODE_NORMAL);
                audioModeSet = false;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

		Logger.debug("DONE");
	}
	
	/**
	 * Sizes the read buffer from the current format, e.g. 8000 Hz, 16-bit mono gives 8000*2*1*5 =
	 * 80000 shorts. It must run after the format fields are final, so createRecorder calls it only
	 * once a recorder has initialized.
	 */
	public final void allocateBuffer() {
		int channelCount = (channelConfig == AudioFormat.CHANNEL_IN_MONO) ? 1 : 2;
		int sampleSize = (encodingFormat == AudioFormat.ENCODING_PCM_16BIT) ? 2 : 1;
		bufferLength = sampleRate*sampleSize*channelCount*5; // 5 seconds of audio
		buffer = new short[bufferLength];
	}
	
	/**
	 * Returns an initialized recorder or null. The configured format is tried first, then sixteen
	 * combinations in order: 16-bit before 8-bit, mono before stereo, and rates 44100, 22050,
	 * 8000, 11025. A working combination is stored through applyFormat, so the fields and
	 * preferences match the recorder actually used.
	 */
	public final AudioRecordWrapper createRecorder() {
		// minBufferSize is kept in the field because run also uses it as the sample count it
		// requests per read.
		int t = minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encodingFormat);

		try {
			// first try the current settings
			AudioRecordWrapper rec = new AudioRecordWrapper(context,audioSource, sampleRate, channelConfig, encodingFormat, t * bufferMultiplier, true);
			int count = 0;
			// Waits for state 1, sleeping 100 ms up to six times (count 0 through 5), about 600
			// ms, before giving up.
			while (rec.getState() != 1) {
				SystemClock.sleep(100);
				if (count > 4) {
					// give up waiting for initialization
					break;
				}
				count++;
			}
			
			if (rec.getState() == 1) {
				Logger.debug("RECORDER CREATED" + sampleRate + channelConfig + encodingFormat);
				allocateBuffer();
				return rec;
			}
			// Releases a recorder that never reached state 1 before other formats are tried.
			rec.release();
		} catch (Exception ex) {
			Logger.logException(ex);
		}

		// try all combinations, 16 bit per sample first
		short[] bitess = {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT};
		short[] channels = {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};
		int[] sampleRates = {44100, 22050, 8000, 11025};
		
		for (int bits:bitess) {
			for (int chans:channels) {
				for (int srate:sampleRates) {
					try {
						Logger.debug("Attempting rate "+srate+"Hz, bits: "+bits+", channel: "+ chans);
						t = minBufferSize = AudioRecord.getMinBufferSize(srate, chans, bits);

						// getMinBufferSize reports unsupported combinations with these error
						// codes, so such combinations are skipped without constructing a recorder.
						if (t != AudioRecord.ERROR_BAD_VALUE && t != AudioRecord.ERROR) {
							AudioRecordWrapper rec = new AudioRecordWrapper(context,audioSource, srate, chans, bits, t * bufferMultiplier, true);
							int count = 0;
							while (rec.getState() != 1) {
								SystemClock.sleep(100);
								if (count > 4) {
									// give up waiting for initialization
									break;
								}
								count++;
							}
							
							if (rec.getState() == 1) {
								// Applied before allocateBuffer so the buffer is sized for the
								// format that worked.
								applyFormat(srate, chans, bits);
								allocateBuffer();
								Logger.debug("RECORDER CREATED IN LOOP, rate:" + srate + " channels:" + chans + " encoding:" + bits);
								return rec;
							}
							rec.release();
						}
					} catch (Exception ex) {
						Logger.logException(ex, "Exception, keep trying");
					}
				}
			}
		}

		return null;
	}
    
	/**
	 * Mode 0 loads the native MP3 library and returns false, after reporting the error, if it
	 * cannot be linked; any other mode returns true without loading anything.
	 */
	public boolean initLame(int mode) {
		if (mode == 0) {
			try {
				Lame.load();
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();

				CrashReporter.recordException(e);

				return false;
			}
		}
		
		return true;
	}

	
	/**
	 * Must run before the thread starts, since run and createRecorder read every field it sets.
	 */
	public void configure(String filePath) {
		this.filePath = filePath;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		// Once AudioRecordWrapper.getCallCount is above zero, the stored source is used with
		// VOICE_CALL as its default. On Android 9 and below, the default is the raw value 7. Above
		// Android 9, devices matched by DeviceUtils are forced to MIC in communication mode, and
		// all others default to MIC.
		if (AudioRecordWrapper.getCallCount() > 0) {
			//subsequent call
			audioSource = sharedPref.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_CALL);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
			audioSource = sharedPref.getInt("PREF_AUDIO_SOURCE", 7);
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			if (DeviceUtils.isNokiaOrHmd()) {
				audioSource = MediaRecorder.AudioSource.MIC;

				// switch audio to communication mode
                try {
                    AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);

                    audioModeSet = true;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
				audioSource = sharedPref.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.MIC);
			}
		} else {
			audioSource = sharedPref.getInt("PREF_AUDIO_SOURCE", 7);
		}
		
		// get some config values		
		gainEnabled = AppPreferences.getInstance(context).isUseAudioGain();
		gain = (float)AppPreferences.getInstance(context).getAudioGainLevel();
		// Turns the stored level into a multiplier: level 0 gives 1.0, level 5 gives 1.5 and level
		// 10 gives 2.0.
		gain = gain/10 + 1;
		int qualityLevel = AppPreferences.getInstance(context).getQualityLevel();
        forcedFallback = AppPreferences.getInstance(context).getAudioFormat();
		// Quality levels 0 to 3 select 8000, 11025, 22050 and 44100 Hz. Only level 0 also sets 16
		// bits per sample, and any other level leaves sampleRate as it was.
		if (qualityLevel == 0) {
			sampleRate = 8000;
			bitsPerSample = 16;
		} else if (qualityLevel == 1) {
			sampleRate = 11025;
		} else if (qualityLevel == 2) {
			sampleRate = 22050;
		} else if (qualityLevel == 3) {
			sampleRate = 44100; 
		}
		channelConfig = AppPreferences.getInstance(context).getAudioChannels();
		encodingFormat = AppPreferences.getInstance(context).getAudioEncodingBitRate();

        Logger.info("Setting Sampling rate to %s", sampleRate);
	}

	/**
	 * The MP3 encoder is always configured as mono at bitsPerSample. If its native library cannot
	 * be linked, format 1 is committed under PREF_AUDIO_FORMAT, forcedFallback is set to 1 and the
	 * WAV encoder is started instead.
	 */
	public final void startMp3Encoder(int bufferLength) {
		try {
			Logger.debug("MP3, Using MP3 Encoder");
			encoder = new Mp3RecorderThread();

            int bps = 1000000;

			encoder.onFormatSet((short) 1, (short) 1, sampleRate, (short) bitsPerSample, bps, bufferLength, filePath);
		} catch (UnsatisfiedLinkError e) {
			SharedPreferences PrefsPhone = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = PrefsPhone.edit();
			ed.putInt("PREF_AUDIO_FORMAT", 1);
			forcedFallback = 1;
			ed.commit();
			startWavEncoder(bufferLength);
		}
	}
	
	/**
	 * Derives the WAV parameters from the current format: mono gives one channel and anything else
	 * two, and 16-bit PCM gives 16 bits while any other encoding gives 8. onStart is called after
	 * onFormatSet.
	 */
	public final void startWavEncoder(int bufferLength) {
		Logger.debug("WAV, Using WAV Audio format");
		
		encoder = new WaveWriter();
		
        int channelCount = (channelConfig == AudioFormat.CHANNEL_IN_MONO) ? 1 : 2;
        int bps = 1000000;
        int bits = 8;
        if (encodingFormat == AudioFormat.ENCODING_PCM_16BIT) {
        	bits = 16;
        }
        encoder.onFormatSet((short)1, (short)channelCount, sampleRate, (short)bits, bps, bufferLength, filePath);
        encoder.onStart();
	}
	/**
	 * Each teardown step has its own try, so a failure in one still lets the next run. finished is
	 * set last, which ends the wait in stopRecording. It is called from run's finally block and
	 * possibly from the helper thread in stopRecording.
	 */
	public void releaseResources() {
        Logger.info("Recording file closed");
		if (recorder != null) {
			try {
				recorder.stop();
				recorder.release();			
				recorder = null;
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
		try {
			if (encoder != null) {
				encoder.onStop();
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception ex) {}
		}
		
		finished = true;
	}
	


	public long lastTimestamp = 0;
    public int timeoutMs = 15000;
    
    /**
     * Stores VOICE_COMMUNICATION under the same key that most branches of configure read; apply
     * writes it asynchronously.
     */
    public final void resetAudioSource() {
		SharedPreferences PrefsPhone = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = PrefsPhone.edit();
		ed.putInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
		ed.apply();
    }
	
    /**
     * Records a format that createRecorder found working, both in the fields and in
     * AppPreferences. Each rate maps to quality level 0 to 3 as in configure, and an unknown rate
     * gives 0. 11025 Hz, 8-bit encoding or stereo set forcedFallback to 1, which makes run choose
     * WAV; for example 22050 Hz stereo 16-bit stores level 2 and format 1.
     */
    public final void applyFormat(int rate, int channels, int encoding)
    {
		// Reset first so values from a previous format do not carry over; only 8000 Hz sets a bit
		// depth again.
		bitsPerSample = 0;
        forcedFallback = 0;
		int q;
    	if (rate == 8000) {
			sampleRate = 8000;
			bitsPerSample= 16;
			q = 0;
		} else if (rate == 11025) {
			sampleRate = 11025;
	        forcedFallback = 1;
	    	Logger.debug("11025, Forced to use 11025");
			q = 1;
		} else if (rate == 22050) {
			sampleRate = 22050;
			q = 2;
		} else if (rate == 44100) {
			sampleRate = 44100;
			q = 3;
		} else {
			q = 0;
		}

    	
        if (encoding == AudioFormat.ENCODING_PCM_8BIT) {
        	forcedFallback = 1;
        	Logger.debug("8BITOCM, Forced to use ENCODING_PCM_8BIT");
        }
        
        if (channels == AudioFormat.CHANNEL_IN_STEREO) {
        	forcedFallback = 1;
        	Logger.debug("STEREO, Forced to use CHANNEL_IN_STEREO");
        }                
        channelConfig = channels;
        encodingFormat = encoding;
        AppPreferences.getInstance().setAudioChannels(channelConfig);
        AppPreferences.getInstance().setAudioEncodingBitRate(encodingFormat);
        AppPreferences.getInstance().setQualityLevel(q);
        AppPreferences.getInstance().setAudioFormat(forcedFallback);
    }
    
    /**
     * When gain is on, scales the first numSamples samples in place, clamped to the short range:
     * with gain 1.5, 30000 becomes 45000 and is stored as 32767, and -30000 becomes -32768. Sets
     * writeDataCalled so run can tell whether any audio reached the encoder.
     */
    public final void writeSamples(short buffer[], int numSamples) {
        writeDataCalled = true;
		if (gainEnabled) {
			// apply gain
			for (int i = 0; i < numSamples; i++) {
				try {
					float data = gain*buffer[i];
					short s;
					if (data < -32768) {
						s = -32768;
					} else if (data > 32767) {
						s = 32767;
					} else {
						s = (short) data;
					}
					buffer[i] = s;
				} catch (Exception ex) {
					Logger.logException(ex);
					break;
				}
				
			}
		}
		encoder.onAudioBuffer(buffer, numSamples);
    }
    
    public MediaPlayer mediaPlayer = null;
	@Override
	public void run() {
        // Raises this thread to audio priority before the recorder is touched.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		finished = false;
		
		//try to create and init the recorder 
		int count = 0;
		
        // whether an earlier recording already fell back from the voice call source
		boolean isSwitchedToMic = AppPreferences.getInstance().isSwitchedToMic();
		try {
			recorder = createRecorder();
			if (recorder == null) {
				// error while setting audio source, try again
				if (audioSource == MediaRecorder.AudioSource.VOICE_CALL && !isSwitchedToMic) {
		            Logger.debug("ERROR while setting audio source, retrying with MIC");
                    AppPreferences.getInstance().setSwitchedToMic(true);
		            audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                    resetAudioSource();
		            recorder = createRecorder();
				}
			}
			
			// Returning here still runs the finally block, so finished is set and stopRecording
			// need not wait its full two seconds.
			if (recorder == null) {
				// still no recorder here				
				return;	
			}
			
			if (forcedFallback == 0) {
				// a link error is remapped to WAV
    			startMp3Encoder(bufferLength);
			} else {
				startWavEncoder(bufferLength);
			}
				
            recorder.startRecording();
			
			Logger.debug("Entering main loop");			
			while(!stopRequested) {
				// The return value is used as the number of samples to pass on: zero sleeps 20 ms
				// and reads again, and a negative value ends the loop.
				count = recorder.read(buffer, 0, minBufferSize, 1);
				
				if (count == 0) {
					Thread.sleep(20);
					continue;
				}
				// a negative count is a read error
				if (count < 0)
				{
					Logger.warning("Error reading voice audio, read returned:%s", count);
                    break;
				} else {
					//write samples
					writeSamples(buffer, count);
				}	 								
			}
		} catch (final Exception ex) {
            Logger.logException(ex, "Error reading voice audio");
		} catch (final OutOfMemoryError ome) {
            Logger.logException(ome);
        } finally {
            Logger.debug("AudioIn.run() - m_filePath: " + filePath + "; writeDataCalled: " + writeDataCalled);

            // If no samples ever reached writeSamples, the file path is recorded as having no
            // data; otherwise the flag is cleared for the next recording.
            if (!writeDataCalled) {
                AppPreferences.getInstance().setFileNoDataRecorded(filePath);
            } else {
                writeDataCalled = false;
            }

			try {
                releaseResources();
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
    }
	
	
}
