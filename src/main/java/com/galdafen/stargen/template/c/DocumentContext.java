/*
 * Gives each rendered page a context: a page kind, which is one of the string constants, and the
 * model object shown, from which it derives the template path, the output path relative to the
 * report root, the title and the relative prefix back to the root. Output paths contain small
 * numbers assigned on first request by static maps shared by all instances, so numbering depends
 * on the order in which links are first asked for during a run, and resetInternalMaps restarts it.
 * The static helpers for encoding, sizing, sorting and number formatting are for templates, and
 * several delegate to the DocumentContext of the parent package.
 */
package com.galdafen.stargen.template.c;

import com.galdafen.stargen.model.CoverageStructureDesc;
import com.galdafen.stargen.model.FailureDesc;
import com.galdafen.stargen.model.PackageDesc;
import com.galdafen.stargen.model.ScenarioDesc;
import com.galdafen.stargen.model.SpecificationDesc;
import com.galdafen.stargen.model.SpecificationMethodDesc;
import com.galdafen.stargen.model.failure.buncher.IFailureGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DocumentContext {
	/**
	 * Prefix for template names handed to the Velocity engine, not a file system path.
	 */
	public final static String TEMPLATE_PACKAGE = "com/galdafen/stargen/template/c/";

	/**
	 * Page kinds; several also serve directly as template or file base names.
	 */
	public final static String MENU = "menu";
	public final static String FAILURE_GROUP = "failure-group";
	public final static String FAILURE = "failure";
	public final static String SCENARIO = "scenario";
	public final static String FUNCTION = "function";
	public final static String FRAME_COVERAGE = "frame-coverage";
	public final static String SERIES_COVERAGE = "series-coverage";
	public final static String PARSEERROR = "parseerror";
	public final static String GLOBAL_COVERAGE_SUMMARY = "global-coverage-summary";
	public final static String GLOBAL_COVERAGE = "global-coverage";
	
	/**
	 * Returns null for an unknown kind; the casts throw ClassCastException if the element does not
	 * match its kind. A failure group with no parent is titled "grouped failures", and a non-null
	 * series coverage element means a partial page.
	 */
	public String getTitle() {
		if (elementType.equals(MENU)) {
			 return "report menu";
		}
		if (elementType.equals(FUNCTION)) {
			if (element == null) {
				return "specification functions coverage";
			} else if (element instanceof PackageDesc) {
				return "'" + ((PackageDesc)element).getIdentifier() + "' subsystem coverage";
			} else {
				return ((SpecificationMethodDesc) element).getShortName() + "() coverage";
			}
		}
		if (elementType.equals(FAILURE_GROUP)) {
				if (element == null) {
					return "all failures";
				} else {
					if(((IFailureGroup)element).getParent() == null){
						return "grouped failures";
					} else {
						return ((IFailureGroup)element).getName();
					}
				}
		}
		if (elementType.equals(FAILURE)) {
			// Needs a non-null element, as do method, global coverage and scenario pages with an
			// element.
			return ((FailureDesc) element).toString() + ": " + ((FailureDesc) element).getInfo();
		}
		if (elementType.equals(SCENARIO)) {
			return element == null ? "all scenarios" : "scenario " + ((ScenarioDesc) element).toString();
		}
		if (elementType.equals(GLOBAL_COVERAGE_SUMMARY)) {
				return "Global coverage summary";
		}
		if (elementType.equals(GLOBAL_COVERAGE)) {
			return ((CoverageStructureDesc)element).getCoverageStructure().getName() + " coverage";
		}
		if (elementType.equals(FRAME_COVERAGE)) {
			return "frame coverage";
		}
		if (elementType.equals(SERIES_COVERAGE)) {
			return element == null ? "series coverage" : "partial series coverage";
		}
		if (elementType.equals(PARSEERROR)) {
			return "wrong trace format";
		}
		return null;
	}
	
	public static String encode(Object o) {
		return com.galdafen.stargen.template.DocumentContext.encode(o);
	}

	public static String encodeTextual(Object o) {
		return com.galdafen.stargen.template.DocumentContext.encodeTextual(o);
	}
	
	public static String encodeLite(Object o) {
		return com.galdafen.stargen.template.DocumentContext.encodeLite(o);
	}

	/**
	 * Set only by the constructor; elementType must not be null because every method calls equals
	 * on it.
	 */
	private String elementType = null;
	private Object element = null;
	
	public Object getElement() {
		return element;
	}
	
	public String getElementType() {
		return elementType;
	}
	

	public DocumentContext(String elementType, Object element) {
		super();
		this.elementType = elementType;
		this.element = element;
	}
	
	public static String getTemplatePackage() {
		return TEMPLATE_PACKAGE;
	}
	
	/**
	 * Package and summary function pages share the all-functions template. Example: (SCENARIO,
	 * null) gives com/galdafen/stargen/template/c/all-scenarios.vm, and an unknown kind gives
	 * .../null.vm.
	 */
	public String getTemplate() {
		String t = null;
		if (elementType.equals(MENU)) {
			 t = MENU;
		} else if (elementType.equals(FUNCTION)) {
			if (element == null || element instanceof PackageDesc) {
				t = "all-functions";
			} else {
				t = FUNCTION;
			}
		} else if (elementType.equals(FAILURE_GROUP)) {
			t = "all-failures";
		} else if (elementType.equals(FAILURE)) {
			t = FAILURE;
		} else if (elementType.equals(SCENARIO)) {
				t = element == null ? "all-scenarios" : SCENARIO;
		} else if (elementType.equals(GLOBAL_COVERAGE_SUMMARY)) {
			t = GLOBAL_COVERAGE_SUMMARY;
		} else if (elementType.equals(GLOBAL_COVERAGE)) {
			t = GLOBAL_COVERAGE;
		} else if (elementType.equals(FRAME_COVERAGE)) {
			t = FRAME_COVERAGE;
		} else if (elementType.equals(SERIES_COVERAGE)) {
			t = SERIES_COVERAGE;
		} else if (elementType.equals(PARSEERROR)) {
			t = PARSEERROR;
		}
		return TEMPLATE_PACKAGE + t + ".vm";
	}

	public String getLink() {
		return getLink(elementType, element);
	}
	
	/**
	 * ids
	 */
	private static Map idToNumber = new HashMap();
	/**
	 * Next number to hand out; package and method identifiers share this one counter.
	 */
	private static int curIdNumber = 0;
	
	/**
	 * Returns the number first given to id, assigning the next counter value on first sight: ids
	 * "a", "b", "a" get 0, 1, 0.
	 */
	private synchronized static int getIdNumber(String id){
		Integer num = (Integer) idToNumber.get(id);
		if(num == null){
			num = new Integer(curIdNumber++);
			idToNumber.put(id, num);
		}
		return num.intValue();
	}
	
	/**
	 * Clears all four maps and counters so numbering restarts at 0.
	 */
	public synchronized static void resetInternalMaps(){
		idToNumber.clear();
		curIdNumber = 0;
		scenarioToNumber.clear();
		curScenarioNumber = 0;
		failureGroupToNumber.clear();
		curFailureGroupNumber = 0;
		contextToNumber.clear();
		curContextNumber = 0;
	}
	

	
	/**
	 * Example on a fresh run: package "net" gives functions/0.html, and its method "send" whose
	 * identifier is seen next gives functions/0/send.1.html.
	 */
	public String getLink(String elementType, Object element) {
		String t = null;
		if (elementType.equals(MENU)) {
			 t = MENU;
		} else if (elementType.equals(FUNCTION)) {
			if (element == null) {
				t = "functions";
			} else if (element instanceof PackageDesc) {
				PackageDesc pd = (PackageDesc)element;
				t = "functions/" + getIdNumber(pd.getIdentifier());
			} else {
				SpecificationMethodDesc smd = (SpecificationMethodDesc) element;
				t = "functions/" + getIdNumber(smd.getSpecification().getPackage().getIdentifier()) + "/" + smd.getShortName()
						+ "." + getIdNumber(smd.getIdentifier());
				
			}
		} else if (elementType.equals(FAILURE_GROUP)) {
			IFailureGroup failureGroup = (IFailureGroup)element;
				// Casting null is allowed, so the null check after the cast still selects
				// failures.html.
				t = (element == null) ? "failures" : "failures/failures_" + getFailureGroupId(failureGroup);
		} else if (elementType.equals(FAILURE)) {
			FailureDesc failure = (FailureDesc)element;
			 // File name from the failure's text plus a number for its report's identifier.
			 t = "failures/" + failure.toString() + "_" + getContextId(failure.getReport().getIdentifier());
		} else if (elementType.equals(SCENARIO)) {
			ScenarioDesc scen = (ScenarioDesc)element;
				t = (element == null) ? "scenarios" : "scenarios/scenario_" + getScenarioId(scen.toString());			
		} else if (elementType.equals(GLOBAL_COVERAGE_SUMMARY)) {
			// The summary uses global-coverage.html, while each structure goes under
			// global-coverage/.
			t = GLOBAL_COVERAGE;
		} else if (elementType.equals(GLOBAL_COVERAGE)) {
				t = "global-coverage/global-coverage_" + ((CoverageStructureDesc)element).getCoverageStructure().getName();			
		} else if (elementType.equals(FRAME_COVERAGE)) {
			t = FRAME_COVERAGE;
		} else if (elementType.equals(SERIES_COVERAGE)) {
			t = SERIES_COVERAGE;
		} else if (elementType.equals(PARSEERROR)) {
			// The parse-error page becomes the report's index.html at the root.
			t = "index";
		}
		// An unknown kind gives "null.html".
		return t + ".html";
	}

	/**
	 * This is the prefix back to the report root. Pages with a null element and series coverage
	 * pages sit at the root, method pages two levels down (functions/<n>/), and all others one
	 * level down.
	 */
	public String getRoot() {
		if (element == null || elementType.equals(SERIES_COVERAGE)) {
			return "";
		}
		if (element instanceof SpecificationMethodDesc) {
			return "../../";
		}
		return "../";
	}

	public static int size(Object[] o) {
		return com.galdafen.stargen.template.DocumentContext.size(o);
	}
	
	/**
	 * A null collection counts as empty.
	 */
	public static int size(Collection o) {
		if (o == null) return 0;
		return o.size();
	}
	
	public static boolean contains(Object[] array, Object e) {
		return com.galdafen.stargen.template.DocumentContext.contains(array, e);
	}

	/**
	 * Orders methods by short name using case-sensitive String comparison.
	 */
	static Comparator shortNameComparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			SpecificationMethodDesc s1 = (SpecificationMethodDesc)o1; 
			SpecificationMethodDesc s2 = (SpecificationMethodDesc)o2; 
			return s1.getShortName().compareTo(s2.getShortName());
		}
		
	};
	
	/**
	 * Sorts the array the specification returns in place rather than a copy.
	 */
	public SpecificationMethodDesc[] getSpecificationMethods(SpecificationDesc specDesc) {
		SpecificationMethodDesc[] res = specDesc.getSpecificationMethods();
		Arrays.sort(res, shortNameComparator);
		return res;
	}

	public static void debug(Object o) {
		com.galdafen.stargen.template.DocumentContext.debug(o);
	}

	/**
	 * Keyed by the group object itself, by report identifier and by scenario text; unlike
	 * getIdNumber, these lookups are not synchronized.
	 */
	private static Map failureGroupToNumber = new HashMap();
	private static int curFailureGroupNumber = 0;
	
	private static Map contextToNumber = new HashMap();
	private static int curContextNumber = 0;
	
	private static Map scenarioToNumber = new HashMap();
	private static int curScenarioNumber = 0;
	
	public static int getFailureGroupId(IFailureGroup failureGroup){
		Integer num = (Integer) failureGroupToNumber.get(failureGroup);
		if(num == null){
			num = new Integer(curFailureGroupNumber++);
			failureGroupToNumber.put(failureGroup, num);
		}
		return num.intValue();
	}
	
	public static int getContextId(String id){
		Integer num = (Integer) contextToNumber.get(id);
		if(num == null){
			num = new Integer(curContextNumber++);
			contextToNumber.put(id, num);
		}
		return num.intValue();
	}	
	
	public static int getScenarioId(String id){
		Integer num = (Integer) scenarioToNumber.get(id);
		if(num == null){
			num = new Integer(curScenarioNumber++);
			scenarioToNumber.put(id, num);
		}
		return num.intValue();
	}
	
	public static String percent(double m, int n) {
		// Truncates toward zero: m = 2, n = 3 gives 66; n = 0 with m > 0 gives Integer.MAX_VALUE,
		// and 0/0 gives 0.
		int p = (int)(100*m/n);
		return new Integer(p).toString();
	}

	public static String round(double n) {
		// Rounds to two decimals: 1.23456 becomes 1.23; Double.toString keeps a trailing ".0", so
		// 3 becomes "3.0".
		return new Double(((Math.round(100 * n))/100.)).toString();
	}

	public static boolean greater(double a, double b) {
		if (a > b) return true;
		return false;
	}

	/**
	 * Uses natural ordering, so all elements must be mutually Comparable.
	 */
	public static Object[] sort(Collection c) {
		Object[] a = c.toArray();
		Arrays.sort(a);
		return a;
	}

	public static Object[] sort(Object[] a) {
		// Sorts the caller's array in place and returns that same array.
		Arrays.sort(a);
		return a;
	}

	// Turns a positive number into letters: 1 -> a, 26 -> z, 27 -> aa; other numbers stay digits
	public static String romannum(String o) throws NumberFormatException{
		// Throws NumberFormatException for text that is not an integer.
		int n = Integer.parseInt(o);
		if (n <1)      
		{          
			// Zero and negative numbers are returned as plain digits.
			return Integer.toString(n);      
		} else {          
			String s = "";         
			do          
			{              
				// Decrementing first gives bijective base 26 with no zero digit; 28 becomes 27,
				// giving 'b' with n = 1, then 0, giving 'a', so the result is "ab".
				n--;     
				int v = n % 26;              
				// In base 36 the values 10 to 35 print as 'a' to 'z', so v picks the letter.
				char ch = Integer.toString( 10 + v, 36 ).charAt(0);
				s = ch + s;              
				n /= 26;          
				} while( n > 0 );          
			return s;      
		} 
	}
	
	public static String xmlToHtml(String value) {
		return com.galdafen.stargen.template.DocumentContext.xmlToHtml(value);
	}
}
