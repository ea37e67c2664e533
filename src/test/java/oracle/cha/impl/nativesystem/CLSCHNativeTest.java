/*
 * Tests the database reader. It checks the loaded constant text and that a database sample reports
 * the latest value set for each external metric under its configured signal. It also checks that
 * the stream list depends on target type and name, and that management-database monitoring needs
 * an analyze-server context and returns this host's name.
 */
package oracle.cha.impl.nativesystem;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.format.DateTimeFormatter;
import java.util.List;
import oracle.cha.config.CHAConstants;
import org.junit.Test;

public class CLSCHNativeTest {

  @Test
  public void constantsLoadWithNativeNames() {
    assertEquals("CW DB : ;",
        String.join(" ", CHAConstants.COMPSTR_CW, CHAConstants.COMPSTR_DB, CHAConstants.PROG_MSG_SEP1, CHAConstants.PROG_MSG_SEP2));
  }

  @Test
  public void dbSampleGivesExternalMetricsBySignal() throws Exception {
    CLSCHNative reader = new CLSCHNative();
    String inst = CLSCHNative.getTargetTypeInst();
    reader.initDbContext();
    reader.setExternalMetric("cpu", 1.5);
    reader.setExternalMetric("mem", 2);
    // Setting "cpu" again replaces 1.5, so the sample expects 3 for signal c and 2 for m, in
    // configuration order.
    reader.setExternalMetric("cpu", 3);
    reader.configureReaderSignal("c", "cpu", "GAUGE");
    reader.configureReaderSignal("m", "mem", "GAUGE");
    SampleRecord sample = reader.getDbSample("salesdb", inst);
    assertArrayEquals(new double[] {3, 2}, sample.signalValues, 0);
    assertEquals(reader.getDbStreamList("salesdb", inst).get(0), sample.streamName);
    assertTrue(sample.streamName.startsWith("salesdb" + CLSCHNative.getTargetNameSep()));
    // parse throws unless sampleTime matches the instance timestamp pattern, which fails the test.
    DateTimeFormatter.ofPattern(CHAConstants.INST_TARGET_TS_FORMAT).parse(sample.sampleTime);

    // The expression names a metric that was never set, so the next sample must fail with that
    // name in its message.
    reader.configureSignal("u", "unset", "GAUGE");
    Exception e = assertThrows(Exception.class, () -> reader.getDbSample("salesdb", inst));
    assertTrue(e.getMessage(), e.getMessage().contains("unset"));
    reader.exitDbContext();
  }

  @Test
  public void streamListByTargetType() throws Exception {
    CLSCHNative reader = new CLSCHNative();
    reader.initDbContext();
    assertEquals(List.of("salesdb"), reader.getDbStreamList("salesdb", CLSCHNative.getTargetTypeDb()));
    // The same name under the ASM target type is rejected.
    assertThrows(Exception.class, () -> reader.getDbStreamList("salesdb", CLSCHNative.getTargetTypeAsm()));
    // An empty target name is rejected as well.
    assertThrows(Exception.class, () -> reader.getDbStreamList("", CLSCHNative.getTargetTypeDb()));
    reader.exitDbContext();
  }

  @Test
  public void managementDatabaseRunsOnThisHost() throws Exception {
    CLSCHNative reader = new CLSCHNative();
    // Without initAnalyzeServerContext the call must throw.
    assertThrows(Exception.class, reader::monitorManagementDatabase);
    reader.initAnalyzeServerContext();
    String host = Files.readString(Paths.get("/proc/sys/kernel/hostname")).trim();
    assertArrayEquals(new String[] {host}, reader.monitorManagementDatabase());
    reader.exitAnalyzeServerContext();
  }
}
