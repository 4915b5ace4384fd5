/*
 * Builds a Trace structure from a trace that comes from a file, a zip archive of traces, or a raw
 * stream. The scan loop reads messages in order. A beginning-of-trace message closes the current
 * parsers and starts a new instance. An end message stops the loop, and every other message goes
 * to a per-thread parser that runs on its own Java thread. The analyzer is also the token stream
 * those parsers read from: processMessage puts a message into the shared parser/token slots and
 * toggles wait/notify on the parser's monitor until nextToken, running on that parser's thread,
 * takes the message and clears it. stopParsers then ends each parser, sets end lines and fires
 * element events between the start and finish events.
 */
package com.galdafen.trace.analyzer;

import antlr.Token;
import antlr.TokenStream;

import com.ctc.wstx.exc.WstxEOFException;
import com.galdafen.trace.structure.DumpBeautifiedVisitor;
import com.galdafen.trace.structure.Trace;
import com.galdafen.trace.structure.TraceConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.event.EventListenerList;
import javax.xml.stream.XMLStreamException;

import net.sf.ehcache.CacheException;

/**
 * Implements the token stream so that each parser thread pulls its own messages through nextToken
 * instead of reading the input directly.
 */
public class TraceAnalyzer implements TokenStream {

    /**
     * Stores listeners as pairs of listener class and listener, which is why the fire methods step
     * through the array by two.
     */
    private EventListenerList listenerList = new EventListenerList();

    /**
     * Maximum number of structural failures in this trace. If 0 parsing continues
     * till the end of the trace.
     */
    private int maxStructuralFailuresCount = 0;
    /**
     * Counter of the found structural failures.
     */
    private int currentStructuralFailuresCount = 0;

    /**
     * Only traces created after this call receive the new limit, because the value is passed into
     * each createTrace call.
     */
    public void setMaxStructuralFailuresCount(int maxStructuralFailuresCount) {
        this.maxStructuralFailuresCount = maxStructuralFailuresCount;
    }

    /**
     * Raises the count that reachedMaxStructuralFailuresCount compares against the limit.
     */
    void incrementCurrentStructuralFailuresCount() {
        currentStructuralFailuresCount++;
    }

    /**
     * A limit of 0 never reports as reached; with a limit of 3 this returns true once the count is
     * 3 or more.
     */
    public boolean reachedMaxStructuralFailuresCount() {
        return 0 < maxStructuralFailuresCount &&
                maxStructuralFailuresCount <= currentStructuralFailuresCount;
    }

    /**
     * All listeners are registered under one class key, so removal needs the same listener
     * instance that was added.
     */
    public void addEventListener(TraceAnalyzerEventListener l) {
        listenerList.add(TraceAnalyzerEventListener.class, l);
    }

    public void removeEventListener(TraceAnalyzerEventListener l) {
        listenerList.remove(TraceAnalyzerEventListener.class, l);
    }

