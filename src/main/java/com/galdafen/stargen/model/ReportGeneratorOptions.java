package com.galdafen.stargen.model;

import com.galdafen.stargen.logging.LogMessageException;
import com.galdafen.stargen.logging.LoggerContants;
import com.galdafen.stargen.model.failure.buncher.IFailureBuncher;
import com.galdafen.stargen.model.failure.matcher.IFailureMatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * Этот класс является оболочкой для всех опций и параметров, с которыми
 * отрабатывает генератор отчетов.
 */
public class ReportGeneratorOptions
{
    private static final String P_PRODUCT_VERSION = "product.version";
    private static final String P_PRODUCT_BUILD = "product.build";

    /*
     * Название, версия и сборка продукта. Версия и сборка читаются из
     * META-INF/stargen.version, если этот ресурс есть.
     */
    public static final String PRODUCT_NAME = "GaldaFen test report generator";
    /**
     * Assigned exactly once in the static block at the end of this class.
     */
    public static final String PRODUCT_VERSION;
    public static final String PRODUCT_BUILD;

    /*
     * Опции, доступные для командной строки. каждая опция имеет длинное и
     * короткое имена, и третий параметр, используемый для указания, что можно
     * взять ее значение из файла по умолчанию, если она не названа
     * эксплицитно в коммандной строке.
     */
    public static final String[] OPTION_HTML_REPORT = new String[] { "d", "html-report" , "HTML_REPORT" };
    /**
     * Each option array holds the short command-line name, the long name and the key in the
     * defaults file, in that order. loadDefaultOptions and toString use index 2.
     */
    public static final String[] OPTION_XML_REPORT = new String[] { "x", "xml-report" , "XML_REPORT" };
    public static final String[] OPTION_JAVATESK_MENU_MAXIMAL_FAILURES_NUMBER = new String[] { "f", "javatesk-menu-maximal-failures-number" , "JAVATESK_MENU_MAXIMAL_FAILURES_NUMBER" };
    public static final String[] OPTION_JAVATESK_MENU_SHORTEN_PACKAGES = new String[] { "ah", "javatesk-menu-shorten-packages" , "JAVATESK_MENU_SHORTEN_PACKAGES" };
    public static final String[] OPTION_JAVATESK_REPORT_SHORTEN_PACKAGES = new String[] { "ar", "javatesk-report-shorten-packages" , "JAVATESK_REPORT_SHORTEN_PACKAGES" };
    public static final String[] OPTION_CTESK_REPORT_MAXIMAL_FAILURES_PER_SCENARIO = new String[] { "crmfps", "ctesk-report-maximal-failures-per-scenario" , "CTESK_REPORT_MAXIMAL_FAILURES_PER_SCENARIO" };
    public static final String[] OPTION_BUG_DB_SOURCE = new String[] { "bdbs", "bug-db-source", "XML_BUG_DB_SOURCE" };
    public static final String[] OPTION_BUG_BODY_XSLT = new String[] { "bbxslt", "bug-body-xslt", "BUG_BODY_XSLT" };
    public static final String[] OPTION_FAILURE_GROUPING_SCHEMA = new String[] { "fgs" , "failure-grouping-schema", "FAILURE_GROUPING_SCHEMA" };
    public static final String[] OPTION_CREATE_SCENARIO_FSM_REPORT = new String[] { "fsm" , "create-scenario-fsm-report", "CREATE_SCENARIO_FSM_REPORT" };
    public static final String[] OPTION_CREATE_FRAME_AND_SERIES_REPORT = new String[] { "fasc" , "create-frame-and-series-coverage-report", "CREATE_FRAME_AND_SERIES_COVERAGE_REPORT" };
    public static final String[] OPTION_MAXIMAL_STRUCTURAL_FAILURES_COUNT = new String[] { "msfc" , "maximal-structural-failures-count", "MAXIMAL_STRUCTURAL_FAILURES_COUNT" };
    public static final String[] OPTION_MAXIMAL_FAILURES_PER_SCENARIO_COUNT = new String[] { "mfpsc" , "maximal-failures-per-scenario-count", "MAXIMAL_FAILURES_PER_SCENARIO_COUNT" };
    public static final String[] OPTION_MAXIMAL_INTERIM_FAILURES_PER_SCENARIO_COUNT = new String[] { "mifpsc", "maximal-interim-failures-per-scenario-count", "MAXIMAL_INTERIM_FAILURES_PER_SCENARIO_COUNT" };
    public static final String[] OPTION_STRIP_XML_VALUES = new String[] { "stripxml" , "strip-xml-values", "STRIP_XML_VALUES" };
    public static final String[] OPTION_PRIME_FORMULA_MODE = new String[] { "crpfm", "ctesk-report-prime-formula-mode", "PRIME_FORMULA_MODE" };
    public static final String[] OPTION_MULTILINE_MARKED_PATH = new String[] { "mlmp", "multi-line-marked-path", "MULTILINE_MARKED_PATH" };

    /* Эти опции не имеют длинного имени в командной строке. */
    public static final String[] OPTION_DEFAULT_CONTEXT_NAME = new String[] { "not present", "not present", "DEFAULT_CONTEXT_NAME" };
    public static final String[] OPTION_FAILURE_MATCHER_CLASS_NAME = new String[] { "not present", "not present", "FAILURE_MATCHER_CLASS_NAME" };
    public static final String[] OPTION_FAILURE_BUNCHER_CLASS_NAME = new String[] { "not present", "not present", "FAILURE_BUNCHER_CLASS_NAME" };
    public static final String[] OPTION_JVM_OPTIONS = new String[] { "J", "not present", "JVM_OPTIONS" };

