package oracle.cha.impl.nativesystem;

/**
 * A native reader whose signals and mappings a caller configures before it takes samples.
 */
public interface ConfigurableReader {
  /**
   * The reader's type, such as CLUSTERWARE or DATABASE.
   */
  String getReaderSignalType();

  void clearReaderSignals() throws Exception;

  void configureReaderSignal(String name, String exp, String condition) throws Exception;

  void configureReaderMapping(String group, String key, String value, String type) throws Exception;
}
