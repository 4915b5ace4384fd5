/*
 * Tests TraceAnalyzer, which parses trace XML into a Trace structure and dumps it as XML. In the
 * dump each thread, state, transition and call carries the start and end line numbers of its trace
 * source and a verdict. main writes the dump beside the input file; analyzeAndDump takes a name,
 * an input stream and an output stream; analyze(File) also accepts zip archives, which
 * checkZipSignature detects. Other tests check structural-failure rules on edited traces, and the
 * TraceMode bit mask.
 */
package com.galdafen.trace.analyzer;

import com.galdafen.trace.structure.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

public class TraceAnalyzerTest extends TestCase
{
    /**
     * The sample Java trace, loaded from the test resources on the class path.
     */
    private static File sample() {
        return new File(TraceAnalyzerTest.class.getResource("/traces/account_java.jatrace").getFile());
    }

    public void testDumpWritesThreadsScenariosCallsAndFailures() throws Exception {
        File trace = File.createTempFile("dump", ".jatrace");
        // Copies the sample into a temporary file, so that the dump main writes beside it lands in
        // the temp directory and not among the resources.
        Files.copy(sample().toPath(), new FileOutputStream(trace));
        TraceAnalyzer.main(new String[] {trace.getPath()});
        // main names the dump by adding ".beauty.xml" to the full trace path.
        String dump = new String(Files.readAllBytes(new File(trace.getPath() + ".beauty.xml").toPath()), "UTF-8");
        assertTrue(dump.indexOf("<thread start=\"3\" end=\"139\" verdict=\"false\" id=\"main\" scenario=\"true\" model=\"true\" implementation=\"true\">") > 0);
        assertTrue(dump.indexOf("name=\"AccountScenario\"") > 0);
        assertTrue(dump.indexOf("<state start=\"19\" end=\"73\" verdict=\"true\" identifier=\"0\" type=\"java.lang.Integer\" value=\"0\">") > 0);
        assertTrue(dump.indexOf("<transition start=\"21\" end=\"73\" verdict=\"true\" identifier=\"0\" isJump=\"false\" name=\"deposit\" certain=\"true\">") > 0);
        assertTrue(dump.indexOf("signature=\"boolean AccountSpecification.withdraw(int sum)\"") > 0);
        assertTrue(dump.indexOf("<implementation_call start=\"62\" end=\"67\"") > 0);
        assertTrue(dump.indexOf("<failure line=\"123\">") > 0);
        assertTrue(dump.indexOf("kind=\"POSTCONDITION_FAILED\" failureKind=\"Postcondition Failed\"") > 0);
    }