    /**
     * Ищет файл сначала как ресурс рядом с этим классом, затем как обычный
     * путь.
     */
    private File findResourceOrFile(String resourceOrFile)
    {
        File found = null;

        /* Сначала ищем ресурс относительно этого класса. */
        URL resourceURL = ReportGeneratorOptions.class.getResource(resourceOrFile);
        if (resourceURL != null)
        {
            /* Пробелы в пути URL закодированы как %20. */
            String resourceFileName = resourceURL.getFile().replaceAll("%20", " ");
            found = new File(resourceFileName);
        }

        /*
         * Ресурс не найден или не существует как файл. В этом случае берем
         * путь как есть.
         */
        if (found == null || !found.exists())
        {
            // Returned even when this file does not exist either. Callers find out only when they
            // try to open it.
            found = new File(resourceOrFile);
        }
        return found;
    }

    /**
     * Returns the parsed value of the property. If the key is missing, the current value passed in
     * as the default is kept. If the value is not an integer, a warning is logged and the default
     * is returned. Surrounding spaces make the value invalid, since parseInt does not trim.
     */
    private int loadIntegerProperty(Properties defaultOptionValues, String propertyName, int defaultPropertyValue)
    {
        String propertyValue = defaultOptionValues.getProperty(propertyName);
        if (propertyValue != null)
        {
            try
            {
                return Integer.parseInt(propertyValue);
            }
            catch (NumberFormatException e)
            {
                getLogger().log(Level.WARNING, LoggerContants.PROPERTY_REQUIRES_INTEGER_VALUE, new Object[]{
                    propertyName, new Integer(defaultPropertyValue)
                });
                return defaultPropertyValue;
            }
        }
        return defaultPropertyValue;
    }

    /*
     * Пробуем загрузить значение аргумента по умолчанию из файла настройки.
     * Опции из ignoreOptions из файла не загружаются.
     */

    public void loadDefaultOptions(String resourceOrFile, Collection ignoreOptions)
    {
        File defaultOptionsFile = findResourceOrFile(resourceOrFile);
        InputStream defaultOptionsInputStream = null;
        try
        {
            defaultOptionsInputStream = new FileInputStream(defaultOptionsFile);
        }
        catch (FileNotFoundException e)
        {
            getLogger().log(Level.SEVERE, LoggerContants.CANNOT_OPEN_DEFAULT_OPTIONS_FILE, defaultOptionsFile);

            /* Файл не открылся - выходим */
            return;
        }

        try
        {
            Properties defaultOptionValues = new Properties();
            defaultOptionValues.load(defaultOptionsInputStream);

            /* Пропускаем опции, которые не нужно брать из файла. */
            for (Iterator i = ignoreOptions.iterator(); i.hasNext();)
            {
                String opt = (String) i.next();
                defaultOptionValues.remove(opt);
            }

            loadDefaultOptions(defaultOptionValues);
        }
        catch (IOException e)
        {
            getLogger().log(Level.SEVERE, LoggerContants.CANNOT_LOAD_DEFAULT_OPTIONS_FILE, new Object[]{
                defaultOptionsFile, e.getMessage()
            });
        }
        finally
        {
            try
            {
                if (defaultOptionsInputStream != null)
                {
                    defaultOptionsInputStream.close();
                }
            }
            catch (IOException e)
            {
                // nothing to do
            }
        }
    }

