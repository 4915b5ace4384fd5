/*
 * Backs the HTML report templates: each instance is bound to one report type and one report
 * element, and from them works out the element type, the template name, the page title, the
 * relative path back to the report root and links to other pages. Static helpers escape values for
 * HTML, marking odd whitespace and control characters, shorten dotted names behind a tooltip, size
 * and sort arrays, and render XML object dumps as collapsible trees. The counters and maps shared
 * by all instances (branchNum, idToNumber) restart from zero only through resetInternalMaps.
 * xmlToHtml runs one caller at a time on a shared buffer.
 */
package com.galdafen.stargen.template;

import com.galdafen.stargen.model.FailureDesc;
import com.galdafen.stargen.model.PackageDesc;
import com.galdafen.stargen.model.PackageElementDesc;
import com.galdafen.stargen.model.Report;
import com.galdafen.stargen.model.ReportElement;
import com.galdafen.stargen.model.ReportGeneratorOptions;
import com.galdafen.stargen.model.ScenarioDesc;
import com.galdafen.stargen.model.SpecificationDesc;
import com.galdafen.stargen.model.SpecificationMethodCall;
import com.galdafen.stargen.model.SpecificationMethodDesc;
import com.galdafen.stargen.model.TestContext;
import com.galdafen.stargen.model.TestSituation;

import java.io.File;
import java.io.StringReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * The report type strings below also act as page kinds: getLinkFromRoot, getTabName and
 * getSmartLink read their suffixes (_b, _m, _p, _d, _a_trans, _c_trans, _trans, _failures) to pick
 * the file name and tab.
 */
public class DocumentContext {
    public static final String TEMPLATE_PACKAGE    = "com/galdafen/stargen/template/";
    public static final String OVERVIEW            = "overview";
    public static final String OVERVIEW_B          = "overview_b";
    public static final String OVERVIEW_M          = "overview_m";
    public static final String OVERVIEW_P          = "overview_p";
    public static final String OVERVIEW_D          = "overview_d";
    public static final String OVERVIEW_TRANS      = "overview_trans";
    public static final String OVERVIEW_FAILURES   = "overview_failures";
    public static final String STRUCT_FAILURE      = "struct_failure";
    public static final String FAILURE             = "failure";
    public static final String PACK                = "pack";
    public static final String PACK_B              = "pack_b";
    public static final String PACK_M              = "pack_m";
    public static final String PACK_P              = "pack_p";
    public static final String PACK_D              = "pack_d";
    public static final String PACK_TRANS          = "pack_trans";
    public static final String PACK_FAILURES       = "pack_failures";
    public static final String SCEN                = "scen";
    public static final String SCEN_C_TRANS        = "scen_c_trans";
    public static final String SCEN_A_TRANS        = "scen_a_trans";
    public static final String SCEN_FAILURES       = "scen_failures";
    public static final String SPEC                = "spec";
    public static final String SPEC_B              = "spec_b";
    public static final String SPEC_M              = "spec_m";
    public static final String SPEC_P              = "spec_p";
    public static final String SPEC_D              = "spec_d";
    public static final String SPEC_FAILURES       = "spec_failures";
    public static final String METH                = "meth";
    public static final String METH_FAILURES       = "meth_failures";
    
    /**
     * Shared by doEncodeObject ("id" + n) and processObject (branchId + "_" + n), so every
     * collapsible block gets its own DOM id; only resetInternalMaps sets it back to 0.
     */
    private static int branchNum = 0; //to get uniq branch id

    private final String reportType;
    private final String[] reportTypes;
    private final ReportElement element;
    private final ReportGeneratorOptions reportGeneratorOptions;
    /**
     * Set once in the constructor. It stays null when the element is non-null but of none of the
     * five listed classes.
     */
    private String elementType  = null;
    private String packageName = "Package/Namespace";
    private boolean coverageOnly = false;
    private final Report report;
    /**
     * Maps each failure to 1 if it has known bugs and to 0 otherwise, so sorting puts failures
     * without known bugs first; Arrays.sort on objects is stable, so order within each group is
     * kept.
     */
    private static Comparator knownFailureComparator = new Comparator() {
    	public int compare(Object fd1, Object fd2) {
    		int c1 = 0, c2 = 0;
    		if ((((FailureDesc)fd1).getKnownBugs()).length != 0)
    			c1 = 1;
    		if ((((FailureDesc)fd2).getKnownBugs()).length != 0)
    			c2 = 1;
    		return c1-c2;
    	}
    };

    /**
     * The element type comes from the first matching instanceof test, in the order failure,
     * package, scenario, specification, method; a null element gives "".
     */
    public DocumentContext(String reportTypes[], final String reportType, final ReportElement element, final ReportGeneratorOptions rgo, final Report report){
        this.reportTypes = reportTypes;
        this.reportType = reportType;
        this.element = element;
        if (element == null)
            elementType = "";
        else if (element instanceof FailureDesc)
            elementType = FAILURE;
        else if (element instanceof PackageDesc)
            elementType = PACK;
        else if (element instanceof ScenarioDesc)
            elementType = SCEN;
        else if (element instanceof SpecificationDesc)
            elementType = SPEC;
        else if (element instanceof SpecificationMethodDesc)
            elementType = METH;
        this.reportGeneratorOptions = rgo;
        this.report = report;
    }

