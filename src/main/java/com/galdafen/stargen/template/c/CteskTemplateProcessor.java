/*
 * Builds a multi-page HTML report by rendering Velocity templates, writing one output file per
 * DocumentContext. The constructor configures a single engine from a bundled properties resource.
 * start resets the numbering maps in DocumentContext, copies static assets, then writes the menu,
 * scenario, failure, function and global coverage pages and, when both flags allow, the frame and
 * series coverage pages, in that order. Every page passes through processTemplate, which checks
 * for cancellation, creates directories, merges the template and records the file so a cancel can
 * delete it. getFilesInReportNum repeats the same branching to predict how many pages start
 * writes.
 */
package com.galdafen.stargen.template.c;

import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.logging.LoggerContants;
import com.galdafen.stargen.model.CoverageStructureDesc;
import com.galdafen.stargen.model.FailureDesc;
import com.galdafen.stargen.model.PackageDesc;
import com.galdafen.stargen.model.ScenarioDesc;
import com.galdafen.stargen.model.SpecificationDesc;
import com.galdafen.stargen.model.SpecificationMethodDesc;
import com.galdafen.stargen.template.TemplateProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class CteskTemplateProcessor extends TemplateProcessor {
    public final static String GENERATING = "generating...";

    /**
     * One engine, initialised in the constructor and reused for every page.
     */
    private VelocityEngine ve = new VelocityEngine();

    public CteskTemplateProcessor() throws LogMessageException {
        Properties p = new Properties();
        // A missing resource yields a null stream, so p.load throws and the constructor reports it
        // as a SEVERE unexpected exception.
        InputStream is = getClass().getResourceAsStream("/com/galdafen/stargen/template/c/velocity.properties");
        try {
            p.load(is);
            ve.init(p);
        } catch (Exception e) {
            throw new LogMessageException(Level.SEVERE, LoggerContants.UNEXPECTED_EXCEPTION, e);
        } finally {
            // Runs whether loading or engine initialisation succeeded or failed.
            closeQuietly(is);
        }
    }

    /**
     * Copies bundled static files into the HTML report directory, replacing files of the same
     * name; these files are not counted by getFilesInReportNum.
     */
    private void copyAuxilaryFiles() throws LogMessageException {
        final String[] files = {
                "index.html",
                "report.css",
                "xmlTree.js",
                "closed.gif",
                "open.gif",
        };
        InputStream is = null;
        FileOutputStream os = null;
        for (int i = 0; i < files.length; i++) {
            is = getClass().getResourceAsStream("/com/galdafen/stargen/template/c/" + files[i]);
            // A resource that is not on the classpath is skipped without error.
            if (is != null) {
                try {
                    os = new FileOutputStream(new File(reportGeneratorOptions.getHTMLReportDirectory(), files[i]));
                } catch (FileNotFoundException e) {
                    // Only the input is open at this point, so only it needs closing before the
                    // error propagates.
                    closeQuietly(is);
                    throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_CREATE_FILE, e);
                }
                try {
                    copy(is, os);
                    // Both streams are closed after each file, so at most one pair is open at a
                    // time.
                    is.close();
                    os.close();
                } catch (IOException e) {
                    closeQuietly(is);
                    closeQuietly(os);
                    throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_WRITE_TO_FILE, e);
                }
            }
        }
    }

    public void start() throws LogMessageException {
        // Must come first so link numbers restart at 0 for this run; the maps are static and would
        // otherwise keep numbers from an earlier run.
        DocumentContext.resetInternalMaps();
        // Runs before the pages, so a rendered parse-error page, whose link is index.html,
        // replaces the copied index.html.
        copyAuxilaryFiles();
        generateMenu();
        generateScenarios();
        generateFailures();
        generateFunctions();
        generateGlobalCoverages();
        // Both flags must be set, here and in getFilesInReportNum.
        if (report.isDeferredReactionsEnabled() && reportGeneratorOptions.isCreateFrameAndSeriesCoverageReport()) {
            generateFrameAndSeriesCoverage();
        }
    }

    private void generateMenu() throws LogMessageException {
        // A null element places the menu at the report root as menu.html.
        processTemplate(new DocumentContext(DocumentContext.MENU, null));
    }

    /**
     * Writes the overview page (failures.html) first, then one page per failure and per interim
     * failure; the result is always true and start ignores it.
     */
    private boolean generateFailures() throws LogMessageException {
        processTemplate(new DocumentContext(DocumentContext.FAILURE_GROUP, null));
        FailureDesc[] failures = report.getFailures();
        for (int i = 0; i < failures.length; i++) {
            processTemplate(new DocumentContext(DocumentContext.FAILURE, failures[i]));
        }
        // process interim failures
        failures = report.getInterimFailures();
        for (int i = 0; i < failures.length; i++) {
            processTemplate(new DocumentContext(DocumentContext.FAILURE, failures[i]));
        }
        return true;
    }

    /**
     * Scenarios come only from the package whose identifier is "~default package~".
     */
    private boolean generateScenarios() throws LogMessageException {
        PackageDesc[] packs = report.getPackages();

        PackageDesc pack = null;
        for (int i = 0; i < packs.length; i++) {
            if (packs[i].getIdentifier().equals("~default package~")) {
                pack = packs[i];
                break;
            }
        }
        // With no such package or no scenarios, a correct report gets no scenario pages and
        // returns false, while an incorrect one gets the single parse-error page instead.
        if (pack == null) {
            if (report.isCorrect()) {
                return false;
            } else {
                processTemplate(new DocumentContext(DocumentContext.PARSEERROR, null));
                return true;
            }
        }
        ScenarioDesc[] scens = pack.getScenarios();
        if (scens.length == 0) {
            if (report.isCorrect()) {
                return false;
            } else {
                processTemplate(new DocumentContext(DocumentContext.PARSEERROR, null));
                return true;
            }
        }
        // The null element selects the all-scenarios template and scenarios.html; each scenario
        // then gets its own page under scenarios/.
        processTemplate(new DocumentContext(DocumentContext.SCENARIO, null));
        for (int i = 0; i < scens.length; i++) {
            processTemplate(new DocumentContext(DocumentContext.SCENARIO, scens[i]));
        }
        return true;
    }

    /**
     * Writes one page per specification method in every package, then per-package subsystem pages,
     * then a summary page.
     */
    private boolean generateFunctions() throws LogMessageException {
        boolean hasFunctions = false;

        PackageDesc[] packs = report.getPackages();
        // True unless there is exactly one package and it is the default one: [default] gives
        // false, [default, net] gives true, and no packages at all also gives true.
        boolean hasSubsystems = packs.length != 1 || !packs[0].getIdentifier().equals("~default package~");

        for (int i = 0; i < packs.length; i++) {
            SpecificationDesc[] specs = packs[i].getSpecifications();
            for (int j = 0; j < specs.length; j++) {
                SpecificationMethodDesc[] meths = specs[j].getSpecificationMethods();
                for (int k = 0; k < meths.length; k++) {
                    processTemplate(new DocumentContext(DocumentContext.FUNCTION, meths[k]));
                }
            }
            // Set as soon as a package has any specification, even one with no methods.
            hasFunctions |= (specs.length != 0);
            if (specs.length != 0 && hasSubsystems) {
                // Subsystem page functions/<n>.html, written after that package's method pages.
                processTemplate(new DocumentContext(DocumentContext.FUNCTION, packs[i]));
            }
        }
        if (hasFunctions) {
            // The summary functions.html is written only when some package had a specification.
            processTemplate(new DocumentContext(DocumentContext.FUNCTION, null));
        }
        return hasFunctions;
    }

    private void generateGlobalCoverages() throws LogMessageException {
        // Global coverage comes only from the default package; without it nothing is written.
        PackageDesc pack = report.getPackage("~default package~");
        if (pack == null) {
            return;
        }

        CoverageStructureDesc[] coverageStructures = pack.getCoverageStructures();
        if (coverageStructures.length != 0) {
            // The summary page is written at global-coverage.html and only when at least one
            // structure exists.
            processTemplate(new DocumentContext(DocumentContext.GLOBAL_COVERAGE_SUMMARY, null));
        }
        for (int i = 0; i < coverageStructures.length; i++) {
            processTemplate(new DocumentContext(DocumentContext.GLOBAL_COVERAGE, coverageStructures[i]));
        }
    }


    private boolean generateFrameAndSeriesCoverage() throws LogMessageException {
        // Both use a null element and land at the root as frame-coverage.html and
        // series-coverage.html.
        processTemplate(new DocumentContext(DocumentContext.FRAME_COVERAGE, null));
        processTemplate(new DocumentContext(DocumentContext.SERIES_COVERAGE, null));
        return true;
    }

    private void processTemplate(DocumentContext documentContext) throws LogMessageException {
        // Checked before every page, so a stop request deletes the files written so far and aborts
        // with an INFO-level message.
        if (isStoped()) {
            deleteGeneratedFiles();
            throw new LogMessageException(Level.INFO, LoggerContants.GENERATION_CANCELED);
        }

        File f = new File(reportGeneratorOptions.getHTMLReportDirectory(), documentContext.getLink());
        reportGeneratorOptions.getLogger().log(Level.INFO, LoggerContants.GENERATING, f);
        // mkdirs returns true only when it created something, so only newly made directories are
        // recorded, not existing ones.
        if (f.getParentFile().mkdirs()) {
            addCreatedDir(f.getParentFile());
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_CREATE_FILE, e);
        }
        OutputStreamWriter wr;
        Template t;
        try {
            // UTF-8 is used both for writing the page and for reading the template.
            wr = new OutputStreamWriter(fos, "UTF-8");
            t = ve.getTemplate(documentContext.getTemplate(), "UTF-8");
        } catch (Exception e) {
            closeQuietly(fos);
            // The file already exists once the stream is opened, so it is recorded for deletion
            // even when the template cannot be loaded.
            addGeneratedFile(f);
            e.printStackTrace();
            throw new LogMessageException(Level.SEVERE, LoggerContants.UNEXPECTED_EXCEPTION, e);
        }
        VelocityContext velocityContext = new VelocityContext();
        // These four names are what templates can reference: doc, summaryContext, options and
        // report.
        velocityContext.put("doc", documentContext);
        velocityContext.put("summaryContext", reportGeneratorOptions.getSummaryContext());
        velocityContext.put("options", reportGeneratorOptions);
        velocityContext.put("report", report);
        try {
            t.merge(velocityContext, wr);
            wr.close();
        } catch (IOException e) {
            // Caught before the general Exception so write failures are reported as
            // CANNOT_WRITE_TO_FILE rather than as unexpected.
            throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_WRITE_TO_FILE, e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new LogMessageException(Level.SEVERE, LoggerContants.UNEXPECTED_EXCEPTION, e);
        } finally {
            // Closed and recorded even when the merge fails, so deleting the generated files
            // removes a partial page too.
            closeQuietly(wr);
            addGeneratedFile(f);
        }
    }


    /**
     * Counts the pages that start would write, part by part. Scenarios count as index plus one per
     * scenario, or one parse-error page. Failures count as overview plus both failure lists.
     * Functions count as one per method, plus subsystem pages, plus the summary. The menu and the
     * global coverage pages count as well.
     */
    protected int getFilesInReportNum() {
        int num = 1; // menu
        PackageDesc[] packs = report.getPackages();

        // Same default-package lookup as generateScenarios; the two must stay in step or the count
        // drifts from the pages written.
        PackageDesc pack = null;
        for (int i = 0; i < packs.length; i++) {
            if (packs[i].getIdentifier().equals("~default package~")) {
                pack = packs[i];
                break;
            }
        }
        if (pack == null) {
            if (!report.isCorrect()) {
                num++;
            }
        } else {
            ScenarioDesc[] scens = pack.getScenarios();
            if (scens.length == 0) {
                if (!report.isCorrect()) {
                    num++;
                }
            } else {
                // Index page plus one per scenario: 3 scenarios count 4.
                num += 1 + scens.length;
            }
        }
        // The failures.html overview page.
        num++; // failures
        FailureDesc[] failures = report.getFailures();
        num += failures.length;
        // process interim failures
        failures = report.getInterimFailures();
        num += failures.length;

        boolean hasFunctions = false;
        // Same subsystem rule as generateFunctions, one extra page per package that has
        // specifications.
        boolean hasSubsystems = packs.length != 1 || !packs[0].getIdentifier().equals("~default package~");
        for (int i = 0; i < packs.length; i++) {
            SpecificationDesc[] specs = packs[i].getSpecifications();
            for (int j = 0; j < specs.length; j++) {
                SpecificationMethodDesc[] meths = specs[j].getSpecificationMethods();
                num += meths.length;
            }
            hasFunctions |= (specs.length != 0);
            if (specs.length != 0 && hasSubsystems) {
                num++;
            }
        }
        if (hasFunctions) {
            num++;
        }

        if (pack != null && pack.getCoverageStructures().length != 0) {
            // Summary plus one per structure: 2 structures count 3.
            num += 1 + pack.getCoverageStructures().length;
        }

        if (report.isDeferredReactionsEnabled() && reportGeneratorOptions.isCreateFrameAndSeriesCoverageReport()) {
            num += 2;
        }

        // Example: one default package with 2 scenarios, 1 failure, no interim failures, one
        // specification with 3 methods, no coverage structures and the flags off gives 1 + 3 + 2 +
        // 3 + 1 = 10.
        return num;
    }

}
