/*
 * Samples the host readings named on the command line through a CRFMINative context, then feeds
 * each value into a CLSCHNative database context as an external metric with a matching signal, so
 * the database sample repeats the host values; each context is closed once its sample is taken.
 */
import oracle.cha.config.CHAConstants;
import oracle.cha.impl.nativesystem.CLSCHNative;
import oracle.cha.impl.nativesystem.CRFMINative;
import oracle.cha.impl.nativesystem.SampleRecord;

/**
 * Reads a host sample of the /proc/meminfo fields named as arguments, hands it to a DATABASE
 * reader, and prints both samples.
 */
public class ReadMetrics {
  public static void main(String[] args) throws Exception {
    System.out.println("prefixes: " + CHAConstants.COMPSTR_CW + " " + CHAConstants.COMPSTR_DB);
    CRFMINative cluster = new CRFMINative();
    cluster.initContext();
    for (String metric : args) {
      cluster.configureSignal(metric, metric, "GAUGE");
    }
    SampleRecord hostSample = cluster.getSample();
    cluster.exitContext();
    print(hostSample);

    CLSCHNative db = new CLSCHNative();
    db.initDbContext();
    for (int i = 0; i < args.length; i++) {
      // Index i matches the host sample because its signals were configured in argument order.
      db.setExternalMetric(args[i], hostSample.signalValues[i]);
      db.configureSignal(args[i], args[i], "GAUGE");
    }
    print(db.getDbSample("salesdb", CLSCHNative.getTargetTypeInst()));
    db.exitDbContext();
  }

  /**
   * Prints stream name and time, then name=value for each signal in stored order.
   */
  private static void print(SampleRecord sample) {
    System.out.print(sample.streamName + " " + sample.sampleTime);
    for (int i = 0; i < sample.signalNames.length; i++) {
      System.out.print(" " + sample.signalNames[i] + "=" + sample.signalValues[i]);
    }
    System.out.println();
  }
}