    public void setPackageName(String name) {
        packageName = name;
    }

    public int getFailuresOption(){
        return reportGeneratorOptions.getJavateskMenuMaximalFailuresNumber();
    }

    /**
     * Menu compression level, used by shorten(Object) and encodeShort(Object); getCompressHOption
     * below is the level getElementName uses for page headings.
     */
    public int getCompressOption(){
        return reportGeneratorOptions.getJavateskMenuShortenPackages();
    }
    
    public int getCompressHOption(){
        return reportGeneratorOptions.getJavateskReportShortenPackages();
    }

    public static String encode(Object o){
        return encode(o, true, true);
    }
    
    public static String encodeTextual(Object o){
        return encode(o, false, true);
    }
    
    /**
     * With the multiline option on, "a;b" becomes "a;\nb", which encode renders as "a;<br/>b"; a
     * trailing ';' gets no break, because encode drops a line break with nothing after it.
     */
    public String encodeMarkedPath(String path) {
        if (reportGeneratorOptions.getMultilineMarkedPath(report))
            path = path.replaceAll(";", ";\n"); // line break after each ';'
        return encodeTextual(path);
    }

    private static Pattern patternHex = null;

    /**
     * Output modes of encode: NORMAL is plain text, SPACES wraps runs of marked spaces and HILITE
     * wraps control characters, each in its own <code> class.
     */
    private static final short NORMAL = 0;
    private static final short SPACES = 1;
    private static final short HILITE = 2;

    /**
     * Leaving a non-normal mode closes its <code> tag, and entering SPACES or HILITE opens a new
     * one; the same mode twice is a no-op, so a run of like characters shares a single span.
     */
    private static void switchMode(StringBuffer sb, short from, short to) {
        if (from == to) return;
        if (from != 0) sb.append("</code>");
        switch (to) {
        case SPACES:
            sb.append("<code class='spaces'>");
            break;
        case HILITE:
            sb.append("<code class='highlight'>");
            break;
        }
    }

    /**
     * Escapes <, > and " for HTML, handles '&' and numeric references, and turns line breaks into
     * <br/>. null and "" come back as the highlighted words "null" and "empty". Control characters
     * below 32, other than CR and LF, are shown as highlighted \xNN.
     */
    public static String encode(Object o, boolean spaces, boolean ampersands){
        if (o == null)
            return "<code class='highlight'>null</code>";
        String str = o.toString();
        if (str.length() == 0)
            return "<code class='highlight'>empty</code>";
        StringBuffer buff = new StringBuffer();
        // Spaces are marked only when the text has a leading or trailing space or a double space:
        // "a b" stays plain, while in " a b" every space, inner ones too, becomes a middle dot.
        spaces = spaces && (str.startsWith(" ")||str.endsWith(" ")||str.indexOf("  ")!=-1);
        short mode = NORMAL;
        for(int i = 0; i < str.length(); i++){
            char ch = str.charAt(i);
            char next = 0;
            if (i+1 < str.length())
                next = str.charAt(i+1);
            // A '&' keeps the current mode here, because the branch below decides whether the
            // reference is highlighted or plain.
            if (ch == ' ' && spaces || ch < 32 && ch != '\r' && ch != '\n') {
                short newMode = (ch == ' ')? SPACES : HILITE;
                switchMode(buff, mode, newMode);
                mode = newMode;
            } else if (ch != '&') {
                switchMode(buff, mode, NORMAL);
                mode = NORMAL;
            }
            if (ch == '<')
                buff.append("&lt;");
            else if (ch == '>')
                buff.append("&gt;");
            else if (ch == '\"')
                buff.append("&quot;");
            else if (ch == '&'){
                boolean processed = false;
                if (next == '#'){
                    if (patternHex == null){
                        patternHex = Pattern.compile("^&#x([0-9a-fA-F]+);.*+", Pattern.DOTALL);
                    }
                    String s1 = str.substring(i);
                    // A numeric reference such as "&#x1F;rest" is rewritten to "\x1F", which no
                    // longer prefixes the input, so it is shown highlighted; any other '&' leaves
                    // s2 unchanged, its own prefix, and falls through.
                    String s2 = patternHex.matcher(s1).replaceFirst("\\\\x$1");
                    if (!s1.startsWith(s2)){
                        switchMode(buff, mode, HILITE);
                        mode = HILITE;
                        processed = true;
                        // The pattern's trailing ".*+" takes in the rest of the input, so s2 holds
                        // only "\x" and the hex digits; jumping i to the ';' lets the loop go on
                        // with the characters after the reference.
                        i = str.indexOf(';', i);
                        buff.append(s2);
                    }
                }
                if (!processed){
                    switchMode(buff, mode, NORMAL);
                    mode = NORMAL;
                    // An "&amp;" already in the text keeps its '&' plain so it is not escaped
                    // twice; with ampersands off, every bare '&' is copied unchanged.
                    if (ampersands && !str.startsWith("&amp;", i))
                        buff.append("&amp;");
                    else
                        buff.append("&");
                }
            } else if (ch == '\n' || ch == '\r'){
                // A break is emitted only when a character other than CR or LF follows. "a\r\nb"
                // and "a\n\nb" therefore each give one <br/>, and trailing breaks give none.
                if (next != 0 && next != '\n' && next != '\r')
                buff.append("<br/>");
            } else {
                // Only in a SPACES or HILITE span: a space becomes a middle dot and a control
                // character becomes \x with two hex digits, e.g. tab (9) gives "\x09".
                if (mode != 0) {
                    if (ch == ' ')
                        buff.append("&middot;");
                    else {
                        buff.append("\\x");
                        if (ch < 0x10)
                            buff.append('0');
                        buff.append(Integer.toHexString(ch));
                    }
                } else
                    buff.append(ch);
            }
        }
        // Closes any span still open at the end of the text.
        switchMode(buff, mode, NORMAL);
        return buff.toString();
    }

