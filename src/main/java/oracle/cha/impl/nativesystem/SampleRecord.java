package oracle.cha.impl.nativesystem;

/**
 * One sample of a stream, made by native code: a name and a value for each configured signal, in
 * the order configured. sampleTime is in CHAConstants.HOST_TARGET_TS_FORMAT for a host sample and
 * INST_TARGET_TS_FORMAT for a database one.
 */
public final class SampleRecord {
  public final String streamName;
  public final String sampleTime;
  public final String[] signalNames;
  public final double[] signalValues;

  public SampleRecord(String streamName, String sampleTime, String[] signalNames, double[] signalValues) {
    this.streamName = streamName;
    this.sampleTime = sampleTime;
    this.signalNames = signalNames;
    this.signalValues = signalValues;
  }
}