    /**
     * Walks from the last pair down, notifying the most recently added listener first and casting
     * the element at the odd index i + 1.
     */
    protected void fireTraceAnalyzeStarted(Trace trace) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            ((TraceAnalyzerEventListener) listeners[i + 1]).traceAnalysisStarted(trace);
        }
    }

    /**
     * Fired for each finished thread and then for its instance, in the same newest-first listener
     * order.
     */
    protected void fireElementCreated(Trace.StructuralElement el) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            ((TraceAnalyzerEventListener) listeners[i + 1]).elementCreated(el);
        }
    }

    /**
     * Fired from analyze's finally block, so listeners receive it even when analysis ends with an
     * exception.
     */
    protected void fireTraceAnalyzeFinished(Trace trace) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            ((TraceAnalyzerEventListener) listeners[i + 1]).traceAnalysisFinished(trace);
        }
    }

    /**
     * Map: thread identifier to its parser.
     */

    private Map threadIdToParser = new HashMap();

    /**
     * Replaced for every zip entry, so after a zip file it holds only the last entry's trace.
     */
    private Trace trace = null;
    /**
     * Instance currently receiving threads; each beginning-of-trace message replaces it through
     * initParser.
     */
    private Trace.Instance instance = null;
    /**
     * Non-null only while analyze(InputStream) runs; reads and writes happen under this object's
     * lock so getReadBytes sees either the live stream or the folded total.
     */
    private InputStreamWithProgress traceInputStream;

    /**
     * Given a file, it verifies whether it is a zip file (only by testing a zip signature PK in the
     * first two bytes of the file).
     *
     * @param f file
     * @return true, if file is a zip file; false otherwise
     */
    public static boolean checkZipSignature(File f) {
        byte[] signature = new byte[2];
        InputStream is = null;
        try {
            is = new FileInputStream(f);
            // An empty or one-byte file leaves zero bytes in the array, so it is never reported as
            // a zip.
            is.read(signature);
            return signature[0] == (byte) 0x50 && signature[1] == (byte) 0x4B;
        } catch (IOException e) {
            // A file that cannot be opened or read counts as not a zip.
            return false;
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                // A return in finally replaces the result computed in the try block, so a failed
                // close yields false.
                return false;
            }
        }
    }

    /**
     * Analyzes the given trace file.
     *
     * @param file trace file
     * @throws TraceAnalyzerException
     */
    public void analyze(File file) throws TraceAnalyzerException {
        // The file is opened here and opened a second time inside checkZipSignature just to read
        // its first two bytes.
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            if (checkZipSignature(file)) {
                ZipInputStream zipInputStream = new ZipInputStream(is);
                // Reassigning is to the zip stream makes finally close the zip stream together
                // with the file under it.
                is = zipInputStream;
                ZipEntry zipEntry = null;
                // Each entry gets a fresh trace, and the previous entry's trace and cache are
                // released first.
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    if (trace != null) {
                        TraceManager.releaseTrace(trace);
                        trace = null;
                    }
                    System.err.println(" Processing entry: " + zipEntry.getName());
                    // A null file makes createTrace skip its disk-space check and leaves the trace
                    // without a file.
                    trace = TraceManager.createTrace(null, maxStructuralFailuresCount);
                    // The zip stream reports end of stream at the end of the current entry, so the
                    // scan sees one entry as a whole trace.
                    analyze(zipInputStream, zipEntry.getName());
                    zipInputStream.closeEntry();
                }
            } else {
                // createTrace first checks for free disk space of three times the file length, for
                // example 30 MB for a 10 MB file.
                trace = TraceManager.createTrace(file, maxStructuralFailuresCount);
                analyze(is, file.getAbsolutePath());
            }
        } catch (TraceAnalyzerException e) {
            // A TraceAnalyzerException passes through unchanged, while any other error, such as an
            // I/O or cache failure, is wrapped with its message.
            throw e;
        } catch (Exception e) {
            throw new TraceAnalyzerException(e.getMessage(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // A failure to close throws from finally and replaces any exception already
                    // leaving the try block.
                    throw new TraceAnalyzerException(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Analyzes the given trace from the given input stream.
     *
     * @param is               input stream
     * @param traceDescription trace description
     * @throws TraceAnalyzerException
     */
    public void analyze(InputStream is, String traceDescription) throws TraceAnalyzerException {
        // traceFailure stays null unless the failure limit is hit or an error occurs after a
        // beginning-of-trace message; lastLine feeds the end lines of threads.
        Trace.StructuralFailure traceFailure = null;
        int lastLine = 0;
        boolean bot_found = false;
        try {
            // Reuses a trace that is already set, such as one prepared by analyze(File); otherwise
            // creates one with no file and no disk check.
            if (trace == null) {
                trace = TraceManager.createTrace(null, maxStructuralFailuresCount);
            }
            trace.setDescription(traceDescription);
            fireTraceAnalyzeStarted(trace);
            // Published under the lock that getReadBytes uses, so progress can be polled from
            // another thread.
            synchronized (this) {
                this.traceInputStream = new InputStreamWithProgress(is);
            }
            // The scanner reads through the counting wrapper, so a stop from the terminator shows
            // up as end of stream.
            TraceScanner scanner = new TraceScanner(this.traceInputStream);
            for (; ; ) {
                // Checked before every message; with the limit at 0 the loop never stops for this
                // reason.
                if (reachedMaxStructuralFailuresCount()) {
                    traceFailure = new Trace.StructuralFailure(0, "maximum number of structural failures exceeded");
                    break;
                }
                TraceMessage token = scanner.nextMessage();
                // Ends the previous instance's parsers with no failure, then opens a new instance
                // using the message's version property.
                if (token.is_BOT_TOKEN()) {
                    bot_found = true;
                    stopParsers(null, 0);
                    String version = token.getProperty("version");
                    initParser(version);
                } else if (token.is_EOF_TOKEN()) {
                    lastLine = token.getLine();
                    break;
                } else {
                    processMessage(token);
                }
            }
        } catch (Throwable e) {
            Throwable finalException = e;
            // Walks to the root cause; the equals test stops on an exception that names itself as
            // its cause.
            while (finalException.getCause() != null && !finalException.equals(finalException.getCause())) {
                finalException = finalException.getCause();
            }
            // A truncated XML trace keeps only its last line number and records no structural
            // failure.
            if (finalException instanceof WstxEOFException) {
                // Given XML trace is incomplete.
                lastLine = ((WstxEOFException) finalException).getLocation().getLineNumber();
            } else if (bot_found) {
                lastLine = finalException instanceof XMLStreamException ? ((XMLStreamException) finalException).getLocation().getLineNumber() : 0;
                traceFailure = new Trace.StructuralFailure(lastLine, finalException.toString());
            } else {
                // Before any beginning-of-trace message, the error propagates; finally still stops
                // any parsers and fires the finished event.
                if (!(finalException instanceof TraceAnalyzerException)) {
                    throw new TraceAnalyzerException(finalException);
                }
                throw (TraceAnalyzerException) finalException;
            }
        } finally {
            // Runs on every exit path, so parser threads are ended and the failure, if any, is
            // attached before listeners hear of the finish.
            stopParsers(traceFailure, lastLine);
            synchronized (this) {
                // Folds the stream's count into the total before dropping the stream, so the total
                // carries over to the next call: 500 bytes now plus 300 later reads 800.
                this.readBytes = getReadBytes();
                this.traceInputStream = null;
            }
            fireTraceAnalyzeFinished(trace);
        }
    }

    private void setTraceInstanceVersion(String version) {
        // Legacy values are set first, so a malformed version string leaves the instance at the
        // legacy version.
        instance.setVersionMajor(TraceConstants.TRACE_VERSION_MAJOR_LEGACY);
        instance.setVersionMinor(TraceConstants.TRACE_VERSION_MINOR_LEGACY);
        // Accepts "2" or "2.3"; "2" gives minor 0.
        if (!version.matches("\\d+(\\.\\d+)?")) {
            System.err.println("Wrong trace version format: " + version);
            return;
        }
        try {
            // For "2.3" the point is at index 1, giving major 2 and minor 3; for "2" there is no
            // point, so the major is 2 and the minor is 0.
            int pointPos = version.indexOf('.');
            int major = Integer.parseInt(pointPos < 0 ? version : version.substring(0, pointPos));
            int minor = pointPos < 0 ? 0 : Integer.parseInt(version.substring(pointPos + 1));
            // An unsupported version only prints a warning; the parsed numbers are still stored
            // below.
            if (major != TraceConstants.TRACE_VERSION_MAJOR_CURRENT || minor > TraceConstants.TRACE_VERSION_MINOR_CURRENT) {
                System.err.println("This trace version is " + version);
                System.err.println("Supported trace versions are 2.0-2.3");
            }
            instance.setVersionMajor(major);
            instance.setVersionMinor(minor);
        } catch (Exception e) {
            // Covers digit strings too long for an int; the legacy values set above remain.
            System.err.println("Wrong trace version format: " + version);
        }
    }

    /**
     * Bytes read by analyses that have already finished.
     */
    private long readBytes = 0;

    /**
     * Synchronized with analyze's swap, so the finished total and the live stream's count are
     * never counted twice or skipped.
     */
    public synchronized long getReadBytes() {
        return readBytes + (traceInputStream == null ? 0 : traceInputStream.getReadBytes());
    }

    /**
     * Optional; while it is null, reading never stops early.
     */
    private ITerminator terminator;

    public void setTerminator(ITerminator terminator) {
        this.terminator = terminator;
    }

    /**
     * Returns false when no terminator is set.
     */
    public boolean isStoped() {
        return terminator != null && terminator.isStopped();
    }


    /**
     * Wraps the trace input to count consumed bytes and to end the stream once the terminator
     * reports a stop.
     */
    private class InputStreamWithProgress extends InputStream {
        private final InputStream is;
        /**
         * Counts only this stream's bytes; the outer readBytes holds totals from earlier analyses.
         */
        private long readBytes = 0;

        public InputStreamWithProgress(InputStream is) {
            this.is = is;
        }

        public synchronized int read() throws IOException {
            // Returning -1 makes the scanner treat a stop request like the end of the trace.
            if (isStoped()) return -1;
            int read = is.read();
            // A single-byte read adds 1 only for real data, never for the -1 end marker.
            if (read >= 0) readBytes++;
            return read;
        }

        public int available() throws IOException {
            return is.available();
        }

        public void close() throws IOException {
            is.close();
        }

        public synchronized void mark(int readlimit) {
            is.mark(readlimit);
        }

        public boolean markSupported() {
            return is.markSupported();
        }

        public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (isStoped()) return -1;
            int read = is.read(b, off, len);
            // A read of -1 at end of stream adds nothing.
            if (read > 0) readBytes += read;
            return read;
        }

        public synchronized int read(byte[] b) throws IOException {
            if (isStoped()) return -1;
            int read = is.read(b);
            if (read > 0) readBytes += read;
            return read;
        }

        public synchronized void reset() throws IOException {
            is.reset();
        }

        public synchronized long skip(long n) throws IOException {
            // Adds the number actually skipped, not the requested count.
            long skipped = is.skip(n);
            readBytes += skipped;
            return skipped;
        }

        public synchronized long getReadBytes() {
            return readBytes;
        }

    }

    /**
     * Returns trace structure.
     */
    public Trace getTrace() {
        // After analyze(File) on a zip file, this returns only the last entry's trace.
        return trace;
    }

    /**
     * Creates a sequence of all threads belonging to this trace.
     */
    public Trace.Instance getMergedTrace() {
        // The same thread objects from every instance are gathered, in instance order and then
        // list order, into a new instance that is not added to the trace.
        Trace.Instance mergedTrace = new Trace.Instance();
        for (int i = 0; i < trace.sizeInstances(); i++) {
            Trace.Instance traceInstance = trace.getInstances(i);
            for (Iterator iterator = traceInstance.getThreadList().iterator(); iterator.hasNext(); ) {
                Trace.Thread thread = (Trace.Thread) iterator.next();
                mergedTrace.getThreadList().add(thread);
            }
        }
        return mergedTrace;
    }


    /**
     * Calculates the last line number of the trace. Sends to all parser its own
     * EOF message and waits for the finishing of all threads.
     */
    private void stopParsers(Trace.StructuralFailure traceFailure, int lastLine) {
        // Saves counter of unassociated trace failures not to count in the future
        // finishing of unfinished threads.

        int savedCurrentStrFailuresCount = currentStructuralFailuresCount;
        // Associate failure detected in the trace scanning to the surrogate parser
        if (traceFailure != null) {
            // Because reachedMaxStructuralFailuresCount ignores a limit of 0, the limit is raised
            // to 1 so the block below takes effect; the raised limit is not restored afterward.
            if (maxStructuralFailuresCount == 0) {
                // at least one failure has to be allowed
                maxStructuralFailuresCount = 1;
            }

            // Set current number of structural failures to the max to block other structural failures
            // in the parser while finishing them.
            currentStructuralFailuresCount = maxStructuralFailuresCount;
            // A failure that arrives before any instance exists gets a versionless instance to
            // hold it.
            if (instance == null) {
                initParser(null);
            }
            // Create fake surrogate parser if there is no parser at the moment because
            // it did not have a chance to be created.
            if (threadIdToParser.isEmpty()) {
                Trace.Thread testThread = new Trace.Thread("<dummy>");
                this.instance.getThreadList().add(testThread);
                testThread.getStructuralFailureList().add(traceFailure);
                // Adds to the count that was just set to the limit; the saved value restores it at
                // the end.
                incrementCurrentStructuralFailuresCount();
                fireElementCreated(testThread);
            }
            // Counts this scan failure once in the restored total, so a saved 2 becomes 3.
            savedCurrentStrFailuresCount++;
        }
        // Calculate the last line number of each thread.
        for (
                Iterator it = threadIdToParser.values().iterator();
                it.hasNext(); ) {
            // Publishing the parser and clearing the token under the lock lets nextToken on that
            // parser's thread take the end message below.
            synchronized (this) {
                parser = (TraceBuilder) it.next();
                token = null;
            }
            // Finishes building the thread structure: a specially constructed EOF message is sent
            // to the alive threads.
            int endLine = lastLine != 0 ? lastLine : parser.getMaxLineNumber() + 1;
            if (traceFailure != null) {
                // Every parser of the instance receives the same scan failure.
                parser.addStructuralFailure(traceFailure, true);
            }
            // Wakes the parser and waits 1 ms repeatedly until its thread exits; if nextToken
            // takes the message and the thread lives on, a new end message is offered on the next
            // pass.
            while (parser.isAlive()) {
                if (token == null) {
                    token = TraceMessage.create_EOF_TOKEN(endLine);
                }
                synchronized (parser) {
                    parser.notifyAll();
                    try {
                        parser.wait(1);
                    } catch (InterruptedException e) {
                        // nothing to do
                    }
                }
            }
            // Events follow completion, so listeners see each thread only after its parser thread
            // has died.
            parser.getTraceThread().setEndLine(endLine - 1);
            fireElementCreated(parser.getTraceThread());
        }

        // The instance is reported after all of its threads.
        if (instance != null) {
            fireElementCreated(instance);
        }

        // Emptied so that a thread id seen again in the next instance gets a new thread and a new
        // parser.
        threadIdToParser.clear();

        // Discards the increments made while parsers were forced to finish and keeps only the
        // counted scan failure.
        currentStructuralFailuresCount = savedCurrentStrFailuresCount;
    }

    /**
     * Each call starts a new instance in the trace; with a null version the version setters are
     * never called.
     */
    private void initParser(String version) {
        instance = new Trace.Instance();
        if (version != null) {
            setTraceInstanceVersion(version);
        }
        trace.addInstance(instance);
    }


    /**
     * Sends the message to corresponding parser.
     *
     * @param message message
     */
    private void processMessage(TraceMessage message) {
        String threadId = message.getThreadId();
        TraceBuilder parser;
        // The first message for a thread id creates its thread under the current instance and
        // starts a parser for it.
        if (threadIdToParser.containsKey(threadId)) {
            parser = (TraceBuilder) threadIdToParser.get(threadId);
        } else {
            Trace.Thread traceThread = new Trace.Thread(threadId);
            instance.getThreadList().add(traceThread);
            traceThread.setParent(instance);
            parser = TraceBuilder.create(this, traceThread);
            threadIdToParser.put(threadId, parser);
            // The new parser thread starts with this parser published and no message waiting, so
            // its first nextToken call only toggles.
            synchronized (this) {
                this.parser = parser;
                this.token = null;
            }
            // Holding the parser's monitor across start and wait means any notify the new thread
            // sends on it can arrive only after wait has released the lock.
            synchronized (parser) {
                Thread parserThread = new Thread(parser);
                parser.setParserThread(parserThread);
                parserThread.start();
                try {
                    parser.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Hand the message over and toggle until the parser has taken it
        synchronized (this) {
            this.parser = parser;
            this.token = message;
        }
        // Each toggle wakes the parser and blocks until the parser hands control back; the loop
        // ends once nextToken on the parser's thread has cleared the token.
        for (; ; ) {
            toggle(parser);
            synchronized (this) {
                if (token == null) {
                    break;
                }
            }
        }
    }

    /**
     * Shared hand-off slots guarded by this object's lock; a non-null token means a message is
     * waiting for the published parser.
     */
    private TraceBuilder parser;
    private TraceMessage token;

    /**
     * Runs on a parser thread and returns only a message meant for that thread, because the check
     * compares the published parser's thread with the caller.
     */
    public Token nextToken() {
        for (; ; ) {
            TraceBuilder parser;
            synchronized (this) {
                parser = this.parser;
            }
            toggle(parser);
            synchronized (this) {
                // A message published for another parser stays in place, and this thread keeps
                // toggling until its own message arrives.
                if (token != null && this.parser.getParserThread() == Thread.currentThread()) {
                    Token token1 = this.token;
                    this.token = null;
                    return token1;
                }
            }
        }
    }

    /**
     * Performs single toggling.
     *
     * @param other the object to toggle with
     */
    private static void toggle(TraceBuilder other) {
        // Both sides call toggle on the same parser monitor, so each call passes control to the
        // other thread and blocks until it is passed back.
        synchronized (other) {
            other.notifyAll();
            try {
                other.wait();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * With no argument or "-", the tool reads stdin and writes stdout; otherwise it reads the
     * named file and writes the name plus ".beauty.xml".
     */
    public static void main(String[] args) throws TraceAnalyzerException, XMLStreamException, IOException, CacheException {
        InputStream is;
        OutputStream os;
        //noinspection IOResourceOpenedButNotSafelyClosed
        if (args.length == 0 || "-".equals(args[0])) { // if no parameters, read stdin
            is = System.in;
            os = System.out;
        } else {
            is = new FileInputStream(args[0]);
            // A zip file given here is not unpacked, because the stream form of analyze never
            // checks the signature.
            String outFile = args[0] + ".beauty.xml";
            System.err.println("Writing '" + outFile + "'...");
            //noinspection IOResourceOpenedButNotSafelyClosed
            os = new FileOutputStream(outFile);
        }
        // The description is the file argument, or "-" when reading stdin.
        analyzeAndDump(args.length != 0 ? args[0] : "-", is, os);
        // Shuts down the cache manager shared by all traces once the single run is done.
        TraceManager.shutdown();
    }

    /**
     * Listener output goes to stderr, so it never mixes with a dump written to stdout.
     */
    public static void analyzeAndDump(String description, InputStream inputStream, OutputStream out) throws TraceAnalyzerException, XMLStreamException, IOException {
        TraceAnalyzer analyzer = new TraceAnalyzer();
        analyzer.addEventListener(new TraceAnalyzerEventListener() {
            public void traceAnalysisStarted(Trace trace) {
                System.err.println("Trace file: '" + trace.getFile() + "'");
                System.err.println("Trace description: '" + trace.getDescription() + "'");
                System.err.println("Trace analyzing started.");
            }

            public void elementCreated(Trace.StructuralElement el) {
            }

            public void traceAnalysisFinished(Trace trace) {
                System.err.println("Trace analyzing finished.");
            }
        });
        analyzer.analyze(inputStream, description);
        Trace trace = analyzer.getTrace();
        // The dump is written as UTF-8 before the trace's cache is released.
        new DumpBeautifiedVisitor(out, "UTF-8").visit(trace);
        try {
            // Release errors are ignored because the output has already been written.
            TraceManager.releaseTrace(trace);
        } catch (Exception ignored) {
        }
        // stdout is only flushed, while any other output stream is closed; the input stream is
        // left open.
        if (out == System.out) {
            out.flush();
        } else {
            out.close();
        }
        System.err.println("Written.");
    }
}