    /**
     * Escapes only the four HTML special characters, with no highlighting and no <br/>; unlike
     * encode, null gives "".
     */
    public static String encodeLite(Object o){
        if (o == null)
            return "";
        String str = o.toString();
        StringBuffer buff = new StringBuffer();
        for(int i = 0; i < str.length(); i++){
            char ch = str.charAt(i);
            if (ch == '<')
                buff.append("&lt;");
            else if (ch == '>')
                buff.append("&gt;");
            else if (ch == '\"')
                buff.append("&quot;");
            else if (ch == '&')
                buff.append("&amp;");
            else
                buff.append(ch);
        }
        return buff.toString();
    }

    /**
     * Every segment except the last `compression` ones is cut to its first letter, e.g.
     * "java.util.List" with 1 gives "j.u.List". When compression is at least the segment count,
     * nothing is cut.
     */
    private static void doShorten(StringBuffer buff, String name, int compression) {
        String[] names = name.split("\\.");
        for (int i = 0; i < names.length; i++) {
            if (i > 0)
                buff.append('.');
            if (i < names.length - compression)
                names[i] = names[i].substring(0, 1);
            buff.append(names[i]);
        }
    }

    /**
     * Below 1 the text is returned as is. Otherwise the part from the first '(' on is kept
     * verbatim and the head is read as any number of "static " prefixes, then a return type and a
     * name. Both are shortened, e.g. "java.lang.String org.demo.Foo.run(int)" with 1 gives
     * "j.l.String o.d.F.run(int)".
     */
    public static String shorten(Object o, int compression) {
        String str = o.toString();
        if (compression < 1)
            return str;
        str = str.replaceAll("~default package~.", "");
        StringBuffer buff;
        String head, tail;
        int bracket = str.indexOf('(');
        if (bracket == -1) {
            head = str;
            tail = "";
        } else {
            head = str.substring(0, bracket);
            tail = str.substring(bracket);
        }
        buff = new StringBuffer();
        for (;;) {
            String retVal = null, name = null;
            int space = head.indexOf(' ');
            if (space == -1)
                doShorten(buff, head, compression);
            else {
                retVal = head.substring(0, space);
                name = head.substring(space + 1);
            }
            // The loop stops once the head has no space (a bare name was shortened) or after a
            // return type and name pair; only "static" prefixes go round again.
            if (space == -1) break;
            if (retVal.equals("static")) {
                buff.append("static ");
                head = name;
            } else {
                doShorten(buff, retVal, compression);
                buff.append(' ');
                doShorten(buff, name, compression);
                break;
            }
        }
        buff.append(tail);
        return buff.toString();
    }

    public String shorten(Object o){
        return shorten(o, getCompressOption());
    }

    /**
     * Builds "type name = value", with "?" for a missing name (e.g. "int ? = 5"), and renders it
     * like any other object.
     */
    public String encodeParamObject(String type, String name, Object value){
        return encodeObject(type+' '+((name == null) ? "?" : name)+" = "+value);
    }

    /**
     * A multi-line value becomes collapsible: the first line shows after a [+] link that calls the
     * page's show() with a fresh id, and the remaining lines sit in a hidden list with that id.
     * null goes to encode's highlighted "null" without a <code> wrapper.
     */
    private static String doEncodeObject(Object o){
        if (o == null)
            return encode(o);
        final String s = o.toString();
        final int idx = s.indexOf('\n');
        if (idx >= 0) {
            final String uid = "id"+(branchNum++);
            return "<code>[<a onclick=\"return show('"+uid+"', this)\" href=\"#\">+</a>]"+
                   encode(s.substring(0, idx))+"</code>"+
                   "<ul id=\""+uid+"\" style=\"display:none\" class=\"menu\"><code>"+encode(s.substring(idx+1))+"</code></ul>";
        }
        return "<code>"+encode(s)+"</code>";
    }

    /**
     * With report.isJatt23orAbove() the value gets the collapsible rendering; otherwise it gets
     * the shortened, tooltip form.
     */
    public String encodeObjectOrShort(Object o){
        if (report.isJatt23orAbove())
            return doEncodeObject(o);
        else
            return encodeShort(o);
    }

