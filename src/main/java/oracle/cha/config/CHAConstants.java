/*
 * Collects constants shared across the health checker: a library suffix, project prefixes and
 * message separators, message codes for ignored targets, FTE settings and timestamp patterns,
 * environment variable names, output write levels with their bounds, and a bytes-per-GiB factor.
 * Four string fields are filled during class initialization by static calls into CLSCHNative, so
 * the first use of this class loads that native library. All other fields are compile-time
 * constants.
 */
package oracle.cha.config;

import oracle.cha.impl.nativesystem.CLSCHNative;

public class CHAConstants {
  /**
   * A compile-time constant, so CLSCHNative can read it in its own static initializer without
   * initializing this class, which avoids a circular initialization between the two.
   */
  public static final String LIBS_SUFFIX = "18"; // ID for library
  /**
   * Unlike the literals, these values come from native code; if the library cannot be loaded,
   * initializing this class fails and every later access to it fails too.
   */
  public static final String COMPSTR_CW = CLSCHNative.getProjectPrefixCW();
  public static final String COMPSTR_DB = CLSCHNative.getProjectPrefixDB();
  public static final String PROG_MSG_SEP1 = CLSCHNative.getMsgSep1(); // standard message separator 1
  public static final String PROG_MSG_SEP2 = CLSCHNative.getMsgSep2(); // standard message separator 2
  public static final int ALERT_MSG_NUMBER = 10001;
  public static final String DEFAULT_OFFLINE_DATASET = "OfflineFILE";
  public static final String TARGET_NAME_IGNORED = "CLSCH-2402"; // target was ignored, because of target specification
  public static final String TARGET_ALREADY_MONITORED = "CLSCH-2403"; // target was ignored; it is already being monitored
  public static final String TARGET_ALREADY_STOPPED = "CLSCH-2404"; // target was ignored; it has already been stopped

  /* FTE & related */
  public static final int MIN_CALIB_DATA_PTS = 720;
  public static final int MIN_RETENTION_HOURS = 24;
  /**
   * Five comma-separated column definitions, each a name followed by a sized type.
   */
  public static final String FTE_SCHEMA =
      "hostname string(256),sampletime string(30),uniquename string(256),faultname string(256),faultstate string(256)";
  public static final String INST_TARGET_TS_FORMAT = "yyyy-MM-dd HH:mm:ss";
  /**
   * Host targets use a two-digit year and dots between the time fields, while instance targets use
   * a four-digit year and colons.
   */
  public static final String HOST_TARGET_TS_FORMAT = "yy-MM-dd HH.mm.ss";
  public static final int MSECS_PER_SEC = 1000;
  public static final String DEFAULT_OS_MODEL_NAME = "DEFAULT_CLUSTER";
  public static final String DEFAULT_DB_MODEL_NAME = "DEFAULT_DB";

  /* environment variables */
  public static final String ORA_OCHAD_USE_SYNC = "ORA_OCHAD_USE_SYNC";
  /**
   * These constants are variable names to look up, not the values themselves.
   */
  public static final String ORA_OCHAD_ALLOWED_TIMELAG_MSEC = "ORA_OCHAD_ALLOWED_TIMELAG_MSEC";
  public static final String ORA_OCHAD_ALLOWED_EXCESS_MSEC = "ORA_OCHAD_ALLOWED_EXCESS_MSEC";
  public static final String ORA_OCHAD_DATA_POLL_MSEC = "ORA_OCHAD_DATA_POLL_MSEC";
  public static final String ORA_OCHAD_NODATA_WAIT_MSEC = "ORA_OCHAD_NODATA_WAIT_MSEC";
  public static final String ORA_OCHAD_CRFMI_READER_TEST = "ORA_OCHAD_CRFMI_READER_TEST";
  public static final String ORA_OCHAD_FTE = "ORA_OCHAD_FTE";
  public static final String ORA_CHA_HOST_MONITOR = "ORA_CHA_HOST_MONITOR";

  /* log and output env variables */
  public static final String ORA_OCHAD_LOG_SIZE_MB = "ORA_OCHAD_LOG_SIZE_MB";
  public static final String ORA_OCHAD_LOG_ROTATE = "ORA_OCHAD_LOG_ROTATE";
  /**
   * Write levels run from ORA_OCHAD_WRITE_MINVALUE to ORA_OCHAD_WRITE_MAXVALUE, so NONE sits at
   * the floor and ALWAYS at the ceiling, with room left between the fixed levels.
   */
  public static final int ORA_OCHAD_WRITE_NONE = 0;
  public static final int ORA_OCHAD_WRITE_ONTRANSITION = 1;
  public static final int ORA_OCHAD_WRITE_ONABNORMAL = 2;
  public static final int ORA_OCHAD_WRITE_ALWAYS = 100;
  public static final int ORA_OCHAD_WRITE_MINVALUE = 0;
  public static final int ORA_OCHAD_WRITE_MAXVALUE = 100;
  public static final String ORA_OCHAD_WRITE_DETAILS = "ORA_OCHAD_WRITE_DETAILS";
  public static final int ORA_OCHAD_WRITE_DETAILS_DEFAULT = 1;
  public static final String ORA_OCHAD_WRITE_TOPPDB = "ORA_OCHAD_WRITE_TOPPDB";
  public static final int ORA_OCHAD_WRITE_TOPPDB_DEFAULT = 100;
  public static final String ORA_OCHAD_TOPPDB_COUNT = "ORA_OCHAD_TOPPDB_COUNT";
  /**
   * The default count of 5 lies inside the allowed range of 1 through 4096.
   */
  public static final int ORA_OCHAD_TOPPDB_COUNT_MIN = 1;
  public static final int ORA_OCHAD_TOPPDB_COUNT_MAX = 4096;
  public static final int ORA_OCHAD_TOPPDB_COUNT_DEFAULT = 5;
  public static final String CRS_ADR_ENABLE = "CRS_ADR_ENABLE";

  /**
   * Bytes per GiB: 1024 * 1024 * 1024 = 1073741824.0.
   */
  public static final double GB_FACTOR = (1 << 10) * (1 << 10) * (1 << 10);
}
