/*
 * Serializes a trace tree to indented XML through a StAX writer, acting as a visitor. visit(Trace)
 * opens the document, and each node's accept call dispatches back to the matching visit method,
 * which writes an element, then its attributes, then its child elements. The helper pairs
 * dumpStart/dumpEnd and dumpStartTag/dumpEndTag share the indent counter with writeNL, so each
 * opening step raises the depth by one and each closing step lowers it. A node's attributes must
 * be written before any child, text or CDATA, because the writer accepts attributes only directly
 * after a start tag. Write errors inside helpers are printed and swallowed, so output goes on
 * after a failure.
 */
package com.galdafen.trace.structure;

import com.ctc.wstx.stax.MinimalOutputFactory;
import com.galdafen.atp.dynattrs.Accessor;
import com.galdafen.atp.tree.Node;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class DumpBeautifiedVisitor implements Trace.Trace_Visitor {
	private MinimalOutputFactory factory;
	private XMLStreamWriter serializer;

	private String encoding;

	/**
	 * Depth of the current element; starting at -1 means the first writeNL(1) raises it to 0, so
	 * the root element sits flush left.
	 */
	private int indent = -1;

	public DumpBeautifiedVisitor(OutputStream output, String encoding)
			throws XMLStreamException {
		// The field is an instance field with no initializer, so it is null here and each visitor
		// builds its own factory.
		if (factory == null) {
			factory = MinimalOutputFactory.newMinimalInstance();
		}
		// Kept because visit passes it again to writeStartDocument, so the declared encoding
		// matches the one the writer encodes with.
		this.encoding = encoding;
		serializer = factory.createXMLStreamWriter(output, encoding);
	}

	/**
	 * The only method that lets XMLStreamException escape. It writes the declaration, a root trace
	 * element whose "trace" attribute holds the description, and one nested element per instance,
	 * then ends and flushes the document so buffered output reaches the stream.
	 */
	public void visit(Trace trace) throws XMLStreamException {
		serializer.writeStartDocument(encoding, "1.0");
		dumpStartTag("trace");
		dumpAttribute("trace", trace.getDescription());
		for (int i = 0; i < trace.sizeInstances(); i++) {
			trace.getInstances(i).accept(this);
		}
		// Puts the closing tag on its own line at the root's depth, since the instances raised
		// indent and then lowered it back to this level.
		writeNL(0);
		dumpEndTag("trace");
		serializer.writeEndDocument();
		serializer.flush();
	}

	public void visitInstance(Trace.Instance trace) {
		dumpStartTag("trace");
		for (int i = 0; i < trace.sizeThreadList(); i++) {
			trace.getThreadList(i).accept(this);
			// Balances the extra indent-- at the end of visitThread. With indent 1 before a
			// thread, dumpStart raises it to 2, dumpEnd lowers it to 1, visitThread's final step
			// takes it to 0, and this brings it back to 1 for the next thread.
			indent++;
		}
		writeNL(0);
		dumpEndTag("trace");
	}

	/**
	 * Reached only from the visit methods for abstract node kinds, which this visitor does not
	 * serialize; any such call throws.
	 */
	protected void defaultVisit(Node node) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Each child dispatches through accept to its own visit method, so the whole subtree below
	 * element is written in list order.
	 */
	protected void visitChildren(Trace.CompoundStructuralElement element) {
		for (Iterator i = element.getChildren().iterator(); i.hasNext();) {
			((Trace.StructuralElement) i.next()).accept(this);
		}
	}

	public void visitStructuralElement(Trace.StructuralElement node) {
		defaultVisit(node);
	}

	public void visitCompoundStructuralElement(
			Trace.CompoundStructuralElement node) {
		defaultVisit(node);
	}

	public void visitMessage(Trace.Message node) {
		defaultVisit(node);
	}

	public void visitThread(final Trace.Thread thread) {
		dumpStart(thread);
		dumpAttribute(thread, "id");
		Trace.TraceMode traceMode = thread.getTraceMode();
		// A key of 0 means no mode flag is set, and then all three mode attributes are omitted;
		// otherwise each one is written as "true" or "false" from its own flag.
		if (traceMode.key() != 0) {
			dumpAttribute("scenario", traceMode
					.check(Trace.TraceMode.SCENARIO) ? "true" : "false");
			dumpAttribute("model",
					traceMode.check(Trace.TraceMode.MODEL) ? "true" : "false");
			dumpAttribute("implementation", traceMode
					.check(Trace.TraceMode.IMPL) ? "true" : "false");
		}

		// propertyNames also includes keys from the Properties defaults, and each key becomes an
		// environment element with name and value attributes; dumpEndTag adds no newline, so the
		// element stays on one line.
		Properties environmentProperties = thread.getEnvironmentProperties();
		for (final Enumeration propertyNames = environmentProperties
				.propertyNames(); propertyNames.hasMoreElements();) {
			String propertyName = (String) propertyNames.nextElement();
			dumpStartTag("environment");
			dumpAttribute("name", propertyName);
			dumpAttribute("value", environmentProperties
					.getProperty(propertyName));
			dumpEndTag("environment");
		}

		// Only the map's values are written, in the map's iteration order; the keys do not appear
		// in the output.
		Map coverageStructureMap = thread.getCoverageStructureMap();
		for (Iterator coverageStructures = coverageStructureMap.values()
				.iterator(); coverageStructures.hasNext();) {
			Coverage.CoverageStructure coverageStruct = (Coverage.CoverageStructure) coverageStructures
					.next();
			dumpCoverageStructure(coverageStruct);
		}

		for (int i = 0; i < thread.sizeFailureList(); i++) {
			Trace.Failure failure = thread.getFailureList(i);
			failure.accept(this);
		}

		for (int i = 0; i < thread.sizeStructuralFailureList(); i++) {
			Trace.StructuralFailure failure = thread
					.getStructuralFailureList(i);
			failure.accept(this);
		}
		// Comes last because dumpEnd first visits the thread's structural children, so they follow
		// the environment, coverage and failure elements.
		dumpEnd(thread);

		// Second decrement for this thread, balanced by the indent++ that visitInstance runs after
		// each thread.
		indent--;
	}

	/**
	 * Writes a coverage_structure element holding a formulae list, where each formula has an id
	 * attribute and CDATA text. It then writes one coverage element per declaration, holding its
	 * element entries in the same id-plus-CDATA form. writeNL(0) before each closing tag that has
	 * children aligns that tag with its opener.
	 */
	private void dumpCoverageStructure(
			Coverage.CoverageStructure coverageStruct) {
		dumpStartTag("coverage_structure");
		dumpAttribute("name", coverageStruct.getName());
		dumpStartTag("formulae");
		for (Iterator formulae = coverageStruct.getFormulaList().iterator(); formulae
				.hasNext();) {
			Coverage.Formula formula = (Coverage.Formula) formulae.next();
			dumpStartTag("formula");
			dumpAttribute("id", "" + formula.getId());
			dumpCDATA(formula.getText());
			dumpEndTag("formula");
		}
		writeNL(0);
		dumpEndTag("formulae");

		Iterator covs = coverageStruct.getCoverageList().iterator();
		while (covs.hasNext()) {
			Coverage.CoverageDeclaration cov = (Coverage.CoverageDeclaration) covs
					.next();
			dumpStartTag("coverage");
			dumpAttribute("name", cov.getName());

			Iterator elems = cov.getElementList().iterator();
			while (elems.hasNext()) {
				Coverage.CoverageElement elem = (Coverage.CoverageElement) elems
						.next();
				dumpStartTag("element");
				dumpAttribute("id", "" + elem.getId());
				dumpCDATA(elem.getText());
				dumpEndTag("element");
			}
			writeNL(0);

			dumpEndTag("coverage");
		}
		writeNL(0);

		dumpEndTag("coverage_structure");
	}

	public void visitScenario(Trace.Scenario scenario) {
		dumpStart(scenario);
		dumpAttribute("package", scenario.getPackageName());
		dumpAttribute(scenario, "name");
		dumpAttribute(scenario, "id");
		dumpAttribute(scenario, "startTime");
		dumpAttribute(scenario, "endTime");
		dumpEnd(scenario);
	}

	public void visitState(Trace.State state) {
		dumpStart(state);
		dumpAttribute(state, "identifier");
		dumpAttribute(state, "type");
		// Kept last: a multi-line value becomes CDATA content, after which the writer no longer
		// accepts attributes for this element.
		dumpAttributeOrCDATA(state, "value");
		dumpEnd(state);
	}

	public void visitTransition(Trace.Transition transition) {
		dumpStart(transition);
		dumpAttribute(transition, "identifier");
		dumpAttribute(transition, "isJump");
		dumpAttribute(transition, "name");
		dumpAttribute(transition, "certain");
		dumpEnd(transition);
	}

	public void visitSerializationBlock(Trace.SerializationBlock serializationBlock) {
		dump(serializationBlock);
	}

	/**
	 * Writes no element of its own: each parameter, then the return value and the exception when
	 * present, become children of the caller's open element, each named by the value's
	 * getElementName.
	 */
	public void visitCallInfo(Trace.CallInfo call) {
		for (Iterator i = call.getParameterList().iterator(); i.hasNext();)
			visitValue((Trace.Value) i.next());
		if (call.getReturnValue() != null)
			visitValue(call.getReturnValue());
		if (call.getException() != null)
			visitValue(call.getException());

	}

	public void visitModelCall(Trace.ModelCall modelCall) {
		dumpStart(modelCall);
		dumpAttribute(modelCall.getCallInfo(), "packageName");
		dumpAttribute(modelCall.getCallInfo(), "signature");
		dumpAttribute(modelCall, "target");
		dumpAttribute(modelCall, "kind");
		dumpAttribute(modelCall, "refid");
		dumpAttribute(modelCall, "testAgentId");
		dumpAttribute(modelCall, "channelId");
		// Called after all attributes so the values become children; dumpEnd then adds the call's
		// structural children after them.
		visitCallInfo(modelCall.getCallInfo());
		dumpEnd(modelCall);
	}

	public void visitOracleCall(Trace.OracleCall oracleCall) {
		dumpStart(oracleCall);
		dumpAttribute(oracleCall, "refid");
		dumpAttribute(oracleCall, "signature");
		// Each covered item that is present becomes a child element holding its text; absent ones
		// are left out.
		if (oracleCall.getCoveredBranch() != null)
			dumpText("covered_branch", oracleCall.getCoveredBranch().getText());
		if (oracleCall.getCoveredMarkedPath() != null)
			dumpText("covered_marked_path", oracleCall.getCoveredMarkedPath()
					.getText());
		if (oracleCall.getCoveredPredicate() != null)
			dumpText("covered_predicate", oracleCall.getCoveredPredicate()
					.getText());
		if (oracleCall.getCoveredDisjunct() != null)
			dumpText("covered_disjunct", oracleCall.getCoveredDisjunct()
					.getText());
		dumpEnd(oracleCall);
	}

	public void visitPrecondition(Trace.Precondition precondition) {
		// Only the attributes that dumpStart writes, plus any children through dumpEnd.
		dump(precondition);
	}

	public void visitInvariant(Trace.Invariant invariant) {
		dumpStart(invariant);
		dumpAttribute(invariant, "signature");
		dumpEnd(invariant);
	}

	public void visitImplementationCall(final Trace.ImplementationCall implementationCall) {
		dumpStart(implementationCall);
		dumpAttribute(implementationCall.getCallInfo(), "packageName");
		dumpAttribute(implementationCall.getCallInfo(), "signature");
		dumpAttribute(implementationCall, "startTime");
		dumpAttribute(implementationCall, "endTime");
		visitCallInfo(implementationCall.getCallInfo());
		dumpEnd(implementationCall);
	}

	public void visitValue(Trace.Value value) {
		// The tag name comes from the value itself, so different values can carry different tags;
		// the value attribute, or CDATA when multi-line, goes last for the same reason as in
		// visitState.
		String tag = value.getElementName();
		dumpStartTag(tag);
		dumpAttribute(value, "line");
		dumpAttribute(value, "name");
		dumpAttribute(value, "type");
		dumpAttributeOrCDATA(value, "value");
		dumpEndTag(tag);
	}

	public void visitCoveredBranch(Trace.CoveredBranch coveredBranch) {
		// false leaves out the verdict attribute, so covered-item elements carry only start, end
		// and their own attributes.
		dumpStart(coveredBranch, false);
		dumpAttribute(coveredBranch, "name");
		dumpEnd(coveredBranch);
	}

	public void visitCoveredMark(Trace.CoveredMark coveredMark) {
		dumpStart(coveredMark, false);
		dumpAttribute(coveredMark, "name");
		dumpEnd(coveredMark);
	}

	public void visitCoveredFormula(Trace.CoveredFormula coveredFormula) {
		dumpStart(coveredFormula, false);
		dumpAttribute(coveredFormula, "id");
		dumpAttribute(coveredFormula, "value");
		dumpCDATA(coveredFormula.getText());
		dumpEnd(coveredFormula);
	}

	public void visitCoveredElement(Trace.CoveredElement coveredElement) {
		dumpStart(coveredElement, false);
		dumpAttribute(coveredElement, "coverageId");
		dumpAttribute(coveredElement, "elementId");

		dumpEnd(coveredElement);
	}

	/**
	 * Manages indent directly rather than through dumpStartTag: writeNL(1) opens info one level
	 * deeper, and the indent-- after its end element restores the depth. When properties exist,
	 * each becomes a property child and the content text is not written; otherwise the content
	 * becomes the element's text.
	 */
	public void visitInfoMessage(Trace.InfoMessage message) {
		try {
			writeNL(1);
			serializer.writeStartElement("info");
			serializer.writeAttribute("line", String.valueOf(message
					.getLine()));

			Properties props = message.getProperties();
			if (props != null) {
				// entrySet covers only the entries set directly, not the Properties defaults that
				// propertyNames in visitThread includes.
				for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
					Map.Entry pair = (Map.Entry) (it.next());
					writeNL(1);
					serializer.writeStartElement("property");
					dumpAttribute("name", (String) pair.getKey());
					dumpAttributeOrCDATA("value", (String) pair.getValue());
					serializer.writeEndElement();
					indent--;
				}
			} else
				serializer.writeCharacters(message.getContent());
			serializer.writeEndElement();
			indent--;
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	public void visitExceptionMessage(Trace.ExceptionMessage message) {
		try {
			// Indent trace from depth k: exception opens at k+1 and where at k+2. where is not
			// decremented, so writeNL(0) puts info at k+2 as well. backtrace and each property
			// open at k+3 and drop back to k+2. writeNL(-1) returns to k+1 for the closing tag,
			// and the final indent-- leaves k.
			writeNL(1);
			serializer.writeStartElement("exception");
			serializer.writeAttribute("internal", Boolean.toString(message
					.getInternal()));

			serializer.writeAttribute("line", String.valueOf(message
					.getLine()));
			// kind and failureKind are turned into text by concatenation, so a null value is
			// written as the text "null".
			serializer.writeAttribute("kind", "" + message.getKind());

			serializer.writeAttribute("failureKind", "" + message
					.getFailureKind());

			writeNL(1);
			serializer.writeStartElement("where");
			// An absent location still yields an empty where element.
			if (message.getWhere() != null)
				serializer.writeCharacters(message.getWhere());
			serializer.writeEndElement();
			writeNL(0);
			serializer.writeStartElement("info");
			serializer.writeCharacters(message.getInfo());
			serializer.writeEndElement();
			if (message.getBacktrace() != null) {
				writeNL(1);
				serializer.writeStartElement("backtrace");
				serializer.writeCData(message.getBacktrace());
				serializer.writeEndElement();
				indent--;
			}
			Properties props = message.getProperties();
			if (props != null)
				for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
					Map.Entry pair = (Map.Entry) (it.next());
					writeNL(1);
					serializer.writeStartElement("property");
					dumpAttribute("name", (String) pair.getKey());
					dumpAttributeOrCDATA("value", (String) pair.getValue());
					serializer.writeEndElement();
					indent--;
				}
			writeNL(-1);
			serializer.writeEndElement();
			indent--;
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	public void visitAbstractFailure(Trace.AbstractFailure failure) {
		defaultVisit(failure);
	}

	public void visitFailure(Trace.Failure failure) {
		try {
			writeNL(1);
			serializer.writeStartElement("failure");
			serializer.writeAttribute("line", "" + failure.getLine());
			Trace.CompoundStructuralElement el = failure.getElement();
			if (el != null)
				serializer.writeCharacters(el.getClass().getName() + "["
						+ el.getStartLine() + ", " + el.getEndLine() + "]");
			// The exception node dispatches itself back to this visitor, which writes it as a
			// child of failure.
			failure.getException().accept(this);
			writeNL(0);
			serializer.writeEndElement();
			indent--;
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike visitFailure, this method puts the element details into attributes, and appends the
	 * exception text, when present, as CDATA after all attributes.
	 */
	public void visitStructuralFailure(final Trace.StructuralFailure failure) {
		dumpStartTag("structural_failure");
		dumpAttribute(failure, "line");
		dumpAttribute(failure, "message");
		dumpAttribute(failure, "exception");
		Trace.CompoundStructuralElement el = failure.getElement();
		if (el != null) {
			dumpAttribute("element", el.getClass().getName());
			dumpAttribute("start", String.valueOf(el.getStartLine()));
			dumpAttribute("end", String.valueOf(el.getEndLine()));
		}
		String ex = failure.getException();
		if (ex != null)
			try {
				serializer.writeCData(ex);
			} catch (XMLStreamException e) {
				e.printStackTrace();
			}
		dumpEndTag("structural_failure");
	}

	private void dump(Trace.StructuralElement element) {
		dumpStart(element, true);
		dumpEnd(element);
	}

	private void dumpStart(Trace.StructuralElement element) {
		dumpStart(element, true);
	}

	/**
	 * Message nodes get a single line attribute. Every other element must be a
	 * CompoundStructuralElement, or the casts throw ClassCastException; it gets start and end
	 * lines, plus its verdict when withVerdict is true. The element is left open so callers can
	 * add attributes before dumpEnd closes it.
	 */
	private void dumpStart(Trace.StructuralElement element, boolean withVerdict) {
		try {
			writeNL(1);
			serializer.writeStartElement(element.getElementName());
			if (element instanceof Trace.Message)
				serializer.writeAttribute("line", String
						.valueOf(((Trace.Message) element).getLine()));
			else {
				serializer
						.writeAttribute("start", String
								.valueOf(((Trace.CompoundStructuralElement) element)
										.getStartLine()));
				serializer.writeAttribute("end", String
						.valueOf(((Trace.CompoundStructuralElement) element)
								.getEndLine()));
				if (withVerdict)
					serializer.writeAttribute("verdict",
							Boolean.toString(((Trace.CompoundStructuralElement) element)
									.getVerdict()));
			}
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	private void dumpEnd(Trace.StructuralElement element) {
		try {
			// Only compound elements have children; writeNL(0) then puts the closing tag on a new
			// line at the opener's depth, while other elements close on the same line.
			if (element instanceof Trace.CompoundStructuralElement) {
				visitChildren((Trace.CompoundStructuralElement) element);
				writeNL(0);
			}
			serializer.writeEndElement();
			// Matches the writeNL(1) in dumpStart, so each start/end pair leaves indent unchanged.
			indent--;
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	private void dumpStartTag(String tag) {
		try {
			writeNL(1);
			serializer.writeStartElement(tag);
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	private void dumpEndTag(String tag) {
		try {
			serializer.writeEndElement();
			indent--;
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing attribute becomes an empty string, which has no newline and is therefore written
	 * as an empty attribute, never as CDATA.
	 */
	private void dumpAttributeOrCDATA(Node node, String name) {
		Object value = Accessor.getAttribute(node, name);
		dumpAttributeOrCDATA(name, value != null ? value.toString() : "");
	}

	private void dumpAttributeOrCDATA(String name, String value) {
		if (value != null) {
			// A value with a line break goes into CDATA instead, and then its name is not written
			// at all; a null value writes nothing.
			if (value.indexOf('\n') < 0) {
				dumpAttribute(name, value);
			} else {
				dumpCDATA(value);
			}
		}
	}

	private void dumpAttribute(Node node, String name) {
		Object value = Accessor.getAttribute(node, name);
		dumpAttribute(name, value != null ? value.toString() : "");
	}

	private void dumpAttribute(String name, String value) {
		try {
			// A null value is written as an empty attribute, so the attribute is always present.
			serializer.writeAttribute(name, value != null ? value : "");
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a null tag, the text is written straight into the element that is currently open.
	 */
	private void dumpText(String tag, String text) {
		if (tag != null)
			dumpStartTag(tag);
		try {
			serializer.writeCharacters(text);
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
		if (tag != null)
			dumpEndTag(tag);
	}

	private void dumpCDATA(String text) {
		try {
			serializer.writeCData(text);
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a new line, applies increment to the depth, then writes two spaces per level: with
	 * indent 1 and increment 1, the line starts with four spaces. A zero or negative depth writes
	 * no spaces.
	 */
	private void writeNL(int increment) {
		try {
			serializer.writeCharacters("\n");
			indent += increment;
			for (int i = 0; i < indent; i++)
				serializer.writeCharacters("  ");
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Coverage nodes met among a thread's children are written the same way as those from the
	 * thread's coverage map.
	 */
	public void visitCoverageStructure(Trace.CoverageStructure coverageStructure) {
		dumpCoverageStructure(coverageStructure.getStructure());
	}
}
