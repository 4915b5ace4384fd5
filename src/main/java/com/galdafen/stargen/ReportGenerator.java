package com.galdafen.stargen;

import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.logging.LoggerContants;
import com.galdafen.stargen.model.ElementFactory;
import com.galdafen.stargen.model.FailureDesc;
import com.galdafen.stargen.model.FailureWrapper;
import com.galdafen.stargen.model.Report;
import com.galdafen.stargen.model.ReportGeneratorOptions;
import com.galdafen.stargen.model.SourceContext;
import com.galdafen.stargen.model.TraceStructureProcessor;
import com.galdafen.stargen.model.failure.IFailure;
import com.galdafen.stargen.model.failure.buncher.IFailureBuncher;
import com.galdafen.stargen.model.failure.matcher.IFailureMatcher;
import com.galdafen.stargen.model.failure.matcher.IFailureProvider;
import com.galdafen.stargen.template.JattTemplateProcessor;
import com.galdafen.stargen.template.TemplateProcessor;
import com.galdafen.stargen.template.c.CteskTemplateProcessor;
import com.galdafen.stargen.xml.XMLPrinter;
import com.galdafen.trace.analyzer.ITerminator;
import com.galdafen.trace.analyzer.TraceAnalyzer;
import com.galdafen.trace.analyzer.TraceAnalyzerException;
import com.galdafen.trace.analyzer.TraceManager;
import com.galdafen.trace.structure.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <font face="Arial" size="-1" color="#000000"> 
 * 
 * The main class providing the HTML Report generation.
 * 
 * The class provides generation of Report and HTML representation for one 
 * or more traces.
 * <P> 
 * 
 * Following steps have to be made to do the HTML Report generation:
 * <ul> 
 * <li> Creation of the ReportGenerator constructor and assignment of instances 
 * of all necessary components to it (see {@link ReportGeneratorOptions}).</li> 
 * <li> Starting of the HTML Report generation (see {@link ReportGenerator#start()}.</li> 
 * </ul><BR>
 * 
 * <P>Also inside the class the following processes of the HTML Report generation are run:
 * {@link #createReport()}, {@link #mergeTemplates()}.<br>
 * 
 * </font>
 */


public class ReportGenerator {
    
    private final ReportGeneratorOptions reportGeneratorOptions;
    
    public ReportGenerator(ReportGeneratorOptions reportGeneratorOptions) {
		this.reportGeneratorOptions = reportGeneratorOptions;
	}

	private Report report = null;

	public Report getReport() {
		return report;
	}

    //================ elements for termination of Stargen =======================
    
    private ITerminator terminator;
    
    //============================================================
    
    private long sumBytes = 0;
    private long readBytes = 0;
    private TraceAnalyzer traceAnalyzer;
    private TemplateProcessor templateProcessor;
    
    
	//============== Termination implementation =======================
    
    public void setTerminator(ITerminator terminator) {
    	this.terminator = terminator;
    }

    public boolean isStopped() {
        if (terminator != null && terminator.isStopped())
            return true;
        else return false;
    }
    
    //-------------- private methods --------------------------------------
    
    private void numFailures(FailureDesc[] failures) {
        String ctx = null;
        int n = 1;
        for (int i = 0; i < failures.length; i++) {
            FailureDesc f = failures[i];
            String cCtx = f.getSomeContext().getIdentifier();
            if (!cCtx.equals(ctx)) {
                n = 1;
                ctx = cCtx;
            }
            f.setNumber(n++);
        }
    }

    public Report createReport() throws LogMessageException {
        ElementFactory factory = new ElementFactory(reportGeneratorOptions); 
        
        SourceContext[] srcContexts = reportGeneratorOptions.getSummaryContext().getSourceContexts();
        
        // total size of all traces (uncompressed size for zipped ones), used for progress
        synchronized (this) {
	        for (int i = 0; i < srcContexts.length; i++) {
	        	File trace = srcContexts[i].getTrace();
	        	if (!TraceAnalyzer.checkZipSignature(trace)) {
	        		sumBytes += trace.length();
	        		continue;
	        	}
	        	InputStream is = null; 
	        	try {
		        	is = new FileInputStream(trace);
		        	ZipInputStream zipInputStream = new ZipInputStream(is); 
		        	ZipEntry zipEntry = null; 
		        	while ((zipEntry = zipInputStream.getNextEntry()) != null) { 
		        		// The entry is read through first, so a size that only its data descriptor
		        		// records is known too. An IOException stops the count for this trace and
		        		// keeps whatever was summed so far.
		        		zipInputStream.closeEntry();
		        		sumBytes += zipEntry.getSize();
		        	}
	        	} catch (IOException e) {
	        	} finally {
	        		try {
	        			if (is != null) is.close();
	        		} catch (IOException e) {};
	        	}
	        }
        }
        
        for (int i = 0; i < srcContexts.length; i++) {
            factory.setContext(srcContexts[i]);
            
            File traceFile = srcContexts[i].getTrace();
            String traceName = traceFile.getName();
            String traceNameExt = "";       
            int pos = traceName.lastIndexOf('.');
            if (pos != -1) traceNameExt = traceName.substring(pos);
            // Only a ".jatrace" extension marks the report as JavaTESK. The comparison is
            // case-sensitive, and a name with no dot has an empty extension.
            if (traceNameExt.equals(".jatrace")) {
                factory.getReport().addTechnology("JavaTESK");
            }
            
            // =========== creation of the trace analyzer with the TraceStructureProcessor listener ============
            synchronized (this) {
            	traceAnalyzer = new TraceAnalyzer();
            }
            traceAnalyzer.setTerminator(terminator);
            traceAnalyzer.setMaxStructuralFailuresCount(reportGeneratorOptions.getMaximalStructuralFailuresCount());
            traceAnalyzer.addEventListener(new TraceStructureProcessor(factory));
            
            reportGeneratorOptions.getLogger().log(Level.INFO, LoggerContants.PARSING, traceFile);
            
            try {
                traceAnalyzer.analyze(traceFile);
            } catch (TraceAnalyzerException e) {
                throw new LogMessageException(Level.SEVERE, LoggerContants.TRACE_ANALYZE_ERROR, e);
            } catch (Exception e) {
                e.printStackTrace();
                throw new LogMessageException(Level.WARNING, LoggerContants.UNEXPECTED_EXCEPTION, e);
            } finally {
                // The trace is released whether analysis succeeded or failed. Errors from the
                // release are ignored so they cannot hide the exception thrown above.
                try {
                    TraceManager.releaseTrace(traceAnalyzer.getTrace());
                } catch (Exception e) {
                }
            }
            
            // The finished trace's bytes move into readBytes and the field is cleared in one
            // locked step, so getProgress never counts the same trace twice.
            synchronized (this) {
            	readBytes += traceAnalyzer.getReadBytes();
            	traceAnalyzer = null;
            }
            
            // Cancellation is checked only between traces. A stop request takes effect after the
            // current trace finishes, unless the analyzer also checks the terminator it was given.
            if (isStopped()) {
            	throw new LogMessageException(Level.INFO, LoggerContants.GENERATION_CANCELED);
            }
        }
                
        // Failures are numbered only after every trace is parsed, because the factory collects
        // failures from all contexts into one report.
        report = factory.getReport();
        numFailures(report.getFailures());
        numFailures(report.getInterimFailures());
        report.setSummaryContext(reportGeneratorOptions.getSummaryContext());
        return report;
    }
    
	/**
	 * Merge templates
	 */
	protected void mergeTemplates() throws LogMessageException {
        // creation of html representation & releasing of used resources
        synchronized (this) {
	        if (report.isChaseTechnology() || report.isJattTechnology()) {
	            templateProcessor = new JattTemplateProcessor();
	        } else
	            if (report.isCteskTechnology()) {
	                templateProcessor = new CteskTemplateProcessor();
	            } else {
	                // java by default
	                templateProcessor = new JattTemplateProcessor();
	            }
	        templateProcessor.setReportGeneratorOptions(reportGeneratorOptions);
	        templateProcessor.setReport(report);
	        templateProcessor.setTerminator(terminator);
        }
        // The report directory is created before the templates run because the processor writes
        // into it.
        reportGeneratorOptions.getHTMLReportDirectory().mkdirs();
        templateProcessor.start();            
    }

    /** 
	 * Runs creating HTML Report for the tested program
	 */    
    public void start() throws LogMessageException {
        reportGeneratorOptions.getLogger().info(LoggerContants.TRACE_FILES_PROCESSING);
        
        // creation of Report
        Trace.setStripXML(reportGeneratorOptions.getStripXMLValues());
        
        // These steps depend on their order: matching and bunching read report.getFailures(), so
        // createReport must run first.
        createReport();
        
        matchFailures();
        
        bunchFailures();
        
        reportGeneratorOptions.getLogger().info(LoggerContants.REPORT_GENERATING);

        // generation of HTML Report
        if (reportGeneratorOptions.getHTMLReportDirectory() !=null) {
            mergeTemplates();
        }
        // is it necessary to write XML File with the Report ?
        if (reportGeneratorOptions.getXmlReportFile() != null) { 
            try {
                // The XML file is written only after template merging, so a merge failure leaves
                // no XML file. The stream is closed even if printing throws.
                FileOutputStream wr_xml = new FileOutputStream(reportGeneratorOptions.getXmlReportFile());    
                try {
                    XMLPrinter xmlPrinter = new XMLPrinter(reportGeneratorOptions, wr_xml, "UTF-8");
                    xmlPrinter.visitReport(report);
                } finally {
                    wr_xml.close();
                }
            } catch (java.io.IOException e) {
                throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_WRITE_TO_FILE, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                throw new LogMessageException(Level.SEVERE, LoggerContants.UNEXPECTED_EXCEPTION, e.getMessage());
            }
        }
        if (report.isCorrect()) {
        	reportGeneratorOptions.getLogger().info(LoggerContants.THE_END);
        } else {
            reportGeneratorOptions.getLogger().info(LoggerContants.INCORRECT);
        }
    }
    
	private void bunchFailures() throws LogMessageException {
		IFailureBuncher failureBuncher = reportGeneratorOptions.getFailureBuncher();
		// Bunching is skipped unless both a grouping schema and a buncher are configured. With no
		// failures, no root group is set.
		if (reportGeneratorOptions.getFailureGroupingSchema() == null || failureBuncher == null) {
			return;
		}
		// ============== preparations =========================
		FailureDesc[] failures = report.getFailures();
		if (failures.length > 0) {
			for (int i = 0; i < failures.length; i++) {
				IFailure failure = new FailureWrapper(failures[i]);
				List failureGroups = failureBuncher.processFailure(failure);
				report.setFailureGroups(failures[i], failureGroups);
			}
			report.setFailureRootGroup(failureBuncher.getRootGroup());
		}
	}
	
	private void matchFailures() throws LogMessageException {
		if (reportGeneratorOptions.getBugDBSource() == null) {
			return;
		}
		// ============== preparations =========================
		FailureDesc[] failures = report.getFailures();
        if (failures.length == 0) {
        	return;
        }
        // ============= matching =============================
        // getting an instance of the matcher
        IFailureMatcher failureMatcher = reportGeneratorOptions.getFailureMatcher();
        if (failureMatcher == null) {
       		return;
        }
        
        // creating map from origins to failures
        final Map originToFailures = new HashMap();
    	for (int i = 0; i < failures.length; i++) {
			IFailure failure = new FailureWrapper(failures[i]);
			for (Iterator origins = failure.getOrigins().iterator(); origins.hasNext();) {
				String origin = (String)origins.next();
				List failuresWithGivenOrigin = (List)originToFailures.get(origin);  
				if (failuresWithGivenOrigin == null) {
					failuresWithGivenOrigin = new ArrayList();
					originToFailures.put(origin, failuresWithGivenOrigin);
				}
				failuresWithGivenOrigin.add(failure);
			}
		}
         
    	// call matcher
		failureMatcher.match(new IFailureProvider() {

			public Iterator getFailures() {
				// Collects the distinct origin lists, not the failures themselves. Each element
				// the iterator returns is a List of failures.
				Set failures = new HashSet(originToFailures.values());
				return failures.iterator();
			}

			public Iterator getFailures(String origin) {
				List failuresWithGivenOrigin = (List)originToFailures.get(origin);
				if (failuresWithGivenOrigin == null) {
					// An origin that is unknown returns an empty iterator instead of null.
					return Collections.emptyList().iterator();
				}
				return failuresWithGivenOrigin.iterator();
			}
				
			public String[] getOrigins() {
				Set origins = originToFailures.keySet();
				return (String[]) origins.toArray(new String[origins.size()]);
			}
			
		});
	}

	/**
	 * Returns an estimate of the generation progress: trace parsing
	 * accounts for the first 80, template processing for the rest.
	 */
	public synchronized int getProgress() {
		// Once a template processor exists, trace parsing is over, so the result starts at 80 and
		// the template processor's own progress adds to it.
		if (templateProcessor != null) {
			// main work is done
			return (int)(80 + templateProcessor.getProgress() * 0.2);
		}
		if (sumBytes == 0) {
			return 0;
		}
		// success fraction of the work
		
		return (int) ((readBytes + (traceAnalyzer == null ? 0 : traceAnalyzer.getReadBytes())) * 80 / sumBytes);
	}

	public ReportGeneratorOptions getReportGeneratorOptions() {
		return reportGeneratorOptions;
	}

	
}
