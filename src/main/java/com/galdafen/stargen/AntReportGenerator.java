package com.galdafen.stargen;

import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.model.ReportGeneratorOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.FileScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.FileSet;

/**
 * Apache ANT task for HTML Report generation (using {@link ReportGenerator}).
 *    
 * <P>An example of an appropriate ANT script using the StarGen HTML Report
 * generator</p>
 * <blockquote><pre><code>
 * &lt;taskdef name="stargen" classname="com.galdafen.stargen.AntReportGenerator" classpath="stargen-core.jar"/&gt;
 * &lt;target name="report"&gt;
 *   &lt;stargen todir="dest_dir"&gt;
 *     &lt;tracegroup name="atoffxx dec fixed"&gt;
 *       &lt;fileset dir="."&gt;
 *         &lt;include name="**&#047;atoffxx decimal fixed*"/&gt;
 *       &lt;/fileset&gt;
 *     &lt;/tracegroup&gt;
 *     &lt;tracegroup name="atoffxx dec with failure"&gt;
 *       &lt;fileset dir="."&gt;
 *         &lt;include name="**&#047;atoffxx decimal with failure*"/&gt;
 *       &lt;/fileset&gt;
 *     &lt;/tracegroup&gt;
 *   &lt;/stargen&gt;
 * &lt;/target&gt;
 * </code></pre></blockquote>
 * 
 * @see ReportGenerator
 */

public class AntReportGenerator extends MatchingTask {
    
    /**
     * Group of Trace Sourches (all Traces from 
     * the group are compared with one Summary Context)
     * 
     */
    
    public static class TraceGroup extends FileSet {

        /**
         *  A name of the group
         */
        
        private String name = "";

        /**
         * Creates a descendant of FileSet
         * 
         * @param fileSet
         * @see FileSet#FileSet(FileSet)
         */
        
        public TraceGroup(FileSet fileSet) {
            super(fileSet);
        }

        public TraceGroup() {
            super();
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Takes a nested fileset: its directory and its include
         * and exclude patterns become the group's own
         * 
         * @param fileSet a configured nested fileset
         */
        
        public void addConfiguredFileset(FileSet fileSet) {
            setDir(fileSet.getDir(getProject()));
            appendIncludes(fileSet.mergeIncludes(getProject()));
            appendExcludes(fileSet.mergeExcludes(getProject()));
        }

        /**
         * Returns an array of file names included
         * in the TraceGroup
         * 
         * @return an array of file names
         */
        
        public File[] getFiles() {
            // The scan is done each time this is called, so the result reflects the files on disk
            // at that moment. Names are relative to the scanner's base directory and are resolved
            // against it.
            FileScanner scanner = getDirectoryScanner(getProject());
            String[] fileNames = scanner.getIncludedFiles();
            File[] files = new File[fileNames.length];
            File basedir = scanner.getBasedir();
            for (int i=0; i<files.length; i++) {
                files[i] = new File(basedir, fileNames[i]);
            }
            return files;
        }
    }

    /**
     * A list of TraceGroups
     */
    
    private List traceGroups = new ArrayList();

    private ReportGeneratorOptions options;

    public AntReportGenerator() {
        super();
        options = new ReportGeneratorOptions();
    }

    /**
     * <p>Sets an output directory in which a final report should be created.</p>
     * <p>Example: <pre>&lt;stargen todir="dest_dir"&gt;...&lt;/stargen&gt;</pre></p>
     */
    
    public void setTodir(File todir) {
    	// The error is logged through the options' logger before the build is stopped. This way
    	// the message appears in the tool's own log as well as in Ant's.
    	try {
			options.setHTMLReportDirectory(todir);
		} catch (LogMessageException e) {
			e.log(options.getLogger());
			throw new BuildException(e);
		}
    }
    
    /**
     * Returns an output directory where a final report 
     * should be created
     * 
     * @return an output directory
     */
    
    public File getTodir() {
        return options.getHTMLReportDirectory();
    }

    /**
     * <p>Sets a compression level for menu links. 
     * The compression level means that the same
     * N top-level packages of the fully qualified 
     * source code location names should be removed from
     * all the links.</p>
     * 
     * @param level a compression level (0 means no compression)
     */
    
    public void setCompress(int level) {
        options.setJavateskMenuShortenPackages(level);
    }
    
    /**
     * Returns a compression level
     * 
     * @return a compression level
     */
    
    public int getCompress() {
        return options.getJavateskMenuShortenPackages();
    }

    /**
     * <p>Sets a compression level for headers and source 
     * code. The compression level means that the same
     * N top-level packages of the fully qualified 
     * source code location names should be removed.</p>
     * 
     * @param levelH a compression level (0 means no compression)
     */
    
    public void setCompressHeaders(int levelH) {
        options.setJavateskReportShortenPackages(levelH);
    }
    
    /**
     * Returns a compression level for headers and source code
     * 
     * @return a compression level for headers and source code
     */
    
    public int getCompressHeaders() {
        return options.getJavateskReportShortenPackages();
    }

    /**
     * <p>Adds a TraceGroup into a list of TraceGroups</p>
     *    
     * <p>Example: <pre>&lt;tracegroup name="atoffxx dec fixed"&gt;
     *      &lt;fileset dir="."&gt;
     *        &lt;include name="**&#047;atoffxx decimal fixed*"/&gt;
     *      &lt;/fileset&gt;
     *   &lt;/tracegroup&gt;</pre></p>
     *   
     * @return a created TraceGroup
     */
    
    public TraceGroup createTraceGroup() {
        // Ant calls this for each nested tracegroup element and then configures the returned
        // object, so the group is registered before its name and fileset are set.
        TraceGroup fileset = new TraceGroup();
        traceGroups.add(fileset);
        return fileset;
    }

    /**
     * Starts the generation of the HTML Report
     */
    
    public void execute() throws BuildException {
        // The formatter prints only the localized message and a line separator, without the
        // timestamp and level that ConsoleHandler normally adds.
        Handler handler = new ConsoleHandler();
        handler.setFormatter(new Formatter() {
            public String format(LogRecord record) {
                return formatMessage(record) + System.getProperty("line.separator");
            }
        });
        
        // The handler is added to the options' logger only while the task runs. The finally block
        // removes it, so repeated executions do not print each message more than once.
        options.getLogger().addHandler(handler);
        try {
	        for (Iterator i = traceGroups.iterator(); i.hasNext();) {
	            TraceGroup group = (TraceGroup) i.next();
	    		try {
					// Each group becomes the current context before its files are added, so the
					// traces go into the context named after the group. The order of the groups is
					// the order they appear in the build file.
					options.setCurrentContextName(group.getName());
				} catch (LogMessageException e) {
					e.log(options.getLogger());
					throw new BuildException(e);
				}
	            options.addTracesToCurrentContext(group.getFiles());
	        }
	        // =========== creation of the Stargen constructor ============ 
	        ReportGenerator stargen = new ReportGenerator(options);
	        // ================ start creating the Stargen ================ 
	        try {
	            // Any failure while generating the report is printed and not rethrown, so the
	            // build continues and does not fail.
	            stargen.start();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        } finally {
        	options.getLogger().removeHandler(handler);
        }
    }
}