    /**
     * Applies the defaults from the given properties. For most options a missing key keeps the
     * current field value. The exception is the prime formula mode, which falls back to "any". The
     * bug database source and the grouping schema setters are called even without their keys, so
     * the matcher and the buncher always get created here.
     */
    public void loadDefaultOptions(Properties defaultOptionValues)
    {
        /* To javatesk menu */
        javateskMenuShortenPackages = loadIntegerProperty(defaultOptionValues, OPTION_JAVATESK_MENU_SHORTEN_PACKAGES[2], javateskMenuShortenPackages);

        /* Javatesk menu maximal failures number */
        javateskMenuMaximalFailuresNumber = loadIntegerProperty(defaultOptionValues, OPTION_JAVATESK_MENU_MAXIMAL_FAILURES_NUMBER[2], javateskMenuMaximalFailuresNumber);

        /* To javatesk report */
        javateskReportShortenPackages = loadIntegerProperty(defaultOptionValues, OPTION_JAVATESK_REPORT_SHORTEN_PACKAGES[2], javateskReportShortenPackages);

        /* To ctesk report */
        cteskReportMaximalFailuresPerScenario = loadIntegerProperty(defaultOptionValues, OPTION_CTESK_REPORT_MAXIMAL_FAILURES_PER_SCENARIO[2], cteskReportMaximalFailuresPerScenario);

        /* Failure matcher */
        String propertyValue = defaultOptionValues.getProperty(OPTION_FAILURE_MATCHER_CLASS_NAME[2]);
        if (propertyValue != null)
        {
            failureMatcherClassName = propertyValue;
        }

        /* Bug data base source */
        propertyValue = defaultOptionValues.getProperty(OPTION_BUG_DB_SOURCE[2]);
        if (propertyValue != null)
        {
            File xmlBugDBSourceFile = findResourceOrFile(propertyValue);
            // The matcher receives the source with an "xml:" prefix and the resolved path, for
            // example "xml:conf/bugs.xml".
            bugDBSource = "xml:" + xmlBugDBSourceFile.getPath();
        }
        try
        {
            // A rejected source is reset to null inside setBugDBSource. The error is only logged
            // here, so loading continues.
            setBugDBSource(bugDBSource);
        }
        catch (LogMessageException e)
        {
            getLogger().log(Level.WARNING, LoggerContants.CANNOT_SET_DEFAULT_BUG_DB_SOURCE);
            e.log(getLogger());
        }

        /* Bug body XSLT */
        propertyValue = defaultOptionValues.getProperty(OPTION_BUG_BODY_XSLT[2]);
        if (propertyValue != null)
        {
            File bugBodyXSLTFile = findResourceOrFile(propertyValue);
            try
            {
                setBugBodyXSLT(bugBodyXSLTFile.getPath());
            }
            catch (LogMessageException e)
            {
                // A failing stylesheet leaves bugBodyXSLT null, but any transformer built earlier
                // stays in place.
                getLogger().log(Level.WARNING, LoggerContants.CANNOT_SET_DEFAULT_BUG_BODY_XSLT_SOURCE, e);
            }
        }

        /* Failure buncher */
        propertyValue = defaultOptionValues.getProperty(OPTION_FAILURE_BUNCHER_CLASS_NAME[2]);
        if (propertyValue != null)
        {
            failureBuncherClassName = propertyValue;
        }

        /* Failure grouping */
        propertyValue = defaultOptionValues.getProperty(OPTION_FAILURE_GROUPING_SCHEMA[2]);
        if (propertyValue != null)
        {
            File failureGroupingSchemaFile = findResourceOrFile(propertyValue);
            failureGroupingSchema = failureGroupingSchemaFile.getPath();
        }
        try
        {
            // Same pattern as the bug database source: a schema the buncher rejects becomes null
            // and the failure is only logged.
            setFailureGroupingSchema(failureGroupingSchema);
        }
        catch (LogMessageException e)
        {
            getLogger().log(Level.WARNING, LoggerContants.CANNOT_SET_DEFAULT_FAILURE_GROUPING_SCHEMA);
            e.log(getLogger());
        }

        /* Create FSM report. */
        propertyValue = defaultOptionValues.getProperty(OPTION_CREATE_SCENARIO_FSM_REPORT[2]);
        if (propertyValue != null)
        {
            // Boolean.valueOf gives true only for "true" in any letter case; every other text
            // gives false.
            createScenarioFSMReport = Boolean.valueOf(propertyValue).booleanValue();
        }

        /* Create frame and series coverage report. */
        propertyValue = defaultOptionValues.getProperty(OPTION_CREATE_FRAME_AND_SERIES_REPORT[2]);
        if (propertyValue != null)
        {
            createFrameAndSeriesCoverageReport = Boolean.valueOf(propertyValue).booleanValue();
        }

        /* Maximal structural failures count. */
        maximalStructuralFailuresCount = loadIntegerProperty(defaultOptionValues, OPTION_MAXIMAL_STRUCTURAL_FAILURES_COUNT[2], maximalStructuralFailuresCount);

        /* Maximal failures per scenario count. */
        maximalFailuresPerScenarioCount = loadIntegerProperty(defaultOptionValues, OPTION_MAXIMAL_FAILURES_PER_SCENARIO_COUNT[2], maximalFailuresPerScenarioCount);

        /* Maximal interim failures per scenario count. */
        maximalInterimFailuresPerScenarioCount = loadIntegerProperty(defaultOptionValues, OPTION_MAXIMAL_INTERIM_FAILURES_PER_SCENARIO_COUNT[2], maximalInterimFailuresPerScenarioCount);

        /* Strip XML values. */
        propertyValue = defaultOptionValues.getProperty(OPTION_STRIP_XML_VALUES[2]);
        if (propertyValue != null)
        {
            stripXMLValues = Boolean.valueOf(propertyValue).booleanValue();
        }

        /* Prime formula mode. */
        try
        {
            // A file without this key sets the mode back to "any". An invalid value keeps the
            // previous mode and only logs a warning.
            setPrimeFormulaMode(defaultOptionValues.getProperty(OPTION_PRIME_FORMULA_MODE[2], "any"));
        }
        catch (LogMessageException e)
        {
            getLogger().log(Level.WARNING, LoggerContants.INVALID_PFM_VALUE);
            e.log(getLogger());
        }

        /* The method of processing multilines in marked paths */
        propertyValue = defaultOptionValues.getProperty(OPTION_MULTILINE_MARKED_PATH[2]);
        if (propertyValue != null)
        {
            // Any value other than "true" sets the option to false rather than leaving it unset.
            setMultilineMarkedPath(propertyValue);
        }

        /* Default context name */
        defaultContextName = defaultOptionValues.getProperty(OPTION_DEFAULT_CONTEXT_NAME[2], defaultContextName);

        /* JVM options */
        jvmOptions = defaultOptionValues.getProperty(OPTION_JVM_OPTIONS[2], jvmOptions);
    }

