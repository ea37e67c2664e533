/*
 * Tests the host reader both through its own methods and through ConfigurableReader. A sample
 * carries the configured signal names in order, and its MemTotal value matches /proc/meminfo;
 * clearing signals leaves an empty sample. Sampling needs an open context and known fields, and
 * the DUMPCTX flag writes the configuration to standard error until it is cleared.
 */
package oracle.cha.impl.nativesystem;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.format.DateTimeFormatter;
import oracle.cha.config.CHAConstants;
import org.junit.Test;

public class CRFMINativeTest {

  @Test
  public void sampleHoldsConfiguredSignals() throws Exception {
    CRFMINative reader = new CRFMINative();
    ConfigurableReader configurable = reader;
    reader.initContext();
    configurable.configureReaderSignal("total", "MemTotal", "GAUGE");
    configurable.configureReaderSignal("free", "MemFree", "GAUGE");
    SampleRecord sample = reader.getSample();
    assertArrayEquals(new String[] {"total", "free"}, sample.signalNames);
    // A meminfo line reads "MemTotal:" then the number and unit, so splitting on whitespace puts
    // the number at index 1 for comparison with the first signal value.
    String memTotal = Files.lines(Paths.get("/proc/meminfo")).filter(l -> l.startsWith("MemTotal:")).findFirst().get();
    assertEquals(Double.parseDouble(memTotal.split("\\s+")[1]), sample.signalValues[0], 0);
    assertEquals(reader.getStreamList().get(0), sample.streamName);
    DateTimeFormatter.ofPattern(CHAConstants.HOST_TARGET_TS_FORMAT).parse(sample.sampleTime);

    configurable.clearReaderSignals();
    // With no signals configured, sampling still succeeds and returns an empty value array.
    assertEquals(0, reader.getSample().signalValues.length);
    reader.exitContext();
  }

  @Test
  public void throwsWithoutContextOrMetric() throws Exception {
    CRFMINative reader = new CRFMINative();
    assertThrows(Exception.class, reader::getSample);
    reader.initContext();
    reader.configureSignal("x", "NoSuchField", "GAUGE");
    Exception e = assertThrows(Exception.class, reader::getSample);
    assertTrue(e.getMessage(), e.getMessage().contains("NoSuchField"));
    reader.exitContext();
    // After exitContext, configuring a signal also throws, not only sampling.
    assertThrows(Exception.class, () -> reader.configureSignal("total", "MemTotal", "GAUGE"));
  }

  @Test
  public void dumpWritesContextUntilFlagCleared() throws Exception {
    CRFMINative reader = new CRFMINative();
    reader.initContext();
    reader.configureSignal("total", "MemTotal", "GAUGE");
    reader.configureMapping("grp", "key", "val", "str");
    reader.setFlags(CRFMINative.CRFMINativeFlag_DUMPCTX | CRFMINative.CRFMINativeFlag_TIMING);
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream old = System.err;
    // Autoflush makes the captured text visible at once, and the finally block restores the old
    // stream even when an assertion fails.
    System.setErr(new PrintStream(err, true));
    try {
      reader.getSample();
      String dump = err.toString();
      assertTrue(dump, dump.contains("signal total MemTotal GAUGE"));
      assertTrue(dump, dump.contains("mapping grp key val str"));
      err.reset();
      reader.clearFlags(CRFMINative.CRFMINativeFlag_DUMPCTX);
      reader.getSample();
      // TIMING is still set here, yet nothing may reach standard error.
      assertEquals("", err.toString());
    } finally {
      System.setErr(old);
      reader.exitContext();
    }
  }
}
