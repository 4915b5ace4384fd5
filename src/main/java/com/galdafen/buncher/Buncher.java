/*
 * Routes each distributed object down a tree of grouping operators and files it into a matching
 * group, building the group hierarchy as it goes. distributeObject starts a GroupingStepResult at
 * the root group and root operator. Each performGroupingStep lets the operator's visit method fill
 * in the next key, name and operator, then finds or creates the sub-group through the current
 * group's EmergedGrouping in emergingTable. Sub-groups are linked to their parents only when
 * endOfProcessing runs, which belongs after all objects are distributed because it also clears the
 * root group and operator.
 */
package com.galdafen.buncher;

import com.galdafen.buncher.emerged.CreateEmergedVisitor;
import com.galdafen.buncher.emerged.EmergedGrouping;
import com.galdafen.buncher.group.AbstractGroup;
import com.galdafen.buncher.model.CasePart;
import com.galdafen.buncher.model.Choice;
import com.galdafen.buncher.model.ConstGroupName;
import com.galdafen.buncher.model.GroupBy;
import com.galdafen.buncher.model.GroupName;
import com.galdafen.buncher.model.GroupingOperator;
import com.galdafen.buncher.model.IGroupNameVisitor;
import com.galdafen.buncher.model.IOperatorVisitor;
import com.galdafen.buncher.model.IfPart;
import com.galdafen.buncher.model.Leaf;
import com.galdafen.buncher.model.NamedGroupingLevel;
import com.galdafen.buncher.model.OperatorWithDefault;
import com.galdafen.buncher.model.Switch;
import com.galdafen.buncher.model.VarGroupName;
import com.galdafen.failure.commons.message.SilentEvaluator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConstructorUtils;

public class Buncher implements IOperatorVisitor, IGroupNameVisitor {

    public static final String endl = System.getProperty("line.separator");
    

	private Object subject = null;
	private AbstractGroup rootGroup = null;
	private GroupingOperator rootOperator = null;	
    private Class groupClazz = null;

	/**
	 * Holds one EmergedGrouping per group that has been stepped through, keyed by that group; it
	 * collects the sub-groups created under that group until endOfProcessing attaches them.
	 */
	private Hashtable emergingTable = null;
	
	private SilentEvaluator eval = null;
	
	public Buncher(GroupingOperator rootOperator, Class groupClazz) {
		super();
		this.rootOperator = rootOperator;
        this.groupClazz = groupClazz;
        
        eval = new SilentEvaluator();		
		emergingTable = new Hashtable();
		// The root is built through createNewGroup with a null parent, so it has the same runtime
		// class as every other group.
		rootGroup = createNewGroup(null, "<root group>");
        
        // Slot 1 of objValues stays fixed as the line separator, while slot 0 is replaced with
        // each subject in distributeObject.
        objValues[1] = endl;
	}
	
	/**
	 * Builds a group of the class given to the constructor by calling its (AbstractGroup, String)
	 * constructor reflectively; any failure, including a missing constructor, is rethrown
	 * unchecked carrying only the cause's message.
	 */
	private AbstractGroup createNewGroup(AbstractGroup parent, String groupName) {
        Class[] par_clazzes = {AbstractGroup.class, String.class};
        try {
            return (AbstractGroup) ConstructorUtils.invokeConstructor(groupClazz, new Object[] {parent, groupName}, par_clazzes);
        } catch (Throwable th) {
            throw new RuntimeException("failed to create a group: " + th.getMessage());
        }
	}
	
	/**
	 * Links each group's collected sub-groups in the order chosen by its EmergedGrouping, then
	 * drops the references to the root group and root operator and returns the root.
	 */
	public AbstractGroup endOfProcessing() {
		/* attaching all the emerged subgroups to their corresponding groups */
		Iterator iter = emergingTable.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			AbstractGroup parent = (AbstractGroup)entry.getKey();
			EmergedGrouping emerged = (EmergedGrouping)entry.getValue();
			emerged.attachSubGroups(parent);
		}
				
