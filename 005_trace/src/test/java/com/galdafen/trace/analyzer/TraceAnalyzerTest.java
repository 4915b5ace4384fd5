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
    private static File sample() {
        return new File(TraceAnalyzerTest.class.getResource("/traces/account_java.jatrace").getFile());
    }

    public void testDumpWritesThreadsScenariosCallsAndFailures() throws Exception {
        File trace = File.createTempFile("dump", ".jatrace");
        Files.copy(sample().toPath(), new FileOutputStream(trace));
        TraceAnalyzer.main(new String[] {trace.getPath()});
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
        TraceAnalyzer.analyzeAndDump("-", new ByteArrayInputStream(Files.readAllBytes(sample().toPath())), out);
        assertTrue(out.toString("UTF-8").indexOf("<trace trace=\"-\">") > 0);
        assertTrue(out.toString("UTF-8").indexOf("<failure line=\"123\">") > 0);
    }

    public void testZippedTraceIsAnalyzedEntryByEntry() throws Exception {
        File zip = File.createTempFile("zipped", ".jatrace");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        zos.putNextEntry(new ZipEntry("inner.jatrace"));
        zos.write(Files.readAllBytes(sample().toPath()));
        zos.close();
        assertTrue(TraceAnalyzer.checkZipSignature(zip));
        assertFalse(TraceAnalyzer.checkZipSignature(sample()));

        TraceAnalyzer analyzer = new TraceAnalyzer();
        analyzer.analyze(zip);
        Trace trace = analyzer.getTrace();
        assertEquals("inner.jatrace", trace.getDescription());
        Trace.Thread thread = trace.getInstances(0).getThreadList(0);
        assertEquals(1, thread.sizeFailureList());
        assertEquals(0, thread.sizeStructuralFailureList());
        TraceManager.releaseTrace(trace);
    }

    public void testTraceModeChecksEveryBitOfTheMask() {
        Trace.TraceMode scenarioAndModel = Trace.TraceMode.get(3);
        assertTrue(scenarioAndModel.check(Trace.TraceMode.SCENARIO));
        assertTrue(scenarioAndModel.check(Trace.TraceMode.MODEL));
        assertFalse(scenarioAndModel.check(Trace.TraceMode.IMPL));
        assertFalse(Trace.TraceMode.MODEL.check(scenarioAndModel));
        assertSame(scenarioAndModel, Trace.TraceMode.get(3));

        Trace.Thread thread = new Trace.Thread("t");
        thread.setTraceMode(scenarioAndModel);
        assertTrue(thread.checkTraceMode(Trace.TraceMode.MODEL));
        assertFalse(thread.checkTraceMode(Trace.TraceMode.IMPL));
    }
}