    /**
     * Same test as encodeObjectOrShort, but the fallback is full escaping with whitespace marks,
     * not shortening.
     */
    public String encodeObject(Object o){
         if (report.isJatt23orAbove())
            return doEncodeObject(o);
        else
            return encode(o);
    }

    /**
     * null gives a plain "null" here, not the highlighted word that encode produces.
     */
    public static String encodeShort(Object o, int compression){
        if (o == null) return "null";
        String str = o.toString();
        String shortened = shorten(str, compression);
        // When shortening changes nothing, plain escaping is enough; otherwise the full text is
        // shown as a tooltip over the short form, both escaped.
        if (str.equals(shortened)) return encodeLite(str);
        StringBuffer buff = new StringBuffer();
        buff.append("<acronym title=\"");
        buff.append(encodeLite(str));
        buff.append("\">");
        buff.append(encodeLite(shortened));
        buff.append("</acronym>");
        return buff.toString();
    }

    public String encodeShort(Object o){
        return encodeShort(o, getCompressOption());
    }

    /**
     * Returns the last path component, e.g. "src/a/B.java" gives "B.java".
     */
    public static String getFileName(Object o){
        String str = o.toString();
        File f = new File(str);
        return f.getName();
    }

    public ReportElement getElement(){
        return element;
    }

    public String getElementType(){
        return elementType;
    }

    public String getReportType(){
        return reportType;
    }

    public String[] getReportTypes(){
        return reportTypes;
    }

    public String getTemplatePackage(){
        return TEMPLATE_PACKAGE;
    }

    /**
     * PackageDesc is tested before PackageElementDesc, so a package is returned as itself. A
     * failure takes its scenario's package first, then the package of the first call that has a
     * specification method; anything else gives null.
     */
    public static PackageDesc getPackage(Object o){
        if (o instanceof PackageDesc){
            return (PackageDesc)o;
        }else if (o instanceof PackageElementDesc){
            return ((PackageElementDesc)o).getPackage();
        }else if (o instanceof SpecificationMethodDesc){
            return ((SpecificationMethodDesc)o).getSpecification().getPackage();
        }else if (o instanceof FailureDesc){
            FailureDesc failure = (FailureDesc)o;
            if (failure.getScenario() != null){
                return failure.getScenario().getPackage();
            }else if (failure.getSpecificationMethodCalls() != null){
                for(Iterator i = failure.getSpecificationMethodCalls().iterator(); i.hasNext();){
                    SpecificationMethodCall smc = (SpecificationMethodCall)i.next();
                    if (smc.getSpecificationMethod() != null)
                        return smc.getSpecificationMethod().getSpecification().getPackage();
                }
            }
        }
        return null;
    }

    /**
     * A failure is resolved only through its calls, never its scenario: the specification of the
     * first call that has a method is returned, otherwise null.
     */
    public static PackageElementDesc getClass(Object o){
        if (o instanceof PackageElementDesc){
            return (PackageElementDesc)o;
        }else if (o instanceof SpecificationMethodDesc){
            return ((SpecificationMethodDesc)o).getSpecification();
        }else if (o instanceof FailureDesc){
            FailureDesc failure = (FailureDesc)o;
            if (failure.getSpecificationMethodCalls() != null){
                for(Iterator i = failure.getSpecificationMethodCalls().iterator(); i.hasNext();){
                    SpecificationMethodCall smc = (SpecificationMethodCall)i.next();
                    if (smc.getSpecificationMethod() != null)
                        return smc.getSpecificationMethod().getSpecification();
                }
            }
        }
        return null;
    }

    /**
     * Builds the prefix that leads from the current page back to the report root. Overview pages
     * sit at the root and get "". A failure index under failures/ gets "../", and a single failure
     * under failures/<n>/ gets "../../". An element page for package "a.b" gets one "../" for
     * elements/, two for the segments and one more unless it is the package page itself, e.g. a
     * specification page gets "../../../../".
     */
    public String getRoot(){
        final StringBuffer root = new StringBuffer();
        if (reportType.equals(FAILURE) || reportType.equals(STRUCT_FAILURE)){
            root.append("../");
            if (element != null)
                root.append("../");
        }else if(!reportType.startsWith("overview")){
            String id = getPackage(element).getIdentifier();
            int tokn = new StringTokenizer(id, ".").countTokens();
            root.append("../");
            for (int i = 0; i < tokn; i++)
                root.append("../");
            if (!elementType.equals(PACK))
                root.append("../");
        }
        return root.toString();
    }

    /**
     * Gives each report or method identifier a small sequential number for use in paths, so the
     * same identifier maps to the same directory or file name until resetInternalMaps.
     */
    private static Map idToNumber = new HashMap();
    private static int curIdNumber = 0;

    /**
     * e.g. first "X" gets 0, a new "Y" gets 1, and "X" again gets 0.
     */
    private static synchronized int getIdNumber(String id){
        Integer num = (Integer)idToNumber.get(id);
        if (num == null){
            num = new Integer(curIdNumber++);
            idToNumber.put(id, num);
        }
        return num.intValue();
    }

    public static synchronized void resetInternalMaps(){
        idToNumber.clear();
        curIdNumber = 0;
        branchNum = 0; // Trivial -- reinitialize.
    }