		/* destroying unnecessary objects */
		rootOperator = null;
		AbstractGroup r = rootGroup;
		rootGroup = null;
		return r;
	}
	
	public List getEvaluationMessages() {
		return eval.getStoredMessages().getSortedMessageList();
	}
	
	private GroupingStepResult stepResult = null;
	private CreateEmergedVisitor cev = new CreateEmergedVisitor();
	/**
	 * The subject itself is the object stored in the final group.
	 */
	public List distributeObject(Object subject) {
		return distributeObject(subject, subject);
	}
	
	/**
	 * The path through the operators is chosen by evaluating against subject, but substitute is
	 * what gets stored in the final group. The returned list always holds exactly one group.
	 */
	public List distributeObject(Object subject, Object substitute) {
		ArrayList res = new ArrayList();
		
		this.subject = subject;
		objValues[0] = subject;
		// A fresh step result per object, so each walk starts again at the root group and root
		// operator.
		stepResult = new GroupingStepResult(rootGroup, rootOperator);
		do {
			performGroupingStep();
		} while (stepResult.getNextLevelOperator() != null);
		res.add(stepResult.getCurrentGroup());
		stepResult.getCurrentGroup().addObject(substitute);
		return res;
	}
	
	private void performGroupingStep() {
		GroupingOperator operator = stepResult.getNextLevelOperator();
		// Clearing key, name and next operator first means a visit that sets no key, such as
		// visitLeaf, leaves UNDEFINED_GROUP_KEY and the current group unchanged.
		stepResult.resetNext();
		operator.accept(this);
		// This is an identity comparison against the unique sentinel; a Leaf step ends here
		// without touching emergingTable.
		if (stepResult.getNextGroupKey() == GroupingStepResult.UNDEFINED_GROUP_KEY)
			return;
			
		/* obtaining emerged sub-groups for the current group and operator */
		AbstractGroup currentGroup = stepResult.getCurrentGroup();
		EmergedGrouping emerged = null;
		// The first operator to reach a group decides the kind of EmergedGrouping for it; later
		// objects passing through that group reuse the same container, sized for that operator.
		if (!emergingTable.containsKey(currentGroup)) {
			emerged = cev.createEmerged(operator);
			emergingTable.put(currentGroup, emerged);
		} else {
			emerged = (EmergedGrouping)emergingTable.get(currentGroup);
		}

		/* Obtaining the corresponding sub-group if already exists */
		AbstractGroup nextGroup = null;
		if (emerged.containsGroup(stepResult.getNextGroupKey())) {
			nextGroup = emerged.getGroup(stepResult.getNextGroupKey());
			String nextGroupName = stepResult.getNextGroupName();
			// Names can differ for the same key when a VarGroupName depends on the subject; the
			// existing group and its name are kept, and the mismatch is only recorded as an
			// evaluation message.
			if (! nextGroup.getName().equals(nextGroupName)) {
				eval.getStoredMessages().storeMessage(operator.getLocation(), 
						"group name discrepancy: existing - '" + nextGroup.getName() + 
						"'; emerged - '" + nextGroupName);
			}
		} else {
			// The new group is registered under its key, so later objects with the same key land
			// in it.
			nextGroup = createNewGroup(stepResult.getCurrentGroup(), stepResult.getNextGroupName());
			emerged.addGroup(stepResult.getNextGroupKey(), nextGroup);
		}

		stepResult.setCurrentGroup(nextGroup);
	}

	
	/**
	 * Key and next operator come from the matched branch; the name is the branch's GroupName,
	 * resolved through visitConstGroupName or visitVarGroupName, or the branch's default name when
	 * none is set.
	 */
	private void fillStepResult(Object groupKey, NamedGroupingLevel ngl) {
		stepResult.setNextGroupKey(groupKey);
		GroupName g_name = ngl.getGroupName();
		if (g_name == null) {
			stepResult.setNextGroupName(ngl.getDefaultGroupName());
		} else {
			g_name.accept(this);
		}
		// Either path may yield null, and a null name would break the name comparison in
		// performGroupingStep, so the step fails here instead.
		if (stepResult.getNextGroupName() == null)
			throw new IllegalStateException("next group name became null");
		stepResult.setNextLevelOperator(ngl.getNextLevelOperator());
	}
	
	private void fillWithImplicitDefault() {
		stepResult.setNextGroupKey(GroupingStepResult.DEFAULT_GROUP_KEY);
		// With no default part the object stops here: the key is DEFAULT_GROUP_KEY and no further
		// operator follows.
		stepResult.setNextGroupName("~implicit default~");
		stepResult.setNextLevelOperator(null);
	}
	
	private void completeWithDefault(OperatorWithDefault operator) {
		if (operator.getDefaultPart() != null) {
			/* default part presents */
			fillStepResult(GroupingStepResult.DEFAULT_GROUP_KEY, operator.getDefaultPart());
		} else {
			fillWithImplicitDefault();
		}		
	}
	
	/**
	 * Parallel arrays passed to the evaluator: index 0 pairs with the current subject and index 1
	 * with the line separator.
	 */
	private final String[] objNames = {"", "endl"};
	private final Object[] objValues = new Object[2];
	public void visitChoice(Choice ch) {
		for (int i = 0; i < ch.sizeAlternatives(); ++i) {
			IfPart if_i = ch.getAlternative(i);
			boolean matches = eval.evaluateAsBoolean(if_i.getPredicate(), objNames, objValues);
			if (matches) {
				// The first matching alternative wins and its index is the key; a subject failing
				// alternative 0 but passing alternative 1 goes to key 1 even if alternative 2 also
				// matches.
				fillStepResult(new Integer(i), if_i);
				return;
			}
		}
	
		completeWithDefault(ch);
	}

	public void visitSwitch(Switch sw) {
		// The function is evaluated once and compared with each case value in order; the first
		// case holding an equal value wins, and its index becomes the key.
		Object func_value = eval.evaluate(sw.getFunction(), objNames, objValues);
		
		for (int i = 0; i < sw.sizeCases(); ++i) {
			CasePart case_i = sw.getCase(i);
			for (int j = 0; j < case_i.sizeValues(); ++j) {
				Object value_value = eval.evaluate(case_i.getValue(j), objNames, objValues);
				// areObjectsEqual lets a null function value match a null case value.
				if (areObjectsEqual(func_value, value_value)) {
					fillStepResult(new Integer(i), case_i);
					return;
				}
			}
		}
	
		completeWithDefault(sw);
	}

	public void visitGroupBy(GroupBy gb) {
		Object func_value = eval.evaluate(gb.getFunction(), objNames, objValues);
		// The function value itself is the key, so one sub-group emerges per distinct value,
		// matched through equals and hashCode in NameSortedEmergedGrouping's HashMap.
		stepResult.setNextGroupKey(func_value);
		stepResult.setNextLevelOperator(gb.getNextLevelOperator());
		GroupName g_name = gb.getGroupName();
		if (g_name == null) {
			stepResult.setNextGroupName(func_value + "");
		} else if (g_name instanceof ConstGroupName) {
			// A constant name is joined with the value, so name "Size" and value 5 give "Size :
			// 5"; without any name the value alone gives "5", or "null".
			stepResult.setNextGroupName(((ConstGroupName)g_name).getName() + " : " + func_value);
		} else {
			VarGroupName vg_name = (VarGroupName)g_name;
			String[] vg_name_objNames = {"", "endl", "funcValue"};
			// The variable name also sees the function value as funcValue, beside the subject and
			// the line separator.
			Object[] vg_name_objValues = {subject, endl, func_value};
			String str_g_name = "" + eval.evaluate(vg_name, vg_name_objNames, vg_name_objValues);
			stepResult.setNextGroupName(str_g_name);
		}
	}

	public void visitLeaf(Leaf l) {
		// No key is set, so performGroupingStep returns before looking up a sub-group and the
		// object stays in the current group.
		stepResult.setNextLevelOperator(null);
	}
	
	private boolean areObjectsEqual(Object l, Object r) {
		return (l != null) ? l.equals(r) : (r == null);
	}
	
	/* IGroupNameVisitor */

	public void visitConstGroupName(ConstGroupName const_group) {
		stepResult.setNextGroupName(const_group.getName());
	}

	public void visitVarGroupName(VarGroupName var_group) {
		stepResult.setNextGroupName(eval.evaluate(var_group, objNames, objValues) + "");
	}
	
}
