/*
 * Checked exception with a fixed message asking for sample data to be set.
 */
package app.waveform.error;

/**
 * Missing sample exception.
 */
public final class MissingSampleException extends Exception {

  public MissingSampleException() {
    super("Set the sample data by using WaveformSeekBar.setSample method.");
  }

}
