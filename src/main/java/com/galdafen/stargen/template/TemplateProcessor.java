/*
 * Base class for report generators. It holds the options, the report and an optional stop signal,
 * all set before start. It records the files written and the directories created, and it reports
 * progress as a percentage of the file count the subclass expects. On cancellation it deletes only
 * recorded entries under the HTML report directory, then asks the options to delete the target
 * directory.
 */
package com.galdafen.stargen.template;

import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.model.Report;
import com.galdafen.stargen.model.ReportGeneratorOptions;
import com.galdafen.trace.analyzer.ITerminator;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;

public abstract class TemplateProcessor {

    protected ReportGeneratorOptions reportGeneratorOptions = null;

    protected Report report = null;
    public void setReportGeneratorOptions(ReportGeneratorOptions rgo) {
        reportGeneratorOptions = rgo;
    }

    public void setReport(Report report) {
        this.report = report;
    }
    
    private ITerminator terminator;
    public void setTerminator(ITerminator terminator) {
      this.terminator = terminator;
    }

    /**
     * False when no terminator was set.
     */
    protected boolean isStoped() {
        if (terminator != null && terminator.isStopped()) {
            return true;
        } else {
            return false;
        }
    }
    
    
    protected abstract int getFilesInReportNum();

    // total number of files in the report, computed lazily
    private int allFilesNum = -1;
    private Collection generatedFiles = new HashSet();
    private Collection createdDirs = new HashSet();
    
    protected synchronized void addGeneratedFile(File f) {
      generatedFiles.add(f);
    }
    protected synchronized void addCreatedDir(File d) {
      createdDirs.add(d);
    }
    
    /**
     * The expected count is computed on the first call and cached. Example: 3 of 11 pages written
     * gives 300 / 11 = 27, because integer division truncates. The method returns 0 until a file
     * is recorded, and it is synchronized with the add methods because it may be polled from
     * another thread.
     */
    public synchronized int getProgress() {
      if (allFilesNum == -1) {
        allFilesNum = getFilesInReportNum();
      }
      int generatedFilesNum = generatedFiles.size();
      if (generatedFilesNum == 0) {
        return 0;
      }
      return (int) ((generatedFilesNum * 100) / allFilesNum);
    }
    
    public abstract void start() throws LogMessageException;
    
    protected void deleteGeneratedFiles() {
      deleteGeneratedFiles(reportGeneratorOptions.getHTMLReportDirectory());
      reportGeneratorOptions.deleteTargetDirectory();
    }
    
    /**
     * Depth-first: children are visited before the file or directory itself, so a recorded
     * directory has already lost its recorded files when its own delete is attempted. Entries that
     * were not recorded are left in place.
     */
    private void deleteGeneratedFiles(File file) {
      File[] files = file.listFiles();
      for (int i = 0; files != null && i < files.length; i++) {
        deleteGeneratedFiles(files[i]);  
      }
      if ((file.isDirectory() && createdDirs.contains(file)) || 
          (file.isFile() && generatedFiles.contains(file))) {
        file.delete();
      }
    }

  
    // closes a stream on an error path, keeping the error already raised; null is skipped
    protected static void closeQuietly(Closeable c) {
      try {
        if (c != null) c.close();
      } catch (IOException e) {
      }
    }

    // copies an input stream to an output stream
    protected void copy(InputStream is, OutputStream os) throws IOException {
      // Writes only the n bytes each read returns and stops at end of stream (-1); neither stream
      // is closed here.
      byte[] buffer = new byte[4096];
   
      while (true) {
        int n = is.read(buffer);
        if (n == -1) {
          return;
        }
        os.write(buffer, 0, n);
      }
    }
}
