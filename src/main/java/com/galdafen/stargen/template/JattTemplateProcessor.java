/*
 * Renders the HTML report. start first copies fixed images and a stylesheet from the classpath
 * into the report directory. It then walks the report in a fixed order: overview pages, structural
 * failures, usual failures, then each package with its scenarios, specifications and methods. For
 * each page kind it builds a DocumentContext and merges a Velocity template into a UTF-8 file.
 * getFilesInReportNum repeats the same walk to count the pages in advance, so the base class can
 * turn the number of written files into a percentage, and the two walks must take the same
 * branches. Every written page and created directory is recorded so that a stop request can delete
 * them.
 */
package com.galdafen.stargen.template;

import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.logging.LoggerContants;
import com.galdafen.stargen.model.Context;
import com.galdafen.stargen.model.FailureDesc;
import com.galdafen.stargen.model.PackageDesc;
import com.galdafen.stargen.model.ReportElement;
import com.galdafen.stargen.model.ScenarioDesc;
import com.galdafen.stargen.model.SpecificationDesc;
import com.galdafen.stargen.model.SpecificationMethodDesc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class JattTemplateProcessor extends TemplateProcessor {
  
  /**
   * One engine per processor, configured once in the constructor; every template is loaded through
   * it.
   */
  private VelocityEngine ve = 
		  new VelocityEngine();
  
  /**
   * Loads velocity.properties from the classpath and initialises the engine. Any failure,
   * including a missing resource (a null stream makes load throw), becomes a SEVERE
   * LogMessageException, and the stream is closed either way.
   */
  public JattTemplateProcessor() throws LogMessageException {
 
    Properties p = new Properties();
    InputStream is = getClass().getResourceAsStream("/com/galdafen/stargen/template/velocity.properties");
    
    try {
      p.load(is);
      ve.init(p);
    } catch (Exception e) {
      throw new LogMessageException(Level.SEVERE, LoggerContants.UNEXPECTED_EXCEPTION, e);
    } finally {
      closeQuietly(is);
    }
  }

  /**
   * Copies each named classpath resource into the HTML report directory under the same name. If
   * the output cannot be opened, the input is closed before the error is raised; a read or write
   * error closes both streams. These copies are never passed to addGeneratedFile, so they add
   * nothing to progress.
   */
  private void copyAuxilaryFiles() throws LogMessageException {
    String[] files = new String[]{"logo.gif", "report.css", 
                                  "bg.gif", "left.gif", "right.gif", "left_on.gif", "right_on.gif", "empty.gif",
                                  "generic.gif", "failure.gif", "package.gif", "scenario.gif", "specification.gif", "method.gif"};
    for (int i = 0; i < files.length; i++) {
      InputStream is = getClass().getResourceAsStream("/com/galdafen/stargen/template/" + files[i]);
      FileOutputStream os = null;
      try {
        os = new FileOutputStream(new File(reportGeneratorOptions.getHTMLReportDirectory(), files[i]));
      } catch (FileNotFoundException e) {
        closeQuietly(is);
        throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_CREATE_FILE, e);
      }
      try {
        copy(is, os);
        is.close();
        os.close();
      } catch (IOException e) {
        closeQuietly(is);
        closeQuietly(os);
        throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_WRITE_TO_FILE, e);
      }
    }    
  }

  /**
   * Counts the pages that start will write by taking the same branches, giving the denominator for
   * getProgress. Example: two contexts, three usual failures, no structural failures and no
   * packages give 1 + 5 + 1 + (3 + 1) = 11.
   */
  protected int getFilesInReportNum() {
    int allFilesNum = 0;
    Context[] contexts = reportGeneratorOptions.getSummaryContext().getContexts();
    FailureDesc[] failures = report.getUsualFailures();
    FailureDesc[] structuralFailures = report.getStructuralFailures();
    // index.html
    allFilesNum += 1;
    // overview breakdowns
    if (contexts.length > 1) {
      // The five overview breakdowns overview_b, _m, _p, _d and _trans.
      allFilesNum += 5;
    }
    // failure main page 
    if (failures.length > 0) {
      // The overview_failures page, written in the same batch as index.html.
      allFilesNum += 1;
    }
    // struct failure main page
    if (structuralFailures.length > 0) {
      // One struct_failure page for each failure, plus the main page, which start skips when
      // failure grouping is on.
      allFilesNum += structuralFailures.length + (reportGeneratorOptions.getFailureGrouping() ? 0 : 1);
    }
    // failure 
    if (failures.length > 0) {
      // The failure main page plus one page per usual failure.
      allFilesNum += failures.length + 1;
    }
    PackageDesc[] packs = report.getPackages();
    for (int j = 0; j < packs.length; j++) {
    	PackageDesc pack = packs[j];
    	SpecificationDesc[] specs = pack.getSpecifications();
    	ScenarioDesc[] scens = pack.getScenarios();
    	FailureDesc[] specFailures = report.getSpecificationFailures(pack, 
        		reportGeneratorOptions.getSummaryContext());
    	FailureDesc[] scenFailures = report.getScenarioFailures(pack);
    	// A package with neither specifications nor scenarios gets no pages at all, as in start.
    	if (specs.length != 0 || scens.length != 0) {
		      // package
		      allFilesNum += 1;
		      // package breakdowns
		      if (contexts.length > 1) {
		        allFilesNum += 5;
		      }
		      // package failures
		      if (specFailures.length > 0 || scenFailures.length > 0) {
		        allFilesNum += 1;
		      }
		      // scen
		      for (int k = 0; k < scens.length; k++) {
		        ScenarioDesc scen = scens[k];
		        // scen_c_trans and scen_a_trans, which are always written for each scenario.
		        allFilesNum += 2;
		        // Reuses scenFailures for this scenario's own failures; the package-level value
		        // has already been used.
		        scenFailures = scen.getFailures();
		        if (scenFailures.length > 0) {
		          allFilesNum += 1;
		        }
		      }
		    
		    // spec
		        for (int k = 0; k < specs.length; k++) {
		          SpecificationDesc spec = specs[k];
		          allFilesNum += 1;
		          if (contexts.length > 1) {
		            // Only four breakdowns for a specification, because start writes no spec_trans
		            // page.
		            allFilesNum += 4;
		          }
		          // start also passes null as the context for specifications but the summary
		          // context for methods; the count stays right only while both walks pass the same
		          // arguments.
		          specFailures = report.getSpecificationFailures(spec, null);
		          if (specFailures.length > 0) {
		            allFilesNum += 1;
		          }
		          SpecificationMethodDesc[] meths = spec.getSpecificationMethods();
		          // meth
		          for (int l = 0; l < meths.length; l++) {
		            SpecificationMethodDesc meth = meths[l];
		            FailureDesc[] methFailures = report.getSpecificationFailures(meth, reportGeneratorOptions.getSummaryContext());
		            allFilesNum += 1;
		            if (methFailures.length > 0) {
		              allFilesNum += 1;
		            }
		          }
		        }
    	    }
    	}
	    return allFilesNum;
  }

  /**
   * Writes the whole report in order: auxiliary files, overview pages, structural failures, usual
   * failures, then packages. Each processTemplates call writes one page per vector entry, so the
   * vector is cleared before each batch. A stop request is noticed only before the next page; at
   * that point the pages written so far are deleted and an INFO-level LogMessageException is
   * thrown.
   */
  public void start() throws LogMessageException {
    
    DocumentContext.resetInternalMaps();
    // copy logo, styles and images
    copyAuxilaryFiles();
    
    Vector reportTypes = new Vector();
    FailureDesc[] failures = report.getUsualFailures();
    FailureDesc[] structuralFailures = report.getStructuralFailures();
    Context[] contexts = reportGeneratorOptions.getSummaryContext().getContexts();
    
    // index.html
    reportTypes.add("overview");
    if (contexts.length > 1) {
      reportTypes.add("overview_b");
      reportTypes.add("overview_m");
      reportTypes.add("overview_p");
      reportTypes.add("overview_d");
      reportTypes.add("overview_trans");
    }
    if (failures.length > 0) {
      reportTypes.add("overview_failures");
    }
    // A null element is passed because these pages cover the whole report.
    processTemplates(reportTypes, null);

    // failure main page and succ failures
    if (structuralFailures.length > 0) {
      reportTypes.clear();
      reportTypes.add("struct_failure");
      // With failure grouping on, the struct_failure main page is skipped, and getFilesInReportNum
      // leaves it out of the count as well.
      if (!reportGeneratorOptions.getFailureGrouping()) {
        processTemplates(reportTypes, null);
      }
      for (int i = 0; i < structuralFailures.length; i++) {
        reportTypes.clear();
        reportTypes.add("struct_failure");
        // One struct_failure page per structural failure, told apart from the main page by passing
        // the failure as the element.
        processTemplates(reportTypes, structuralFailures[i]);
      }
    }
    if (failures.length > 0) {
      // failure main page and succ failures
      reportTypes.clear();
      reportTypes.add("failure");
      processTemplates(reportTypes, null);
      for (int i = 0; i < failures.length; i++) {
        reportTypes.clear();
        reportTypes.add("failure");
        processTemplates(reportTypes, failures[i]);
      }
    }
   
    PackageDesc[] packs = report.getPackages();
    for (int j = 0; j < packs.length; j++) {
    	PackageDesc pack = packs[j];
    	SpecificationDesc[] specs = pack.getSpecifications();
    	ScenarioDesc[] scens = pack.getScenarios();
    	FailureDesc[] specFailures = report.getSpecificationFailures(pack, reportGeneratorOptions.getSummaryContext());
    	FailureDesc[] scenFailures = report.getScenarioFailures(pack);    	
    	if (specs.length != 0 || scens.length != 0) {
    		reportTypes.clear();
    		reportTypes.add("pack");
    		if (contexts.length > 1) {
    			reportTypes.add("pack_b");
    			reportTypes.add("pack_m");
    			reportTypes.add("pack_p");
    			reportTypes.add("pack_d");
    			reportTypes.add("pack_trans");
    		}
    		if (specFailures.length > 0 || scenFailures.length > 0) {
    			reportTypes.add("pack_failures");
    		}
    		
    		// One call writes pack and its breakdown and failure pages, all with the package as
    		// the element.
    		processTemplates(reportTypes, pack);
    		
    		// scen  
    		for (int k = 0; k < scens.length; k++) {
    			ScenarioDesc scen = scens[k];
    			reportTypes.clear();
    			reportTypes.add("scen_c_trans");
    			reportTypes.add("scen_a_trans");
    			// Reuses scenFailures for this scenario; the package-level result was only needed
    			// for the pack_failures decision above.
    			scenFailures = scen.getFailures();
    			if (scenFailures.length > 0) {
	    			reportTypes.add("scen_failures");
    			}    			
	    		processTemplates(reportTypes, scen);
    		}
		    
		    // spec
	        for (int k = 0; k < specs.length; k++) {
	          SpecificationDesc spec = specs[k];
	          reportTypes.clear();
	          reportTypes.add("spec");
	          if (contexts.length > 1) {
	            reportTypes.add("spec_b");
	            reportTypes.add("spec_m");
	            reportTypes.add("spec_p");
	            reportTypes.add("spec_d");
	          }
	          // A null context here, while method pages below use the summary context;
	          // getFilesInReportNum uses the same arguments.
	          specFailures = report.getSpecificationFailures(spec, null);
	          if (specFailures.length > 0) {
	            reportTypes.add("spec_failures");
	          }
	          processTemplates(reportTypes, spec);
	          SpecificationMethodDesc[] meths = spec.getSpecificationMethods();
	          // meth
	          for (int l = 0; l < meths.length; l++) {
	            SpecificationMethodDesc meth = meths[l];
	            FailureDesc[] methFailures = report.getSpecificationFailures(meth, reportGeneratorOptions.getSummaryContext());
	            reportTypes.clear();
	            meth.normalizePostMarks();
	            reportTypes.add("meth");
	            if (methFailures.length > 0) {
	              reportTypes.add("meth_failures"); 
	            }
	            processTemplates(reportTypes, meth);
	          }
	        }
	      }
    	}

  }

  /**
   * Copies the vector into an array once, then builds one DocumentContext per entry, passing each
   * the full array together with its own page type. The package label is set to "Package" only
   * when isJattTechnology alone is true and to "Namespace" only when isChaseTechnology alone is
   * true; with both or neither, setPackageName is not called.
   */
  private void processTemplates(Vector reportTypes, ReportElement element) throws LogMessageException {
    String[] rts =  new String[reportTypes.size()];
    rts = (String[]) reportTypes.toArray(rts);
    for (int i = 0; i < reportTypes.size(); i++) {
      String rt = (String) reportTypes.elementAt(i);
      DocumentContext dc = new DocumentContext(rts, rt, element, reportGeneratorOptions, report);
      if (report.isJattTechnology() && !report.isChaseTechnology()) {
        dc.setPackageName("Package");
      } else if (!report.isJattTechnology() && report.isChaseTechnology()) {
        dc.setPackageName("Namespace");
      }
      processTemplate(dc);
    }
  }

    /**
     * Checks for a stop before each page; on a stop, every recorded file and directory is deleted
     * and generation ends. Otherwise the output path is the report directory plus the context's
     * link from the root. The template named by the context is merged with doc, summaryContext,
     * report and options into that file.
     */
    private void processTemplate(DocumentContext documentContext) throws LogMessageException {
      
      if (isStoped()) {
        deleteGeneratedFiles();
        throw new LogMessageException(Level.INFO, LoggerContants.GENERATION_CANCELED);
      }

      File f = new File(reportGeneratorOptions.getHTMLReportDirectory(), documentContext.getLinkFromRoot()); 
      reportGeneratorOptions.getLogger().log(Level.INFO, LoggerContants.GENERATING, f);
      
      // make dirs if necessary
      if (f.getParentFile().mkdirs()) {
        addCreatedDir(f.getParentFile());
      }
      
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(f);
      } catch (FileNotFoundException e) {
        // The file is not recorded when it cannot be opened, so it does not count toward progress.
        throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_CREATE_FILE, e);
      }
      
      OutputStreamWriter wr;
      Template t;
      try {
        wr = new OutputStreamWriter(fos, "UTF-8");
        // The template path is the context's template package followed by the template name and
        // ".vm"; both the writer and the template are read and written as UTF-8.
        t = ve.getTemplate(documentContext.getTemplatePackage() + documentContext.getTemplate() + ".vm", "UTF-8");
      } catch (Exception e) {
        throw new LogMessageException(Level.SEVERE, LoggerContants.UNEXPECTED_EXCEPTION, e);
      }
      
      VelocityContext velocityContext = new VelocityContext();
      velocityContext.put("doc", documentContext);
      velocityContext.put("summaryContext", reportGeneratorOptions.getSummaryContext());
      velocityContext.put("report", report);
      velocityContext.put("options", reportGeneratorOptions);
      
      try {
        t.merge(velocityContext, wr);
        wr.close();
      } catch (IOException e) {
        throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_WRITE_TO_FILE, e);
      } catch (Exception e) {
        e.printStackTrace();
        throw new LogMessageException(Level.SEVERE, LoggerContants.UNEXPECTED_EXCEPTION, e);
      } finally {
        // Closed and recorded even when the merge fails, so deleting the generated files removes a
        // partial page too; the count of recorded files is what drives getProgress.
        closeQuietly(wr);
        addGeneratedFile(f);
      }
    }
}
