package com.galdafen.trace.analyzer;

import com.galdafen.trace.structure.Trace;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.ObjectExistsException;

public final class TraceManager {

    /**
     * Maximum nuber of entries in the cache.
     */
    private static final int CACHE_MAX_SIZE = 100;

    /**
     * Every created cache name starts with this prefix.
     */
    private static final String CACHE_FILE_PREFIX
            = "stargen.cache.";

    /**
     * Creates new trace with its own cache. The cache should be correspondingly
     * removed after releasing the trace.
     *
     * @param file                     trace file
     * @param maxStructuralFailuresCount Maximum nuber of analyzer error in the analyze
     * @return created trace
     * @throws TraceAnalyzerException
     */
    static Trace createTrace(File file, int maxStructuralFailuresCount) throws IOException, IllegalStateException, ObjectExistsException, CacheException, TraceAnalyzerException {
        if (file != null) {
            // Asks for three times the file size as free disk space; for a 10 MB trace that is 30
            // MB. Streams with no file skip the check.
            checkDiskSpace(file.length() * 3);
        }
        String fileName = createNewCacheName();
        // A disk-backed cache of 100 in-memory entries, named uniquely per trace, so several
        // traces can exist at once.
        Cache cache = new Cache(fileName, CACHE_MAX_SIZE, true, true, 0, 0, false, 0);
        CacheManager.getInstance().addCache(cache);

        Trace trace = new Trace();
        if (file != null) {
            trace.setFile(file);
        }
        trace.setCache(cache);
        trace.setMaxStrucuturalFailuresCount(maxStructuralFailuresCount);
        return trace;
    }

    /**
     * Creates a temporary disk file and derives a unique cache name from its name.
     * @return cache name
     * @throws IOException
     */
    private static String createNewCacheName() throws IOException {
        // The temporary file is created only to get a unique name and is never deleted here; the
        // ".data" suffix is cut off.
        File tmpFile = File.createTempFile(CACHE_FILE_PREFIX, ".data");
        String name = tmpFile.getName();
        name = name.substring(0, name.lastIndexOf('.'));
        return name;
    }

    /**
     * Releases the trace. Also removes its corresponding cache.
     *
     * @param trace trace
     */
    public static void releaseTrace(Trace trace)
            throws IllegalStateException, CacheException {
        if (trace != null) {
            // The cache is removed by name; a null trace is ignored.
            CacheManager.getInstance().removeCache(
                    trace.getCache().getName());
        }
    }

    /**
     * Tests if there is enough hard drive space. First, it's trying to use java 6 api to
     * ask about disk space and if it fails, does a heavy check by doing real writing and seeking
     * to a distant hard drive location.
     *
     * @param requiredSpace
     * @throws TraceAnalyzerException
     */
    public static void checkDiskSpace(long requiredSpace) throws TraceAnalyzerException {
        File f = null;
        RandomAccessFile raf = null;
        boolean doesNotSuffice = false;
        try {
            boolean checkHeavyWay = false;
            f = File.createTempFile("traceanalizer", "checkspace");
            try {
                // Called through reflection so this compiles without File.getUsableSpace; a
                // failure to find or call it falls back to the write check.
                Long usableSpace = (Long) f.getClass().getMethod("getUsableSpace", (Class[]) null).invoke(f, (Object[]) null);
                if (usableSpace < requiredSpace) {
                    doesNotSuffice = true;
                } else {
                    doesNotSuffice = false;
                }
            } catch (InvocationTargetException e) {
                // An exception thrown by getUsableSpace itself is reported as a space error, not a
                // fallback.
                throw throwCheckSpaceException(requiredSpace, e.getCause());
            } catch (Exception e) {
                checkHeavyWay = true;
            }
            if (!doesNotSuffice) {
                raf = new RandomAccessFile(f, "rw");
                if (checkHeavyWay) {
                    // Writing one byte at offset requiredSpace makes the file grow to that size,
                    // which fails if the disk lacks room.
                    raf.seek(requiredSpace);
                    raf.write((int) (' '));
                }
            }
        } catch (IOException e) {
            throw throwCheckSpaceException(requiredSpace, e);
        } finally {
            try {
                if (raf != null) raf.close();
            } catch (IOException e) {
                throw throwCheckSpaceException(requiredSpace, e);
            }
            // The probe file is always removed, including on failure.
            if (f != null) f.delete();
        }
        if (doesNotSuffice) {
            throw throwCheckSpaceException(requiredSpace, null);
        }
    }

    /**
     * Always throws; the return type only lets callers write "throw throwCheckSpaceException(...)"
     * so the compiler sees the branch end.
     */
    private static TraceAnalyzerException throwCheckSpaceException(long requiredSpace, Throwable cause) throws TraceAnalyzerException {
        // Shown in kilobytes, rounded down: 30,000,000 bytes gives 29296 Kbytes.
        throw new TraceAnalyzerException("Could not analyze trace. Either temporary directory access is denied or not enough space on the disk. Required disk space ~ " + (requiredSpace / 1024) + " Kbytes.", cause);
    }

    /**
     * Shuts down the Cache Manager.
     *
     * @throws CacheException
     */
    public static void shutdown() throws CacheException {
        if (CacheManager.getInstance().getStatus() != CacheManager.STATUS_SHUTDOWN) {
            CacheManager.getInstance().shutdown();
        }
    }
}
