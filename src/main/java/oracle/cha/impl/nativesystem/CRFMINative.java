/*
 * Binds the CLUSTERWARE-type reader to the same native library as CLSCHNative, forwarding
 * ConfigurableReader methods to synchronized native signal and mapping calls in the same way. Its
 * context, stream list and sample calls take no database name or target type.
 */
package oracle.cha.impl.nativesystem;

import java.util.ArrayList;
import oracle.cha.config.CHAConstants;

public final class CRFMINative implements ConfigurableReader {
  /* flag bits passed to setFlags/clearFlags */
  public static final int CRFMINativeFlag_DUMPCTX = 0x00000001;
  /**
   * Bit values match the CLSCHNative flags one for one, with TRACECRFMI in the 0x00000008 slot
   * that CLSCHNative names TRACECLSCH.
   */
  public static final int CRFMINativeFlag_TIMING = 0x00000002;
  public static final int CRFMINativeFlag_TRACEEXE = 0x00000004;
  public static final int CRFMINativeFlag_TRACECRFMI = 0x00000008;
  public static final int CRFMINativeFlag_TRACEMETRIC = 0x00000010;
  public static final int CRFMINativeFlag_TESTING = 0x02000000;

  private static final String CHA_JNI_LIBRARY_NAME = "cha" + CHAConstants.LIBS_SUFFIX;
  /**
   * Returned by getReaderSignalType to tell this reader apart from the DATABASE one.
   */
  private static final String READER_TYPE = "CLUSTERWARE";

  private long contextPtr = 0;

  /* Loads the JNI library when the class is first used. */
  static {
    System.loadLibrary(CHA_JNI_LIBRARY_NAME);
  }

  @Override
  public String getReaderSignalType() {
    return READER_TYPE;
  }

  @Override
  public void clearReaderSignals() throws Exception {
    clearSignals();
  }

  @Override
  public void configureReaderSignal(String name, String exp, String condition) throws Exception {
    configureSignal(name, exp, condition);
  }

  @Override
  public void configureReaderMapping(String group, String key, String value, String type) throws Exception {
    configureMapping(group, key, value, type);
  }

  /**
   * Paired with exitContext; both lock this instance, as do the stream and sample calls below.
   */
  public synchronized native void initContext() throws Exception;

  public synchronized native void exitContext() throws Exception;

  public synchronized native void setFlags(int flags) throws Exception;

  public synchronized native void clearFlags(int flags) throws Exception;

  public synchronized native void clearSignals() throws Exception;

  public synchronized native void configureSignal(String sigName, String sigMetric, String sigMetricType) throws Exception;

  public synchronized native void configureMapping(String mapGroup, String mapKey, String mapValue, String mapType)
      throws Exception;

  public synchronized native ArrayList<String> getStreamList() throws Exception;

  public synchronized native SampleRecord getSample() throws Exception;
}