    /**
     * Builds the path of a page relative to the report root. A failure page is failures/<number of
     * its report>/<failure id>.html. An element page is elements/ plus the package path with dots
     * as slashes, then the element id; a method uses its specification id plus "." plus the
     * method's number, e.g. "meth" for a method of S in p.q gives "elements/p/q/S.0/index.html".
     */
    private String getLinkFromRoot(String reportType, String elementType, Object element){
        if (reportType == null)
            reportType = "";
        StringBuffer link = new StringBuffer();
        if (reportType.equals(FAILURE) || reportType.equals(STRUCT_FAILURE)){
            if (element != null){
                FailureDesc failureDesc = (FailureDesc)element;
                TestContext report = failureDesc.getReport();
                link.append("failures/"+getIdNumber(report.getIdentifier())+"/"+failureDesc.getIdentifier()+".html");
            }else if (reportType.equals(FAILURE))
                link.append("failures/index.html");
            else
                link.append("failures/structural.html");
        }else{
            if(!reportType.startsWith("overview")){
                link.append("elements/");
                if (elementType.equals(PACK)){
                    String id = getPackage(element).getIdentifier();
                    link.append(id.replace('.', '/'));
                }else if (elementType.equals(SPEC) || elementType.equals(SCEN)){
                    String id = getPackage(element).getIdentifier();
                    link.append(id.replace('.', '/')+"/"+((PackageElementDesc)element).getIdentifier());
                }else if (elementType.equals(METH)){
                    SpecificationMethodDesc meth = (SpecificationMethodDesc)element;
                    String id = getPackage(meth).getIdentifier();
                    link.append(id.replace('.', '/')+"/"+meth.getSpecification().getIdentifier() + "." + getIdNumber(meth.getIdentifier()));
                }
                link.append("/");
            }

            // "_a_trans" and "_c_trans" are tested before "_trans" because both also end with
            // "_trans"; any type without a known suffix gets index.html.
            if (reportType.endsWith("_failures"))
                link.append("failures.html");
            else if (reportType.endsWith("_b"))
                link.append("branches.html");
            else if (reportType.endsWith("_m"))
                link.append("marks.html");
            else if (reportType.endsWith("_p"))
                link.append("predicates.html");
            else if (reportType.endsWith("_d"))
                link.append("disjuncts.html");
            else if (reportType.endsWith("_a_trans"))
            	link.append("all_trans.html");
            else if (reportType.endsWith("_c_trans"))
            	link.append("certain_trans.html");
            else if (reportType.endsWith("_trans"))
            	link.append("transitions.html");
            else
                link.append("index.html");
        }
        return link.toString();
    }

    /**
     * Joins the current page's root prefix with the target's path, so the link is relative to the
     * page being rendered.
     */
    public String getLink(String reportType, String elementType, Object element){
        return getRoot() + getLinkFromRoot(reportType, elementType, element);
    }

    public String getLink(String reportType){
        return getLink(reportType, "", null);
    }
    
    /**
     * True only for a package, scenario, specification or method with zero failures; any other
     * object, failures included, gives false.
     */
    public boolean isElementHasNoFailures(Object element){
    	if ((element instanceof PackageDesc && report.getFailures((PackageDesc)element).length == 0) ||
            (element instanceof ScenarioDesc && ((ScenarioDesc)element).getFailures().length == 0) ||
            (element instanceof SpecificationDesc &&
                 report.getSpecificationFailures((SpecificationDesc)element, null).length == 0) ||
            (element instanceof SpecificationMethodDesc && ((SpecificationMethodDesc)element).getFailures().length == 0))
    		return true;
    	return false;
    }

    /**
     * Goes through getSmartLink, so the link lands on "meth" or "meth_failures" depending on the
     * current tab.
     */
    public String getSmartOracleLink(TestSituation ts) {
    	return getSmartLink(METH, METH, ts.getSpecMethod());
    }
    
    /**
     * Keeps the reader on the same kind of tab when linking to another element. The suffix is
     * taken from the current type's last '_', and a single-failure page counts as "_failures".
     * "_failures" is dropped for a target without failures. "_trans" is dropped for overview or
     * package targets when there is exactly one summary context, or for a specification. Methods
     * keep only "_failures", and scenarios use "_c_trans" unless on failures, e.g. from "pack_b",
     * SPEC gives "spec_b" and SCEN gives "scen_c_trans".
     */
    public String getSmartLink(String reportType, String elementType, Object element){
    	String suff = null;
    	if (getReportType().equals(FAILURE))
    		suff = "_failures";
    	else {
            int i = getReportType().lastIndexOf('_');
            suff = (i == -1) ? "" : getReportType().substring(i);
    	}
    	if (suff.equals("_failures")) {
    		if (element!=null && isElementHasNoFailures(element))
    			suff = "";
    	} else if (suff.equals("_trans")) {
    		if (((reportType.equals(OVERVIEW) || reportType.equals(PACK)) && reportGeneratorOptions.getSummaryContext().getContexts().length == 1) ||
    				element instanceof SpecificationDesc)
    			suff = "";
    	}
    	if (reportType.equals(METH) && !suff.equals("_failures"))
    		suff = "";
    	if (reportType.equals(SCEN) && !suff.equals("_failures"))
    		suff = "_c_trans";
    	return getLink(reportType + suff, elementType, element);
    }

