/*
 * Binds the DATABASE-type reader to native code: its ConfigurableReader methods forward signal and
 * mapping setup to native calls, and further native methods manage a database context, list
 * streams and fetch samples per database name and target type, push external metrics and run an
 * analyze-server context. Instance native methods are synchronized on the object, so calls through
 * one instance run one at a time. Static ones lock the class and return action names, target
 * types, project prefixes and separators.
 */
package oracle.cha.impl.nativesystem;

import java.util.ArrayList;
import oracle.cha.config.CHAConstants;

public final class CLSCHNative implements ConfigurableReader {

  /* flag bits passed to setFlags/clearFlags */
  public static final int CLSCHNativeFlag_DUMPCTX = 0x00000001;
  /**
   * Each flag is its own bit, so flags combine with OR; for example DUMPCTX | TIMING gives
   * 0x00000003, which can be passed to setFlags or clearFlags as a single mask.
   */
  public static final int CLSCHNativeFlag_TIMING = 0x00000002;
  public static final int CLSCHNativeFlag_TRACEEXE = 0x00000004;
  public static final int CLSCHNativeFlag_TRACECLSCH = 0x00000008;
  public static final int CLSCHNativeFlag_TRACEMETRIC = 0x00000010;
  public static final int CLSCHNativeFlag_TESTING = 0x02000000;

  private long contextPtr = 0;
  /**
   * Resolves to "cha18"; System.loadLibrary maps this to the platform file name, such as
   * libcha18.so on Linux.
   */
  private static final String CHA_JNI_LIBRARY_NAME = "cha" + CHAConstants.LIBS_SUFFIX;
  private static final String READER_TYPE = "DATABASE";

  /* Loads the JNI library when the class is first used. */
  static {
    // CRFMINative loads the same library; the JVM ignores a repeated load in the same class
    // loader, so either class may be initialized first.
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
    // Arguments pass through in order, so exp becomes sigMetric and condition becomes
    // sigMetricType.
    configureSignal(name, exp, condition);
  }

  @Override
  public void configureReaderMapping(String group, String key, String value, String type) throws Exception {
    configureMapping(group, key, value, type);
  }

  public synchronized native void setFlags(int flags) throws Exception;

  public synchronized native void clearFlags(int flags) throws Exception;

  public synchronized native void clearSignals() throws Exception;

  public synchronized native void configureSignal(String sigName, String sigMetric, String sigMetricType) throws Exception;

  public synchronized native void configureMapping(String mapGroup, String mapKey, String mapValue, String mapType)
      throws Exception;

  public synchronized native void initDbContext() throws Exception;

  public synchronized native void exitDbContext() throws Exception;

  public synchronized native ArrayList<String> getDbStreamList(String dbName, String targetTypeString) throws Exception;

  public synchronized native SampleRecord getDbSample(String dbName, String targetTypeString) throws Exception;

  public synchronized native void setExternalMetric(String key, double value) throws Exception;

  public synchronized native void initAnalyzeServerContext() throws Exception;

  public synchronized native void exitAnalyzeServerContext() throws Exception;

  public synchronized native String[] monitorManagementDatabase() throws Exception;

  /**
   * Static synchronized methods lock on the class object, not on an instance, so they do not wait
   * on instance calls in progress.
   */
  public static synchronized native String getActionStartTarget();

  public static synchronized native String getActionStopTarget();

  public static synchronized native String getActionStatusTarget();

  public static synchronized native String getTargetTypeCluster();

  public static synchronized native String getTargetTypeHost();

  public static synchronized native String getTargetTypeDb();

  public static synchronized native String getTargetTypeAsm();

  public static synchronized native String getTargetTypeInst();

  public static synchronized native String getTargetTypeAll();

  public static synchronized native String getProjectPrefixCW();

  public static synchronized native String getProjectPrefixDB();

  public static synchronized native String getMsgSep1(); // standard message separator 1

  public static synchronized native String getMsgSep2(); // standard message separator 2

  public static synchronized native String getTargetNameSep(); // separator for target names

  public static synchronized native String getRecordSep(); // record separator in a stream
}
