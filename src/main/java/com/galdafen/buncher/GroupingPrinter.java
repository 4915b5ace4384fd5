/*
 * Prints a group tree depth first to standard output: a header for each group, then its objects,
 * then its sub-groups, indented four spaces per depth level. Subclasses can change the output
 * target, the objects heading and how each object is rendered.
 */
package com.galdafen.buncher;

import com.galdafen.buncher.group.AbstractGroup;

import java.util.Iterator;

public class GroupingPrinter {

	/**
	 * Starts at -1 so the first printGroup call works at level 0 with no indent.
	 */
	protected int level = -1;
	protected String indent = "";
	
	protected void print(Object o) {
		System.out.println(o);
	}
	
	public void printGroup(AbstractGroup group) {
		++level;
		// The indent is rebuilt on entry but not restored after recursion, so a group's own lines
		// print before its sub-groups; level 2, for example, gives eight spaces.
		indent = "";
		for (int i = 0; i < level; ++i) {
			indent = indent + "    ";
		} 
		
		String g_name = group.getName();
		
		print(indent + "|");
        printLines(g_name, "'-:> group: > ", "    |       > ");
		
		/* attempting to print contained objects */
		Iterator obj_iter = group.getObjectsIterator();
		if (obj_iter.hasNext()) {
			print(indent + "    |-- " + getObjectsPrefix());
			int obj_count = 0;
			while (obj_iter.hasNext()) {
				printLines(getObjectString(obj_iter.next()), "    |  |-[" + obj_count + "]: > ", "    |  |      > ");
				++obj_count;
			}
		}
		
		/* printing sub-groups */

		for (int i = 0; i < group.sizeSubGroups(); ++i) {
			printGroup(group.getSubGroup(i));
		}
		
		--level;
	}
	
	protected String getObjectsPrefix() {
		return "objects: ";
	}
	
	protected String getObjectString(Object obj) {
		return "" + obj;
	}
	
	protected void printLines(String to_print, String first_prefix, String the_rest_prefix) {
	    // Multi-line text is split on the line separator; the first line gets first_prefix and
	    // each later line gets the_rest_prefix, keeping continuation lines aligned.
	    String[] to_print_lines = to_print.split(Buncher.endl);
	    print(indent + first_prefix + to_print_lines[0]);
	    for (int i = 1; i < to_print_lines.length; ++i) {
            print(indent + the_rest_prefix + to_print_lines[i]);
        }
	}
}