    public void testDumpOfStreamGoesToStream() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The name passed first, "-", appears as the trace attribute of the dump's root element.
        TraceAnalyzer.analyzeAndDump("-", new ByteArrayInputStream(Files.readAllBytes(sample().toPath())), out);
        assertTrue(out.toString("UTF-8").indexOf("<trace trace=\"-\">") > 0);
        assertTrue(out.toString("UTF-8").indexOf("<failure line=\"123\">") > 0);
    }

    private static String dump(String trace) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TraceAnalyzer.analyzeAndDump("-", new ByteArrayInputStream(trace.getBytes("UTF-8")), out);
        return out.toString("UTF-8");
    }

    public void testThreadsKeepTheirOwnEndLinesAndScenarioChildren() throws Exception {
        String dump = dump("<trace version=\"2.3\">\n"
            + "<trace_mode trace=\"a\" scenario=\"true\" model=\"false\" implementation=\"false\"/>"
            + "<trace_mode trace=\"b\" scenario=\"true\" model=\"false\" implementation=\"false\"/>\n"
            + "<scenario_start trace=\"a\" name=\"p.S\" time=\"1\"/><scenario_start trace=\"b\" name=\"p.T\" time=\"1\"/>\n"
            + "<state trace=\"a\" id=\"0\"/>\n<scenario_value trace=\"a\" kind=\"state\" type=\"int\">1</scenario_value>\n"
            + "<scenario_end trace=\"a\" time=\"2\"/>\n"
            + "<state trace=\"b\" id=\"0\"/>\n<scenario_value trace=\"b\" kind=\"state\" type=\"int\">2</scenario_value>\n"
            + "<scenario_end trace=\"b\" time=\"2\"/>\n</trace>\n");
        // Each thread keeps its own end, 5 for a and 8 for b, so a's range is not stretched by b's
        // later lines.
        assertTrue(dump, dump.indexOf("<thread start=\"2\" end=\"5\" verdict=\"true\" id=\"a\"") > 0);
        assertTrue(dump, dump.indexOf("<thread start=\"2\" end=\"8\" verdict=\"true\" id=\"b\"") > 0);
        assertTrue(dump, dump.indexOf("<state start=\"4\" end=\"4\" verdict=\"true\" identifier=\"0\" type=\"int\" value=\"1\">") > 0);
        assertTrue(dump, dump.indexOf("<state start=\"7\" end=\"7\" verdict=\"true\" identifier=\"0\" type=\"int\" value=\"2\">") > 0);
    }

    public void testStructuralFailuresOnlyWhereTheTraceBreaksARule() throws Exception {
        String sample = new String(Files.readAllBytes(sample().toPath()), "UTF-8");
        // Replaces a defined branch with one named "Nowhere" that the coverage structure does not
        // define.
        String dump = dump(sample.replace("<branch trace=\"main\" name=\"Valid deposit\"/>",
            "<branch trace=\"main\" name=\"Nowhere\">no such branch</branch>"));
        assertEquals(dump.indexOf("<structural_failure line=\"61\" message=\"branch not defined: Nowhere\""),
            dump.indexOf("<structural_failure"));
        // Searching past the first one finds none, so the edit causes exactly one structural
        // failure.
        assertEquals(-1, dump.indexOf("<structural_failure", dump.indexOf("<structural_failure") + 1));

        dump = dump(sample.replace("<transition_end trace=\"main\"/>\n<state trace=\"main\" id=\"1\"/>",
            "<transition_end trace=\"main\"/>\n<invariant_start trace=\"main\" signature=\"boolean AccountSpecification.balanceInRange()\"/>"
            + "<invariant_end trace=\"main\"/>\n<state trace=\"main\" id=\"1\"/>"));
        assertEquals(-1, dump.indexOf("<structural_failure"));
        assertTrue(dump, dump.indexOf("<invariant start=\"74\" end=\"74\"") > 0);
    }

    public void testZippedTraceIsAnalyzedEntryByEntry() throws Exception {
        File zip = File.createTempFile("zipped", ".jatrace");
        // Builds an archive with a single entry, "inner.jatrace", that holds the sample trace.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        zos.putNextEntry(new ZipEntry("inner.jatrace"));
        zos.write(Files.readAllBytes(sample().toPath()));
        zos.close();
        // Zip input is recognised by the file's signature: the archive passes and the plain sample
        // does not.
        assertTrue(TraceAnalyzer.checkZipSignature(zip));
        assertFalse(TraceAnalyzer.checkZipSignature(sample()));

        TraceAnalyzer analyzer = new TraceAnalyzer();
        analyzer.analyze(zip);
        Trace trace = analyzer.getTrace();
        // For an archive, the trace description is the name of the entry that was analysed.
        assertEquals("inner.jatrace", trace.getDescription());
        Trace.Thread thread = trace.getInstances(0).getThreadList(0);
        assertEquals(1, thread.sizeFailureList());
        assertEquals(0, thread.sizeStructuralFailureList());
        // Gives the Trace back to TraceManager once the assertions are done.
        TraceManager.releaseTrace(trace);
    }

    public void testTraceModeChecksEveryBitOfTheMask() {
        // Mask 3 holds the SCENARIO and MODEL bits but not IMPL, as the asserts below show.
        Trace.TraceMode scenarioAndModel = Trace.TraceMode.get(3);
        assertTrue(scenarioAndModel.check(Trace.TraceMode.SCENARIO));
        assertTrue(scenarioAndModel.check(Trace.TraceMode.MODEL));
        assertFalse(scenarioAndModel.check(Trace.TraceMode.IMPL));
        // check(x) needs every bit of x in the receiver, so MODEL alone does not cover SCENARIO
        // plus MODEL.
        assertFalse(Trace.TraceMode.MODEL.check(scenarioAndModel));
        // get returns the same instance for the same mask.
        assertSame(scenarioAndModel, Trace.TraceMode.get(3));

        // A thread's checkTraceMode follows the mode set on it, passing for MODEL and failing for
        // IMPL.
        Trace.Thread thread = new Trace.Thread("t");
        thread.setTraceMode(scenarioAndModel);
        assertTrue(thread.checkTraceMode(Trace.TraceMode.MODEL));
        assertFalse(thread.checkTraceMode(Trace.TraceMode.IMPL));
    }
}