    public String getSmartLink(String reportType){
        return getSmartLink(reportType, "", null);
    }

    public String getLinkFromRoot(){
        return getLinkFromRoot(reportType, elementType, element);
    }

    /**
     * Prefix tests pick the family and, inside a family, any unlisted variant falls to its
     * coverage template; SCEN and any unknown type give null.
     */
    public String getTemplate(){
        if (reportType.startsWith("overview")){
            if (reportType.equals(OVERVIEW))
                return "overview";
            else if (reportType.equals(OVERVIEW_FAILURES))
                return "overview-failures";
            else if (reportType.equals(OVERVIEW_TRANS))
                return "overview-transitions";
            else
                return "overview-coverage";
        }else
        if (reportType.equals(FAILURE)){
            if (element != null)
                return "failure";
            else
                return "all-failures";
        }else
        if (reportType.equals(STRUCT_FAILURE)){
            if (element != null)
                return "failure";
            else
                return "struct-failures";
        }else
        if (reportType.startsWith("pack")){
            if (reportType.equals(PACK))
                return "pack-summary";
            else if (reportType.equals(PACK_FAILURES))
                return "pack-failures";
            else if (reportType.equals(PACK_TRANS))
                return "pack-transitions";
            else
                return "pack-coverage";
        }else
        if (reportType.startsWith("spec")){
            if (reportType.equals(SPEC))
                return "spec-summary";
            else if (reportType.equals(SPEC_FAILURES))
                return "spec-failures";
            else
                return "spec-coverage";
        }else
        if (reportType.equals(SCEN_A_TRANS) || reportType.equals(SCEN_C_TRANS))
                return "scen-transitions";
        else
        if (reportType.equals(SCEN_FAILURES))
                return "scen-failures";
        else
        if (reportType.equals(METH))
                return "meth-coverage";
        else
        if (reportType.equals(METH_FAILURES))
                return "meth-failures";
        return null;
    }

    /**
     * Follows the same branching as getTemplate; package titles use packageName, which stays
     * "Package/Namespace" until setPackageName is called.
     */
    public String getTitle(){
        if (reportType.startsWith("overview")){
            if (reportType.equals(OVERVIEW))
                return "Overview";
            else if (reportType.equals(OVERVIEW_FAILURES))
                return "Failures Overview";
            else if (reportType.equals(OVERVIEW_TRANS))
                return "States & Transitions Overview";
            else
                return "Coverage Overview";
        }else
        if (reportType.equals(FAILURE)){
            if (element != null)
                return "Failure";
            else
                return "Failures";
        }else
        if (reportType.equals(STRUCT_FAILURE)){
            if (element != null)
                return "Structural Failure";
            else
                return "Structural Failures";
        }else
        if (reportType.startsWith("pack")){
            if (reportType.equals(PACK))
                return packageName + " Summary";
            else if (reportType.equals(PACK_FAILURES))
                return packageName + " Failures";
            else if (reportType.equals(PACK_TRANS))
                return packageName + " States & Transitions";
            else
                return packageName + " Coverage";
        }else
        if (reportType.startsWith("spec")){
            if (reportType.equals(SPEC))
                return "Specification Summary";
            else if (reportType.equals(SPEC_FAILURES))
                return "Specification Failures";
            else
                return "Specification Coverage";
        }else
        if (reportType.equals(SCEN))
        	return "Scenario Summary";
        else
        if (reportType.equals(SCEN_A_TRANS))
                return "Scenario Transitions";
        else
        if (reportType.equals(SCEN_C_TRANS))
                return "Scenario Certain Transitions";
        else
        if (reportType.equals(SCEN_FAILURES))
                return "Scenario Failures";
        else
        if (reportType.equals(METH))
                return "Method Coverage";
        else
        if (reportType.equals(METH_FAILURES))
                return "Method Failures";
        return null;
    }

    /**
     * Builds the full dotted name: a method gets its return type in front unless it is "~undefined
     * return type~". The name is shortened with the heading compression level. Without an element
     * the title comes back as is, and an element of an unlisted kind goes to encodeShort as null,
     * giving "null".
     */
    public String getElementName(){
        if (element == null)
            return getTitle();
        String elementName = null;
        if (elementType.equals(PACK)){
            elementName = getPackage(element).getIdentifier();
        }else if (elementType.equals(SPEC) || elementType.equals(SCEN)){
            String id = getPackage(element).getIdentifier();
            elementName = id + "." + ((PackageElementDesc)element).getIdentifier();
        }else if (elementType.equals(METH)){
            SpecificationMethodDesc meth = (SpecificationMethodDesc)element;
            String id = getPackage(meth).getIdentifier();
            elementName = id + "." +meth.getSpecification().getIdentifier() + "." +meth.getIdentifier();
            if (!meth.getReturnType().equals("~undefined return type~")) {
                elementName = meth.getReturnType() + ' ' + elementName;
            }
        }else if (elementType.equals(FAILURE)){
            FailureDesc failure = (FailureDesc)element;
            elementName = failure.getIdentifier();
        }
        return encodeShort(elementName, getCompressHOption());
    }