    /**
     * Удаляет целевую директорию вместе с родительскими директориями,
     * созданными при ее установке.
     */
    public void deleteTargetDirectory()
    {
        // Removes as many levels as the last setHTMLReportDirectory call counted as newly created.
        deleteTargetDirectory(htmlReportDir, nearDirLevel);
    }

    /**
     * Удаляет указанную директорию и ее родителей, всего level уровней.
     * 
     * @param dir - директория для удаления
     * @param level - число удаляемых уровней, начиная с dir
     */
    private static void deleteTargetDirectory(File dir, int level)
    {
        File nearDir = dir;
        // Deletes level directories, starting at dir and moving up through its parents.
        // File.delete() fails without an exception on a non-empty directory, and the loop still
        // goes on to the parent. So only directories that are still empty really disappear. With
        // level 0 nothing is touched, even when dir is null.
        for (int i = 0; i < level; i++)
        {
            nearDir.delete();
            nearDir = nearDir.getParentFile();
        }
    }

    /*
     * Вспомогательные поля, используемые deleteTargetDirectory для удаления
     * созданных директорий.
     */
    private int nearDirLevel = 0;
    private File htmlReportDir = null;

    /**
     * Устанавливает целевую директорию для всех уходящих файлов. Если
     * какая-нибудь директория со всем содержимым не существует, она создается
     * (включая все родительские директории, если они не существуют).
     * 
     * @param targetDir целевая директория
     * @throws LogMessageException если было что-то неправильное в обработке
     *             параметра
     */
    public void setHTMLReportDirectory(File targetDir) throws LogMessageException
    {
        // Counts how many levels of the path do not exist yet, walking up until an existing
        // ancestor or the root. For example, if only /a exists and the target is /a/b/c,
        // nearDirLevel becomes 2. This count is what lets the created directories be removed again
        // later.
        nearDirLevel = 0;
        File nearDir = targetDir;
        while (nearDir != null && !nearDir.exists())
        {
            nearDirLevel++;
            nearDir = nearDir.getParentFile();
        }

        // mkdirs() also creates missing parents. When it fails, nearDirLevel has already been
        // counted, but no directory has been created and htmlReportDir stays unchanged.
        if (!targetDir.isDirectory())
        {
            if (!targetDir.mkdirs())
                throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_CREATE_TARGET_DIR, targetDir);
        }

