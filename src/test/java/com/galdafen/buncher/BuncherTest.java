/*
 * Builds groups from schema files with Buncher and plain Item objects, and checks which subgroup
 * each object lands in, the order of the subgroups, and the messages stored when an expression
 * fails. Objects are distributed one at a time, each with an id made of its kind and position,
 * then endOfProcessing returns the root group, which tree flattens into one string to compare.
 */
package com.galdafen.buncher;

import com.galdafen.buncher.group.AbstractGroup;
import com.galdafen.buncher.group.GroupOnArrayList;
import com.galdafen.buncher.xml.GroupingSchemaParser;
import com.galdafen.failure.commons.location.ComputableWithLocation;
import com.galdafen.failure.commons.location.TextLocation;
import com.galdafen.failure.commons.message.SilentEvaluator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

public class BuncherTest extends TestCase
{
  /**
   * What the expressions of the schemas see: kind and name, and an error for anything else.
   */
  public static class Item
  {
    private final String kind;
    private final String name;

    public Item(String kind, String name)
    {
      this.kind = kind;
      this.name = name;
    }

    public String getKind()
    {
      return kind;
    }

    public String getName()
    {
      // A missing name makes the getter throw, so an expression reading name fails on the item
      // instead of seeing null.
      if (name == null)
        throw new IllegalStateException("no name");
      return name;
    }
  }

  /**
   * Kept so a test can read the evaluation messages after group has returned.
   */
  private Buncher buncher;

  private AbstractGroup group(String schema, Item[] items) throws Exception
  {
    GroupingSchemaParser parser = new GroupingSchemaParser();
    parser.init(getClass().getResource("/schemas/" + schema).getFile());
    buncher = new Buncher(parser.parse(), GroupOnArrayList.class);
    for (int i = 0; i < items.length; i++)
      buncher.distributeObject(items[i], items[i].getKind() + i);
    return buncher.endOfProcessing();
  }

  /**
   * Each subgroup as "name[objects]", depth first.
   */
  private static List tree(AbstractGroup group)
  {
    List result = new ArrayList();
    for (int i = 0; i < group.sizeSubGroups(); i++)
    {
      AbstractGroup sub = group.getSubGroup(i);
      List objects = new ArrayList();
      for (Iterator o = sub.getObjectsIterator(); o.hasNext();)
        objects.add(o.next());
      result.add(sub.getName() + objects);
      result.addAll(tree(sub));
    }
    return result;
  }

  public void testSwitchTakesTheFirstCaseWithAnEqualValueElseTheImplicitDefault() throws Exception
  {
    // The ids are b0, z1, c2 and a3: a and b share the first case, c has its own, and z matches no
    // case.
    AbstractGroup root = group("switch.xml", new Item[] {new Item("b", "x"), new Item("z", "x"), new Item("c", "x"), new Item("a", "x")});
    assertEquals("[a or b[b0, a3], \"c\"[c2], ~implicit default~[z1]]", tree(root).toString());
  }

  public void testChoiceTakesTheFirstTruePredicate() throws Exception
  {
    AbstractGroup root = group("choice.xml", new Item[] {new Item("b", "x"), new Item("a", "x")});
    // b0 is distributed first, yet the kind "a" group comes first because its predicate is listed
    // first.
    assertEquals("[kind == \"a\"[a1], kind b[b0]]", tree(root).toString());
  }

  public void testGroupByKeysAreSortedByNameWithTheUndefinedKeyLast() throws Exception
  {
    // The ids are a0, b1, a2 and c3; a0 has no name, so the name expression fails on it and it
    // lands under ~undefined~, after x and y, leaving one message from the expression at (2,13).
    AbstractGroup root = group("groupby.xml", new Item[] {new Item("a", null), new Item("b", "y"), new Item("a", "x"),
      new Item("c", "y")});
    assertEquals("[name x[], kind : a[a2], name y[], kind : b[b1], kind : c[c3], name ~undefined~[], kind : a[a0]]",
      tree(root).toString());
    List messages = buncher.getEvaluationMessages();
    assertEquals(1, messages.size());
    assertTrue((String) messages.get(0), ((String) messages.get(0)).startsWith("(2,13): "));
    assertTrue((String) messages.get(0), ((String) messages.get(0)).indexOf("no name") > 0);
  }

  public void testAnUnknownNameIsAnError() throws Exception
  {
    ComputableWithLocation c = new ComputableWithLocation();
    c.setText("kind == kinds");
    c.setLocation(new TextLocation(7, 5));
    SilentEvaluator eval = new SilentEvaluator();
    // kinds names nothing the expression can see, so evaluation gives false and stores one message
    // that starts with the expression's place and quotes the name.
    assertFalse(eval.evaluateAsBoolean(c, new String[] {""}, new Object[] {new Item("a", "x")}));
    List messages = eval.getStoredMessages().getSortedMessageList();
    assertEquals(1, messages.size());
    assertTrue((String) messages.get(0), ((String) messages.get(0)).startsWith("(7,5): "));
    assertTrue((String) messages.get(0), ((String) messages.get(0)).indexOf("\"kinds\"") > 0);
  }
}