    /**
     * Tests suffixes in the same order as getLinkFromRoot, so "_a_trans" and "_c_trans" get their
     * own tab names; only the exact types "failure" and "meth" get Info and Coverage, and
     * everything else is Summary.
     */
    public String getTabName(String reportType){
        if (reportType.endsWith("_failures")){
            return "Failures";
        }else if (reportType.endsWith("_b")){
            return "Branches";
        }else if (reportType.endsWith("_m")){
            return "Marks";
        }else if (reportType.endsWith("_p")){
            return "Predicates";
        }else if (reportType.endsWith("_d")){
            return "Disjuncts";
        }else if (reportType.endsWith("_a_trans")){
            return "All trans";
        }else if (reportType.endsWith("_c_trans")){
            return "Certain trans";
        }else if (reportType.endsWith("_trans")){
            return "States & trans";
        }else if (reportType.endsWith("_post_marks")){
            return "Post Marks";
        }else if (reportType.equals("failure")){
            return "Info";
        }else if (reportType.equals("meth")){
            return "Coverage";
        }else
            return "Summary";
    }

    /**
     * Counting helpers for templates: a null array or collection counts as 0.
     */
    public static int size(Object[] o){
        if (o == null)
            return 0;
        else
            return o.length;
    }

    public static int size(Collection c){
        if (c == null)
            return 0;
        else
            return c.size();
    }

    /**
     * Uses natural ordering, so every element must be Comparable; the array-taking overload below
     * sorts in place and returns the same array.
     */
    public static Object[] sort(Collection c){
        Object[] a = c.toArray();
        Arrays.sort(a);
        return a;
    }
 
    public static Object[] sort(Object[] a){
        Arrays.sort(a);
        return a;
    }
    
    /**
     * Sorts the given array in place, with failures without known bugs first.
     */
    public static FailureDesc[] sortByKnown(FailureDesc[] fd){
        Arrays.sort(fd, knownFailureComparator);
        return fd;
    }

    /**
     * null stays null; otherwise the list is a fixed-size view backed by the array.
     */
    public static List asList(Object[] o){
        if (o == null)
            return null;
        else
            return Arrays.asList(o);
    }

    /**
     * Membership is decided by equals.
     */
    public static boolean contains(Object[] array, Object e){
        return Arrays.asList(array).contains(e);
    }

    public static String getBranchCoverageName(){
        return "branch coverage";
    }

    public static String getMarkCoverageName(){
        return "mark coverage";
    }

    public static String getPredicateCoverageName(){
        return "predicate coverage";
    }

    public static String getDisjunctCoverageName(){
        return "disjunct coverage";
    }
    
    public void setCoverageOnly(boolean coverageOnly){
        this.coverageOnly = coverageOnly;
    }

    public boolean isCoverageOnly(){
        return coverageOnly;
    }

    /**
     * Prints to standard output; the "" + o form turns null into "null".
     */
    public static void debug(Object o){
        System.out.println(""+o);
    }

    ////////////////////////////
    /*XML To HTML Renderer: */
    ///////////////////////////
    
    private static Random xmlRandom = new Random();
    /**
     * Shared output buffer for the XML renderer, and also the lock xmlToHtml holds, which keeps
     * branchId and the buffer consistent for one call at a time.
     */
    private static StringBuilder xmlSB = new StringBuilder();
    /**
     * Random prefix picked per xmlToHtml call and joined with branchNum, so tree ids from separate
     * calls on one page do not clash.
     */
    private static String branchId;
    /**
     * Keyed by the XML text, with WeakReference values, so both the text and its parsed document
     * can be collected; a cleared reference just causes a new parse.
     */
    private static WeakHashMap xmlParseCache = new WeakHashMap();
    
    /**
     * Looks up or parses the document, retrying with prepareXml after a DocumentException, then
     * renders the root element into xmlSB inside a root list. Any exception, including an
     * unsupported tag from processObject, is printed and the value comes back as escaped text. The
     * finally block empties the buffer after the result string is taken, so the next call starts
     * empty even after a failure.
     */
    public static String xmlToHtml(String value){
    	synchronized (xmlSB) {
    		try {
	    		Document document = null;
	    		Reference docRef = (Reference)xmlParseCache.get(value);
	    		if (docRef != null)
	    			document = (Document)docRef.get();
	    		if (document == null) {
	    			try {
	    				document = parseXml(value);
					} catch (DocumentException e) {
						document = parseXml(prepareXml(value));
					}
					xmlParseCache.put(value, new WeakReference(document));
	    		}
	    		branchId = Integer.toString(Math.abs(xmlRandom.nextInt()));
	    		xmlSB.append("<ul class=\"xmltree_root\">");
	    		processObject(document.getRootElement(), null);
	    		xmlSB.append("</ul>");
	    		return xmlSB.toString();
    		} catch (Exception e) {
    			e.printStackTrace();
    			System.err.println("xmlToHtml() failed. Original value:");
    			System.err.println(value);
    			return encodeTextual(value);
    		} finally {
    			xmlSB.setLength(0);
    		}
    	}
    }