        /*
         * Попробуем писать что-нибудь в этот каталог. Могут быть и другие
         * ошибки, но они были бы только исключения
         */
        File testFile = new File(targetDir, ".test");
        try
        {
            if (testFile.exists())
            {
                testFile.delete();
            }
            testFile.createNewFile();
        }
        catch (IOException e)
        {
            throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_WRITE_TARGET_DIR, targetDir);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new LogMessageException(Level.SEVERE, LoggerContants.UNEXPECTED_EXCEPTION, targetDir);
        }
        finally
        {
            testFile.delete();
            // Always runs, on success and on failure. It removes the probe file and every
            // directory this call created, so checking a path leaves the file system as it was.
            // nearDirLevel keeps its value, so the public deleteTargetDirectory() later removes
            // the same number of levels. If the target already existed, the level is 0 and nothing
            // is deleted.
            deleteTargetDirectory(targetDir, nearDirLevel);
        }
        // Only assigned after the directory passed the write probe, so a failed call keeps the
        // previous report directory.
        htmlReportDir = targetDir;
    }

    /**
     * Возвращает директорию, в которой генератор создает HTML-отчет.
     * 
     * @return Целевая директория
     */
    public File getHTMLReportDirectory()
    {
        return htmlReportDir;
    }

    private File xmlReportFile = null;

    /**
     * Sets the XML file for writing output
     * 
     * @param xmlFile- XML-файл
     * @throws LogMessageException если ошибка в обработке параметра
     */
    public void setXmlFile(File xmlFile) throws LogMessageException
    {
        File testFile = xmlFile;

        File parentDir = xmlFile.getParentFile();
        if (parentDir != null && !parentDir.exists())
        {
            if (!parentDir.mkdirs())
            {
                throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_CREATE_TARGET_DIR, parentDir);
            }
        }

        /*
         * Попробуем писать что-нибудь в этот каталог. Могут быть и другие
         * ошибки, но они были бы только исключения
         */
        try
        {
            // Probes by creating the XML file itself. Any existing file at that path is deleted,
            // and the probe file is deleted again in finally, so the report file does not exist
            // after this call. Missing parent directories are created and stay in place.
            if (testFile.exists())
            {
                testFile.delete();
            }
            testFile.createNewFile();
        }
        catch (IOException e)
        {
            throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_WRITE_TARGET_DIR, xmlFile.getAbsoluteFile().getParentFile());
        }
        catch (Exception e)
        {
            throw new LogMessageException(Level.SEVERE, LoggerContants.UNEXPECTED_EXCEPTION, xmlFile);
        }
        finally
        {
            testFile.delete();
        }
        // Only reached when the probe succeeded, so a failed call keeps the previous XML file.
        xmlReportFile = xmlFile;
    }

    /**
     * Возвращает XML файл, в котором генератор создает выходы
     * 
     * @return XML файл
     */
    public File getXmlReportFile()
    {
        return xmlReportFile;
    }

    private int javateskMenuMaximalFailuresNumber = 0;

    /**
     * @param failuresOption - максимальное число ошибок в javatesk-меню
     */
    public void setJavateskMenuMaximalFailuresNumber(int failuresOption)
    {
        javateskMenuMaximalFailuresNumber = failuresOption;
    }

    /**
     * @return - максимальное число ошибок в javatesk-меню
     */
    public int getJavateskMenuMaximalFailuresNumber()
    {
        return javateskMenuMaximalFailuresNumber;
    }

    private int javateskMenuShortenPackages = 2;

    /**
     * @param compressOption - степень сокращения имен пакетов в javatesk-меню
     */
    public void setJavateskMenuShortenPackages(int compressOption)
    {
        javateskMenuShortenPackages = compressOption;
    }

    /**
     * @return степень сокращения имен пакетов в javatesk-меню
     */
    public int getJavateskMenuShortenPackages()
    {
        return javateskMenuShortenPackages;
    }

    private int javateskReportShortenPackages = 0;

    /**
     * @param compressHOption - степень сокращения имен пакетов в javatesk-отчете
     */
    public void setJavateskReportShortenPackages(int compressHOption)
    {
        javateskReportShortenPackages = compressHOption;
    }

    /**
     * @return степень сокращения имен пакетов в javatesk-отчете
     */
    public int getJavateskReportShortenPackages()
    {
        return javateskReportShortenPackages;
    }
    
    private int cteskReportMaximalFailuresPerScenario = 1;
    
    public void setCteskReportMaximalFailuresPerScenario(int cteskReportMaximalFailuresPerScenario)
    {
        this.cteskReportMaximalFailuresPerScenario = cteskReportMaximalFailuresPerScenario;
    }

    public int getCteskReportMaximalFailuresPerScenario()
    {
        return cteskReportMaximalFailuresPerScenario;
    }

    private String failureMatcherClassName = "com.galdafen.bugdb.matcher.FailureMatcher";
    private IFailureMatcher failureMatcher;
    private boolean failureMatcherCreated = false;

    /**
     * Runs at most once per instance. The flag is set in finally, so a failed load or cast is not
     * retried: failureMatcher stays null and later calls return at once. Changing
     * failureMatcherClassName after the first call has no effect. The class needs a public
     * no-argument constructor.
     */
    private void createFailureMatcher()
    {
        if (failureMatcherCreated)
            return;

        try
        {
            Class theClass = Class.forName(failureMatcherClassName);
            failureMatcher = (IFailureMatcher) theClass.newInstance();
            failureMatcher.setLogger(getLogger());
        }
        catch (Exception e)
        {
            getLogger().log(Level.WARNING, LoggerContants.CANNOT_CREATE_FAILURE_MATCHER, new Object[]{
                failureMatcherClassName, e.getMessage()
            });
        }
        finally
        {
            failureMatcherCreated = true;
        }
    }

    /**
     * @return сопоставитель ошибок, по умолчанию или указанный пользователем
     */
    public IFailureMatcher getFailureMatcher()
    {
        return failureMatcher;
    }

    private String bugDBSource = null;

    /**
     * @param bugDataBaseSource Описание источника данных в формате, понимаемым
     *            сопоставителем ошибок
     * @throws LogMessageException, если сопоставитель ошибок отверг источник
     *             знаний.
     */
    public void setBugDBSource(String bugDataBaseSource) throws LogMessageException
    {
        bugDBSource = bugDataBaseSource;
        createFailureMatcher();
        // A null source only clears the stored value, and the matcher is not told about it.
        if (failureMatcher != null && bugDBSource != null)
        {
            try
            {
                failureMatcher.setKnowledgeBaseSource(bugDBSource);
            }
            catch (LogMessageException e)
            {
                // Cleared before rethrowing so getBugDBSource() never reports a source the matcher
                // refused.
                bugDBSource = null;
                throw e;
            }
        }
    }

    /**
     * @return строковое описание источника знаний сопоставителя ошибок
     */
    public String getBugDBSource()
    {
        return bugDBSource;
    }

    private String bugBodyXSLT = null;
    private Transformer bugBodyXslTransformer = null;

    /**
     * @param xsltFileSource имя файла таблицы стилей XSLT для преобразования
     *            в содержание, помещенное в базу данных об ошибках.
     * @throws LogMessageException если что-то неправильно, например, не удается
     *             найти файл
     */
    public void setBugBodyXSLT(String xsltFileSource) throws LogMessageException
    {
        // The name is stored first and set back to null on any failure. bugBodyXslTransformer is
        // only replaced on success, so after a failure it may still hold the previous transformer.
        // The stylesheet is read with the platform default encoding through FileReader.
        FileReader xsltReader = null;
        try
        {
            bugBodyXSLT = xsltFileSource;
            xsltReader = new FileReader(xsltFileSource);
            StreamSource xsltStreamSource = new StreamSource(xsltReader);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Templates xsltTemplates = transformerFactory.newTemplates(xsltStreamSource);
            bugBodyXslTransformer = xsltTemplates.newTransformer();
        }
        catch (FileNotFoundException e)
        {
            bugBodyXSLT = null;
            throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_SET_DEFAULT_BUG_BODY_XSLT_SOURCE, e);
        }
        catch (TransformerConfigurationException e)
        {
            bugBodyXSLT = null;
            throw new LogMessageException(Level.SEVERE, LoggerContants.CANNOT_CREATE_BUG_BODY_XSL_TRANSFORMER, e);
        }
        catch (Exception e)
        {
            bugBodyXSLT = null;
            e.printStackTrace();
            throw new LogMessageException(Level.SEVERE, LoggerContants.UNEXPECTED_EXCEPTION, e);
        }
        finally
        {
            try
            {
                if (xsltReader != null) xsltReader.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * @return the file with XSL stylesheet, used to convert data saved in
     *         StarGen report to the data inserted into bug data base. If this
     *         method returns null there is no XSLT transformer created
     */
    public String getBugBodyXSLT()
    {
        return bugBodyXSLT;
    }

    /**
     * Возвращает XSL transformer для данных об ошибках. Возвращает null, если он
     * не указан.
     */
    public Transformer getBugBodyXSLTransformer()
    {
        return bugBodyXslTransformer;
    }

    private String failureBuncherClassName = "com.galdafen.buncher.failure.FailureBuncher";
    private IFailureBuncher failureBuncher;
    private boolean failureBuncherCreated = false;

    /**
     * Same one-time creation rule as createFailureMatcher: a failure leaves failureBuncher null
     * for the life of this object.
     */
    private void createFailureBuncher()
    {
        if (failureBuncherCreated)
            return;

        try
        {
            Class theClass = Class.forName(failureBuncherClassName);
            failureBuncher = (IFailureBuncher) theClass.newInstance();
            failureBuncher.setLogger(getLogger());
        }
        catch (Exception e)
        {
            getLogger().log(Level.WARNING, LoggerContants.CANNOT_CREATE_FAILURE_BUNCHER, new Object[]{
                failureBuncherClassName, e.getMessage()
            });
        }
        finally
        {
            failureBuncherCreated = true;
        }
    }

    /**
     * @return группировщик ошибок, по умолчанию или указанный пользователем
     */
    public IFailureBuncher getFailureBuncher()
    {
        return failureBuncher;
    }

    private String failureGroupingSchema = null;
    private boolean failureGrouping = false;

    public void setFailureGroupingSchema(String failureGroupingSchema) throws LogMessageException
    {
        this.failureGroupingSchema = failureGroupingSchema;
        createFailureBuncher();
        // A null schema is only stored; the buncher keeps whatever schema it had.
        if (failureBuncher != null && failureGroupingSchema != null)
        {
            try
            {
                failureBuncher.setGroupingSchema(failureGroupingSchema);
            }
            catch (LogMessageException e)
            {
                // Cleared before rethrowing so the getter never reports a schema the buncher
                // refused.
                this.failureGroupingSchema = null;
                throw e;
            }
        }
    }

    public void setFailureGrouping(boolean failureGrouping)
    {
        this.failureGrouping = failureGrouping;
    }

    public boolean getFailureGrouping()
    {
        return failureGrouping;
    }

    /**
     * @return the failureGroupingSchema
     */
    public String getFailureGroupingSchema()
    {
        return failureGroupingSchema;
    }

    private boolean createScenarioFSMReport = true;

    /**
     * Включает или отключает создание отчета об охвате переходов в модели
     * сценария.
     */
    public void setCreateScenarioFSMReport(boolean createScenarioFSMReport)
    {
        this.createScenarioFSMReport = createScenarioFSMReport;
    }

    public boolean isCreateScenarioFSMReport()
    {
        return createScenarioFSMReport;
    }

    private boolean createFrameAndSeriesCoverageReport = true;

    public void setCreateFrameAndSeriesCoverageReport(boolean createFrameAndSeriesReport)
    {
        this.createFrameAndSeriesCoverageReport = createFrameAndSeriesReport;
    }

    public boolean isCreateFrameAndSeriesCoverageReport()
    {
        return createFrameAndSeriesCoverageReport;
    }

    private int maximalStructuralFailuresCount = 20;

    public void setMaximalStructuralFailuresCount(int maxStructuralFailuresCount)
    {
        maximalStructuralFailuresCount = maxStructuralFailuresCount;
    }

    public int getMaximalStructuralFailuresCount()
    {
        return maximalStructuralFailuresCount;
    }

    private int maximalFailuresPerScenarioCount = 0;

    public void setMaxFailuresPerScenarioCount(int maxFailuresPerScenarioCount)
    {
        maximalFailuresPerScenarioCount = maxFailuresPerScenarioCount;
    }

    public int getMaximalFailuresPerScenarioCount()
    {
        return maximalFailuresPerScenarioCount;
    }

    private int maximalInterimFailuresPerScenarioCount = 0;

    public void setMaxInterimFailuresPerScenarioCount(int maxInterimFailuresPerScenarioCount)
    {
        maximalInterimFailuresPerScenarioCount = maxInterimFailuresPerScenarioCount;
    }

    public int getMaximalInterimFailuresPerScenarioCount()
    {
        return maximalInterimFailuresPerScenarioCount;
    }

    private boolean stripXMLValues = false;

    public void setStripXMLValues(boolean stripXMLValues)
    {
        this.stripXMLValues = stripXMLValues;
    }

    public boolean getStripXMLValues()
    {
        return stripXMLValues;
    }

    private String primeFormulaMode = "any";

    public void setPrimeFormulaMode(String primeFormulaMode) throws LogMessageException
    {
        // Only "any", "false" and "none" are accepted, and they are case-sensitive. A null value
        // is rejected too, because equals(null) is false. On rejection the previous mode is kept.
        if (!"any".equals(primeFormulaMode) && !"false".equals(primeFormulaMode) && !"none".equals(primeFormulaMode))
        {
            throw new LogMessageException(Level.WARNING, LoggerContants.INVALID_PFM_VALUE);
        }
        this.primeFormulaMode = primeFormulaMode;
        this.primeFormulaMode = primeFormulaMode;
    }

    public String getPrimeFormulaMode()
    {
        return primeFormulaMode;
    }

    /**
     * null means the option was never given. getMultilineMarkedPath(Report) then decides by the
     * report.
     */
    private Boolean multilineMarks = null;

    /*
     * Устанавливает многострочное значение, установленное пользователем
     */
    public void setMultilineMarkedPath(String multilineMarkedPath)
    {
        multilineMarks = Boolean.valueOf(multilineMarkedPath);
    }

    /*
     * Возвращает значение null, если не была задана опция для multi- line
     * обработки помеченных путей.
     */
    public Boolean getMultilineMarkedPath()
    {
        return multilineMarks;
    }

    /**
     * Возвращает значение опции многострочных помеченных путей, если она
     * задана; иначе true для отчетов Jatt 2.3 и выше, false для остальных.
     */
    public boolean getMultilineMarkedPath(Report r)
    {
        // An explicit option always wins. Otherwise reports for which isJatt23orAbove() is true
        // get multi-line marked paths, and all other reports do not.
        if (multilineMarks != null)
            return multilineMarks.booleanValue();
        else
            if (r.isJatt23orAbove())
                return true;
        else
            return false;
    }

    private String defaultContextName = "Default Context";
    /**
     * The root context is named by the time this object was created, in the format dd.MM.yyyy
     * HH:mm:ss.
     */
    private SummaryContext summaryContext = new SummaryContext(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
    private SummaryContext currentContext = null;

    /**
     * Отдает ссылку на корень дерева контекстов всех упомянутых файлов
     * трассы.
     * 
     * @return корневой суммарный контекст
     */
    public SummaryContext getSummaryContext()
    {
        return summaryContext;
    }

    /**
     * Задает имя текущего контекста. Новые файлы, добавленные с помощью
     * addTracesToCurrentContext(), будут отнесены к этому контексту.
     * 
     * @param contextName имя контекста. Пробелы по краям отбрасываются. Если
     *            такое имя уже используется, берется существующий контекст,
     *            иначе создается новый.
     * @exception LogMessageException если имя пустое
     */
    public void setCurrentContextName(String contextName) throws LogMessageException
    {
        /* Убираем пробелы по краям */
        contextName = contextName.trim();

        if (contextName.equals(""))
            throw new LogMessageException(Level.SEVERE, LoggerContants.EMPTY_CONTEXT_NAME);
        // Looks the name up among the root's contexts. An existing context with that name is
        // reused, so trace files given under the same name are merged.
        currentContext = (SummaryContext) summaryContext.getContext(contextName);
        if (currentContext == null)
        {
            currentContext = new SummaryContext(contextName);
            summaryContext.addContext(currentContext);
        }
    }

    /**
     * Добавляет трассировочные файлы из параметра командной строки в текущий
     * контекст.
     * 
     * @param traceList список файлов трассировки
     */
    public void addTracesToCurrentContext(File[] traceList)
    {
        // Traces given before any context name go into a context named defaultContextName. That
        // context is created on first use and then kept as current.
        if (currentContext == null)
        {
            /* Контекст не задан - используем контекст по умолчанию. */
            currentContext = new SummaryContext(defaultContextName);
            summaryContext.addContext(currentContext);
        }

        for (int i = 0; i < traceList.length; i++)
        {
            // Each trace file gets its own SourceContext, carrying the identifier of the context
            // it is added to.
            SourceContext srcContext = new SourceContext(currentContext.getIdentifier());
            srcContext.setTrace(traceList[i]);
            currentContext.addContext(srcContext);
        }
    }

    /**
     * Walks the context tree depth-first. A trace is written as its quoted file name only, without
     * directory. A summary context is written as "ctx=identifier" in quotes, before its children.
     * For example, a context A holding t1.xml gives  "ctx=A" "t1.xml".
     */
    private void constructTraceContextsConfiguration(StringBuffer b, SummaryContext sctx)
    {
        Context[] ctxs = sctx.getContexts();
        for (int i = 0; i < ctxs.length; i++)
        {
            Context ctx = ctxs[i];
            if (ctx instanceof TestContext)
            {
                b.append(" \"" + ((TestContext) ctx).getTrace().getName() + "\"");
            }
            else
                if (ctx instanceof SummaryContext)
                {
                    b.append(" \"ctx=" + ctx.getIdentifier() + "\"");
                    constructTraceContextsConfiguration(b, (SummaryContext) ctx);
                }
        }
    }

    /**
     * Производит последовательность параметров командной строки, включающую
     * файлы трассы, контексты и часть опций.
     * 
     * @return строка параметров
     */
    public String getTraceContextsConfiguration()
    {
        // Starts from the root's children, so the root itself does not appear. Only four options
        // follow the traces, each with a leading space, for example " -f 0 -ah 2 -ar 0 -msfc 20"
        // with the field defaults.
        StringBuffer result = new StringBuffer();
        constructTraceContextsConfiguration(result, summaryContext);

        /* Javatesk menu maximal failures number */
        result.append(" -f " + getJavateskMenuMaximalFailuresNumber());

        /* Javatesk menu shorten packages */
        result.append(" -ah " + getJavateskMenuShortenPackages());

        /* Javatesk report shorten packages */
        result.append(" -ar " + getJavateskReportShortenPackages());

        /* Maximal structural failures count */
        result.append(" -msfc " + getMaximalStructuralFailuresCount());
        
        
        return result.toString();
    }

    private Logger logger;

    /**
     * Created lazily and guarded by synchronized so concurrent callers get one logger. The name
     * comes from Object.toString(), class name plus identity hash, so each options object has its
     * own logger. Parent handlers are off, so nothing is printed until a handler is added. Message
     * keys are resolved through the Bundle resource bundle.
     */
    public synchronized Logger getLogger()
    {
        if (logger == null)
        {
            logger = Logger.getLogger(super.toString(), "com.galdafen.stargen.logging.Bundle");
            logger.setUseParentHandlers(false);
        }
        return logger;
    }

    private String jvmOptions = null;

    private String commandLine;

    public void setCommandLine(String commandLine)
    {
        this.commandLine = commandLine;
    }

    private String getCommandLine()
    {
        return commandLine;
    }

    /**
     * Возвращает дату и время сборки этой библиотеки
     * 
     * @return Дата и время сборки этой библиотеки
     */
    public static String getProductBuild()
    {
        return PRODUCT_BUILD;
    }

    /**
     * Название продукта
     * 
     * @return название продукта
     */
    public static String getProductName()
    {
        return PRODUCT_NAME;
    }

    /**
     * Возвращает номер версии этой библиотеки
     * 
     * @return Version of this library
     */
    public static String getProductVersion()
    {
        return PRODUCT_VERSION;
    }

    /**
     * Lists the command line and option values one per line, using the platform line separator.
     * The last line has no trailing separator.
     */
    public String toString()
    {
        String nl = System.getProperty("line.separator");
        String result = "Command line: " + getCommandLine() + nl;
        result += "Option values:" + nl;
        result += OPTION_HTML_REPORT[2] + "=" + getHTMLReportDirectory() + nl;
        result += OPTION_XML_REPORT[2] + "=" + getXmlReportFile() + nl;
        result += OPTION_JAVATESK_MENU_MAXIMAL_FAILURES_NUMBER[2] + "=" + getJavateskMenuMaximalFailuresNumber() + nl;
        result += OPTION_JAVATESK_MENU_SHORTEN_PACKAGES[2] + "=" + getJavateskMenuShortenPackages() + nl;
        result += OPTION_JAVATESK_REPORT_SHORTEN_PACKAGES[2] + "=" + getJavateskReportShortenPackages() + nl;
        result += OPTION_BUG_DB_SOURCE[2] + "=" + getBugDBSource() + nl;
        result += OPTION_FAILURE_GROUPING_SCHEMA[2] + "=" + getFailureGroupingSchema() + nl;
        result += OPTION_CREATE_SCENARIO_FSM_REPORT[2] + "=" + isCreateScenarioFSMReport() + nl;
        result += OPTION_MAXIMAL_STRUCTURAL_FAILURES_COUNT[2] + "=" + getMaximalStructuralFailuresCount() + nl;
        result += OPTION_MAXIMAL_FAILURES_PER_SCENARIO_COUNT[2] + "=" + getMaximalFailuresPerScenarioCount() + nl;
        result += OPTION_MAXIMAL_INTERIM_FAILURES_PER_SCENARIO_COUNT[2] + "=" + getMaximalInterimFailuresPerScenarioCount() + nl;
        result += OPTION_STRIP_XML_VALUES[2] + "=" + getStripXMLValues() + nl;
        result += OPTION_PRIME_FORMULA_MODE[2] + "=" + getPrimeFormulaMode() + nl;
        result += OPTION_MULTILINE_MARKED_PATH[2] + "=" + getMultilineMarkedPath() + nl;
        result += OPTION_FAILURE_MATCHER_CLASS_NAME[2] + "=" + failureMatcherClassName + nl;
        result += OPTION_FAILURE_BUNCHER_CLASS_NAME[2] + "=" + failureBuncherClassName + nl;
        result += OPTION_JVM_OPTIONS[2] + "=" + jvmOptions;
        return result;
    }

    /**
     * Runs once when the class is loaded. The defaults are "SNAPSHOT" and the class load time.
     * Keys found in META-INF/stargen.version override them. A read error keeps whatever was set
     * before it, so both constants always get a value.
     */
    static
    {
        { /*
         * Значения по умолчанию; переопределяются содержимым ресурса
         * META-INF/stargen.version, если он есть.
         */
            Properties p = new Properties();
            p.setProperty(P_PRODUCT_VERSION, "SNAPSHOT");
            p.setProperty(P_PRODUCT_BUILD, new Date().toString());
            // Looked up through this class's loader, from the root of the classpath rather than
            // relative to the package.
            InputStream versionStream = ReportGeneratorOptions.class.getClassLoader().getResourceAsStream("META-INF/stargen.version");
            if (versionStream != null)
            {
                try
                {
                    p.load(versionStream);
                }
                catch (IOException e)
                {
                    // nothing to do - default or previously set properties
                    // should be set
                }
                finally
                {
                    try
                    {
                        versionStream.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
            PRODUCT_VERSION = p.getProperty(P_PRODUCT_VERSION);
            PRODUCT_BUILD = p.getProperty(P_PRODUCT_BUILD);
        }
    }
}