    // Parses the text without resolving external entities or DTDs
    private static Document parseXml(String text) throws DocumentException {
    	SAXReader reader = new SAXReader();
    	try {
    		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	} catch (SAXException e) {
    		// parser does not support these features
    	}
    	// If the features cannot be set, the reader still parses with its defaults.
    	return reader.read(new StringReader(text));
    }
    
    private static Pattern pattern2 = null;

	/**
	 * Escapes '&' only where it starts "&amp;" or a two-digit "&#x..;" reference, so they survive
	 * the parser as literal text, e.g. "&#x1F;" becomes "&amp;#x1F;"; if nothing changed the
	 * original string is returned.
	 */
	private static String prepareXml(String s){    
    	StringBuffer sb = new StringBuffer(s.length()*2);
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		if (c == '&') {
    			boolean amp = false;
    			if (s.startsWith("&amp;", i))
    				amp = true;
    			else {
	    			if (pattern2 == null)
    					pattern2 = Pattern.compile("&#x[0-9a-fA-F][0-9a-fA-F];");
    				// Only the next six characters are tested, exactly the length of "&#xHH;", so
    				// a reference with more hex digits, e.g. "&#x1F60;", is left unescaped.
    				Matcher m = pattern2.matcher(s.substring(i,Math.min(i+6,s.length())));
    				amp = m.matches();
    			}
	    		if (amp)
					sb.append("&amp;");
	    		else
	    			sb.append(c);
    			
    		} else {
    			sb.append(c);
    		}
    	}
    	// Only '&' can grow into "&amp;", so an unchanged length means nothing was escaped.
    	if (sb.length() == s.length())
    		return s;
    	return sb.toString();
    }
    
    /**
     * Renders one object element: its "text" attribute, or a "key => value" header for a
     * Map.Entry, prefixed by "label = " when a label came before it. Without children it is a
     * leaf; otherwise an image calls showBranch with the id branchId_n and a list of the children
     * follows.
     */
    private static void processObject(Element elem, String myLabel) {
    	String text = elem.attributeValue("text");
    	if ("entry".equals(text) && "Map.Entry".equals(elem.attributeValue("type")))
    		text = getMapEntryHeader(elem);		
    	
    	if (myLabel!=null)
    		text = myLabel+" = "+text;
    	// With spaces and ampersands off, spaces are not marked and a bare '&' is copied
    	// unchanged, but control characters and "&#xHH;" references are still shown highlighted.
    	text = encode(text, false, false);

    	Iterator i = elem.elementIterator();
    	boolean hasNext = i.hasNext();

    	if (!hasNext) {
    			xmlSB.append("<nobr class=\"xmltree_leaf\">"+text+"</nobr>");		
    			return;
    	}

    	String uid = branchId+"_"+(branchNum++);
    	xmlSB.append("<nobr><img src=\"../closed.gif\" id=\"I"+uid+"\" onClick=\"showBranch('"+uid+"')\"/>");		
    	xmlSB.append(text);		
    	xmlSB.append("</nobr>");		
    	xmlSB.append("<ul class=\"xmltree_branch\" id=\""+uid+"\">");  
    	
    	// A label applies only to the next object child and is then cleared; a label with no
    	// object after it is dropped. Any tag other than label or object throws, and xmlToHtml
    	// catches it.
    	String childLabel = null;
    	while (hasNext) {
        	Element child = (Element)i.next();
        	String childName = child.getName();
        	hasNext = i.hasNext();
        	
        	if ("label".equals(childName)) {
        		childLabel = child.attributeValue("text");    		
        		continue;
        	}
        	else if (!"object".equals(childName))
        		throw new IllegalArgumentException("Unsupported XML tag: "+childName);
        	
        	xmlSB.append("<li>");
        	processObject(child,childLabel);
        	childLabel = null;
    	}
    	xmlSB.append("</ul>");		    	
	}

    /**
     * A label "key" or "value" marks which following object's text to take, so for label key,
     * object "1", label value, object "a" the header is "1 => a". Any other label clears both
     * marks, and a later object under the same mark replaces the earlier one. If the key or value
     * is missing, the result is "entry".
     */
    private static String getMapEntryHeader(Element elem) {
    	String headKey = null, headVal = null;
    	boolean nextKey = false, nextValue = false;
    	Iterator i = elem.elementIterator();
    	while (i.hasNext()) {
    		Element child = (Element)i.next();
        	String childName = child.getName();
        	if ("label".equals(childName)) {
        		String label = child.attributeValue("text");
        		if ("key".equals(label)) {
        			nextKey = true;
        			nextValue = false;
        		}
        		else if ("value".equals(label)) {       			
        			nextKey = false;
        			nextValue = true;
        		} else
        			nextValue = nextKey = false;
        	}
        	else if ("object".equals(childName)) {
        		String text = child.attributeValue("text");
        		if (nextKey)
        			headKey = text;
        		if (nextValue)
        			headVal = text;
        	}       
    	}
    	if (headKey==null || headVal==null)
    		return "entry";
    	return headKey+" => "+headVal;    			
    }
}
