/*
 * Holds the in-memory tree of a recorded test trace, with typed nodes, the coverage lookups done
 * on oracle calls, and the failure records that point back into the tree. The casts and filters in
 * the accessors expect Trace, Instance, Thread, Scenario, State, Transition, ModelCall and
 * OracleCall nested in that order, with implementation calls, values and messages as leaves. Each
 * StructuralElement takes a unique id from a static counter, and equality between nodes compares
 * only that id. Oracle calls record marks, branches and formula values, then match them against a
 * Coverage.CoverageStructure that the enclosing Thread registers under the oracle's qualified
 * signature. The enum-like classes cache one instance per key and restore that instance on
 * deserialization, and every node dispatches to Trace_Visitor through accept.
 */
package com.galdafen.trace.structure;

import com.galdafen.atp.tree.Node;
import com.galdafen.atp.tree.TreeClass;
import com.galdafen.atp.tree.Visitor;

import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.ehcache.Cache;

/**
 * Root of the tree; its children are the Instance objects, and it also carries a cache and
 * per-trace settings.
 */
public class Trace extends TreeClass 
{

  /**
   * Default Java serialization skips transient fields, so a deserialized Trace has a null cache
   * until setCache is called again.
   */
  private transient Cache cache = null;
  
  private String description = null;

  /**
   * Starts at 20; this class only stores and returns the value.
   */
  private int maxStructuralFailuresCount = 20;

  /**
   * Static, so one switch serves every trace in the JVM; State.setValue and Value.setValue read it
   * when each value is stored, so changing it later leaves values already stored as they are.
   */
  private static boolean stripXML = false;

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  private java.io.File file = null;

  public void setFile(java.io.File file) {
    this.file = file;
  }

  public java.io.File getFile() {
    return file;
  }
  
  /**
   * The same list object is returned by getInstances and getChildren, so anything added through
   * one view is visible in the other.
   */
  private List instances = new java.util.ArrayList();
    
  /**
   * Appends the instance and then links it back, so the instance's getTrace returns the trace that
   * holds it.
   */
  public void addInstance(Instance instance) 
  {
    instances.add(instance);
    
    instance.setTrace(this);
  }
  
  public int sizeInstances() {
    return instances.size();
  }
  
  public List getInstances() {
    return instances;
  }
  
  public Instance getInstances(int i) {
    return (Instance) instances.get(i);
  }
  
  /**
   * The tree view of the trace's children is the live instance list itself, not a copy.
   */
  public List getChildren() {
    return instances;
  }

  public void setCache(Cache cache) {
    this.cache = cache;
  }

  public Cache getCache() {
    return cache;
  }

  public void setMaxStrucuturalFailuresCount(int n) {
    maxStructuralFailuresCount = n;
  }

  public int getMaxStrucuturalFailuresCount() {
    return maxStructuralFailuresCount;
  } 

  public static boolean getStripXML() {
    return stripXML;
  }

  public static void setStripXML(boolean s) {
    stripXML = s;
  }

  
  /**
   * Base for every trace node: it owns the unique id used for equality, an optional map from
   * failure ids to elements, the element name, and the parent handling for scenario children.
   */
  public static abstract class StructuralElement extends NodeClass 
  {
    /**
     * Shared by all subclasses and never reset: the first node built gets Long.MIN_VALUE, the next
     * Long.MIN_VALUE + 1, and so on.
     */
    private static long curUniqId = Long.MIN_VALUE;
    
    /**
     * Created on first put; AbstractFailure.setElement stores entries here keyed by a failure's
     * uniqId, pointing at the element the failure refers to.
     */
    private Map /*Long, CompoundStructuralElement*/ idToElement;
    
    /**
     * The id is boxed as a Long key, so a second put with the same id replaces the earlier
     * element.
     */
    public void putIdToElement(long id, CompoundStructuralElement element) {
      if (idToElement == null)
        idToElement = new java.util.HashMap();

      idToElement.put(new Long(id), element);
    }

    /**
     * Returns null both when nothing was ever registered on this node and when the id has no
     * entry.
     */
    public CompoundStructuralElement getElementById(long id) {
      if (idToElement == null)
        return null;

      return (CompoundStructuralElement)idToElement.get(new Long(id));
    }
    
    /**
     * Any two StructuralElements are equal when their uniqIds match, whatever their subclass.
     * List.lastIndexOf in AbstractFailure and Failure depends on this to find a node among its
     * siblings. Objects that are not StructuralElements fall back to the inherited equals.
     */
    public boolean equals(Object o) {
      if (o instanceof StructuralElement)
        return ((StructuralElement)o).getUniqId() == getUniqId();
      else
        return super.equals(o);
    }

    private long uniqId;
    
    public long getUniqId() {
      return uniqId;
    }

    /**
     * Overrides the id taken from the counter; two nodes given the same id then compare equal.
     */
    public void setUniqId(long uniqId) {
      this.uniqId = uniqId;
    }

    private String elementName;

    public String getElementName() {
      return elementName;
    }
    
    /**
     * Set by the first successful setElementName and never cleared.
     */
    private boolean __isElementNameInited__ = false;
    
    /**
     * The name may be set only once and never to null. Most constructors in this file set it, so
     * calling this again on such an object throws IllegalArgumentException.
     */
    public void setElementName(String elementName) {
      if (__isElementNameInited__)
        throw new IllegalArgumentException("elementName");

      if (elementName == null)
        throw new IllegalArgumentException("elementName == null");

      __isElementNameInited__ = true;
      
      this.elementName = elementName;
    }

    /**
     * Holds a Scenario parent only. Being transient, it is dropped by default serialization, and
     * getParent then falls back to the inherited parent.
     */
    private transient Node transientParent;

    /**
     * A scenario parent kept in the transient slot takes priority over the inherited parent.
     */
    public Node getParent() {
      return transientParent != null ? transientParent : super.getParent();
    }
    
    // A scenario parent is kept only in a transient field and may be set once.
    public void setParent(Node parent) {
      // Both slots are checked, so a node that already has any parent cannot be attached to a
      // scenario. Parents that are not scenarios go to the inherited setter.
      if (parent instanceof Scenario) {
        if ( getParent() != null)
          throw new IllegalArgumentException(getParent().toString());
            
        if (transientParent != null)
          throw new IllegalArgumentException(transientParent.toString());
        
        transientParent = parent;
          
      } else {
        super.setParent(parent);
      }
    }
    
    /**
     * Thread here is Trace.Thread, not java.lang.Thread. The method climbs through getParent
     * recursively and casts each ancestor to StructuralElement. It returns the first Thread it
     * meets, or null when the root is reached without finding one.
     */
    public Thread getTraceThread() {
      Thread traceThread;
      
      if (this instanceof Thread)
        traceThread = (Thread)this;
      else
        if (getParent() == null)
          traceThread = null;
        else
          traceThread = ((StructuralElement)getParent()).getTraceThread();
      
      return traceThread;
    }
    
    /**
     * Each construction takes the next counter value, so ids rise in creation order.
     */
    public StructuralElement() {
      uniqId = curUniqId++;
    }
  
    /**
     * Reports Trace.class for every structural node.
     */
    public Class keyClass()
    {
      return Trace.class;
    } 

  
  } /* public static abstract class StructuralElement  */
  
  
  /**
   * Adds a child list, a source line range and a pass/fail verdict on top of StructuralElement.
   */
  public static abstract class CompoundStructuralElement extends StructuralElement 
  {
    
    /**
     * 0 means no start line has been recorded yet.
     */
    private int startLine;
    
    public int getStartLine() {
      return startLine;
    }

    /**
     * The first non-zero value wins. setStartLine(10) followed by setStartLine(20) keeps 10.
     * Passing 0 leaves the field open for a later call.
     */
    public void setStartLine(int startLine) {
      if (this.startLine != 0)
        return ;
      
      this.startLine = startLine;
    }

    private int endLine;
    
    public int getEndLine() {
      return endLine;
    }

    public void setEndLine(int endLine) {
      this.endLine = endLine;
    }

    private java.util.List children;
    
    /**
     * Creates an empty ArrayList on first access, so callers never get null.
     */
    public java.util.List getChildren() {
      if (children == null)
        setChildren( new ArrayList() );
        
      return children;
    }

    /**
     * Stores the given list by reference and rejects null.
     */
    public void setChildren(java.util.List children) {
      if (children == null)
        throw new IllegalArgumentException("children == null");
      
      this.children = children;
    }
    
    public final StructuralElement getChildren(int i) {
      return (StructuralElement) getChildren().get(i);
    }
    
    public final int sizeChildren() {
      return getChildren().size();
    }

    /**
     * The constructor sets it to true; only a false value spreads to ancestors.
     */
    private boolean verdict;
    
    public boolean getVerdict() {
      return verdict;
    }

    /**
     * A false verdict is pushed up through every ancestor, which is cast to
     * CompoundStructuralElement, before this node's own field is set. For example, failing a
     * ModelCall under a Transition, State and Scenario turns all four false. Setting true changes
     * only this node and does not restore the ancestors.
     */
    public void setVerdict(boolean verdict) {
      if (!verdict) {
        CompoundStructuralElement parent = (CompoundStructuralElement)getParent();
        
        if (parent != null)
          parent.setVerdict(verdict);
      }

      this.verdict = verdict;
    }
    
    public final boolean isVerdict() {
      return getVerdict();
    }
    
    
    /**
     * A new node has no parent yet, so the initial true verdict touches nothing else.
     */
    public CompoundStructuralElement() {
      setVerdict( true );
    }
        
  } /* CompoundStructuralElement */
  

  /**
   * One run inside a trace; its children list is the list of Thread nodes.
   */
  public static class Instance extends CompoundStructuralElement 
  {
  
    
    /**
     * Set by Trace.addInstance; setTrace rejects null.
     */
    private Trace trace;
    
    public Trace getTrace() {
      return trace;
    }

    public void setTrace(Trace trace) {
      if (trace == null)
        throw new IllegalArgumentException("trace == null");
      
      this.trace = trace;
    }
    
    private int versionMajor;
    
    public int getVersionMajor() {
      return versionMajor;
    }

    public void setVersionMajor(int versionMajor) {
      this.versionMajor = versionMajor;
    }

    private int versionMinor;
    
    public int getVersionMinor() {
      return versionMinor;
    }

    public void setVersionMinor(int versionMinor) {
      this.versionMinor = versionMinor;
    }


    /**
     * Returns the children list itself, so the thread list and getChildren share one object.
     */
    public java.util.List getThreadList() {
      java.util.List threadList = (java.util.List)getChildren();
        
      return threadList;
    }

    /**
     * Replaces the whole children list, which is the same list that getChildren returns.
     */
    public void setThreadList(java.util.List threadList) {
      if (threadList == null)
        throw new IllegalArgumentException("threadList == null");
      
      setChildren(threadList);
    }
    
    public final Thread getThreadList(int i) {
      return (Thread) getThreadList().get(i);
    }
    
    public final int sizeThreadList() {
      return getThreadList().size();
    }

    
    /**
     * Each node class in this file has its own KEY constant, and key() returns it to identify the
     * node type.
     */
    public static final int KEY = 2;
    
    public int key() 
    {
      return KEY;
    }
    
    /**
     * The visitor is cast to Trace_Visitor, so a visitor that does not implement it causes a
     * ClassCastException.
     */
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitInstance((Instance)this);
    }
    
  
  } /* Instance  */
  

  /**
   * Enum-like trace mode whose keys are single bits, so modes combine by OR into keys 0 to 7.
   */
  public static final class TraceMode extends EnumClass 
  {
  
    
    public static final TraceMode SCENARIO = new TraceMode(TraceMode.Key.SCENARIO); 
    
    public static final TraceMode MODEL = new TraceMode(TraceMode.Key.MODEL); 
    
    public static final TraceMode IMPL = new TraceMode(TraceMode.Key.IMPL); 
    
    
    /**
     * Seeded with the three single-bit constants; get adds combined keys as they are first
     * requested.
     */
    private static java.util.Map keyConstantMap = new java.util.HashMap();
    
    static 
    {
    
      
      keyConstantMap.put(new Integer(TraceMode.Key.SCENARIO), SCENARIO);

    
      keyConstantMap.put(new Integer(TraceMode.Key.MODEL), MODEL);

    
      keyConstantMap.put(new Integer(TraceMode.Key.IMPL), IMPL);

    
    }
    
    
    /**
     * Each key is a distinct bit, so a thread's mode can hold several of them at once.
     */
    public static interface Key
    {
      
      
      int SCENARIO = 1;
      
      int MODEL = 2;
      
      int IMPL = 4;
      
      
    } 
    
    
    /**
     * 0 is accepted as the mode with no bits set.
     */
    public static int min() 
    {
      return 0;
    }
    
    public static int max() 
    {
      // 7, the key with all three bits set.
      return Key.SCENARIO | Key.MODEL | Key.IMPL;
    }
    
    /**
     * Accepts keys 0 to 7. A key without a cached constant, such as 3 (SCENARIO | MODEL), is
     * created on first use and stored, so later get(3) calls return the same object. get(8)
     * throws.
     */
    public static TraceMode get(int key) {
      				if (key < TraceMode.min() || TraceMode.max() < key)
                  throw new IllegalArgumentException("TraceMode.get(" + key + ")");
      TraceMode constant;
      
      Integer keyObject = new Integer(key);
      
      if (null == (constant = (TraceMode)keyConstantMap.get(keyObject)))
      {
        constant = new TraceMode(key);
        
        keyConstantMap.put(keyObject, constant);
      }
      
      return constant;
    }
    
    private TraceMode(int key) 
    {
      super(key);
    }
    
    /**
     * Replaces a deserialized copy with the cached instance for its key, so modes can be compared
     * by identity after streaming.
     */
    private Object readResolve() 
    {
  	  return TraceMode.get(key());
    }
  	
    
  } /* public static final class TraceMode  */
  

  /**
   * A trace thread whose children include scenarios; it also keeps the thread's environment,
   * coverage structures, failures and model-call map.
   */
  public static class Thread extends CompoundStructuralElement 
  {
  
    
    private String id;
    
    public String getId() {
      return id;
    }

    public void setId(String id) {
      if (id == null)
        throw new IllegalArgumentException("id == null");
      
      this.id = id;
    }
    
    private Properties environmentProperties;
    
    public Properties getEnvironmentProperties() {
      return environmentProperties;
    }

    public void setEnvironmentProperties(Properties environmentProperties) {
      if (environmentProperties == null)
        throw new IllegalArgumentException("environmentProperties == null");
      
      this.environmentProperties = environmentProperties;
    }

    /**
     * The constructor leaves this null, so setTraceMode must run before checkTraceMode is used.
     */
    private TraceMode traceMode;
    
    public TraceMode getTraceMode() {
      return traceMode;
    }

    public void setTraceMode(TraceMode traceMode) {
      if (traceMode == null)
        throw new IllegalArgumentException("traceMode == null");
      
      this.traceMode = traceMode;
    }
    
    /**
     * True only when every bit of mask is set in the mode. With mode key 3 (SCENARIO | MODEL),
     * mask 2 gives 3 & 2 = 2, so true; mask 6 gives 3 & 6 = 2, which is not 6, so false.
     */
    public boolean checkTraceMode(int mask) {
      return (getTraceMode().key() & mask) == mask;
    }
    
    public boolean checkTraceMode(TraceMode value) {
      return checkTraceMode(value.key());
    }
    

    /**
     * Maps an oracle's qualified signature to its coverage structure. OracleCall reads and writes
     * it, so all oracles in this thread with the same qualified signature share one entry.
     */
    private Map /*<String, Coverage.CoverageStructure>*/ coverageStructureMap;
    
    public Map getCoverageStructureMap() {
      return coverageStructureMap;
    }

    public void setCoverageStructureMap(Map coverageStructureMap) {
      if (coverageStructureMap == null)
        throw new IllegalArgumentException("coverageStructureMap == null");
      
      this.coverageStructureMap = coverageStructureMap;
    }
    
    /**
     * Starts as an empty list in the constructor; setFailureList rejects null.
     */
    private List /*<Failure>*/ failureList;
    
    public List getFailureList() {
      return failureList;
    }

    public void setFailureList(List failureList) {
      if (failureList == null)
        throw new IllegalArgumentException("failureList == null");
      
      this.failureList = failureList;
    }
    
    public final Failure getFailureList(int i) {
      return (Failure) getFailureList().get(i);
    }
    
    public final int sizeFailureList() {
      return getFailureList().size();
    }
    

    /**
     * Starts as an empty list in the constructor and holds StructuralFailure entries.
     */
    private List /*<StructuralFailure>*/ structuralFailureList;
    
    public List getStructuralFailureList() {
      return structuralFailureList;
    }

    public void setStructuralFailureList(List structuralFailureList) {
      if (structuralFailureList == null)
        throw new IllegalArgumentException("structuralFailureList == null");
      
      this.structuralFailureList = structuralFailureList;
    }
    
    public final StructuralFailure getStructuralFailureList(int i) {
      return (StructuralFailure) getStructuralFailureList().get(i);
    }
    
    public final int sizeStructuralFailureList() {
      return getStructuralFailureList().size();
    }
    

    /**
     * Filters the children into a new list on every call. getScenarioList(i) and sizeScenarioList
     * rebuild it each time, so a loop that indexes through it scans all children at every step,
     * and edits to the returned list do not reach the children.
     */
    public List getScenarioList() {
      List scenarioList = new ArrayList();
        
      for (int i = 0; i < sizeChildren(); ++i) {
        StructuralElement child = getChildren(i);
        
        if (child instanceof Scenario)
          scenarioList.add(child);
      }
      
      return scenarioList;
    }
    
    public final Scenario getScenarioList(int i) {
      return (Scenario) getScenarioList().get(i);
    }
    
    public final int sizeScenarioList() {
      return getScenarioList().size();
    }
    
    /**
     * Created empty on first access by the getter.
     */
    private Map modelCallMap;
    
    public Map getModelCallMap() {
      if (modelCallMap == null)
        modelCallMap = new HashMap();
      
      return modelCallMap;
    }

    public void setModelCallMap(Map modelCallMap) {
      if (modelCallMap == null)
        throw new IllegalArgumentException("modelCallMap == null");
      
      this.modelCallMap = modelCallMap;
    }

    /**
     * Fills every collection field, so their getters return non-null right after construction; the
     * id must not be null.
     */
    public Thread(String id) 
    {
      setId(id);

      setEnvironmentProperties( new Properties() );

      setCoverageStructureMap( new java.util.HashMap() );

      setFailureList( new java.util.ArrayList() );

      setStructuralFailureList( new java.util.ArrayList() );
      
      setElementName("thread");
    }
    
    public static final int KEY = 4;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitThread((Thread)this);
    }
    
  
  } /* Thread  */
  

  /**
   * A test scenario whose children are managed by a ScenarioChildrenList that provides the state
   * list.
   */
  public static class Scenario extends CompoundStructuralElement 
  {
  
    
    private String packageName;
    
    public String getPackageName() {
      return packageName;
    }

    public void setPackageName(String packageName) {
      if (packageName == null)
        throw new IllegalArgumentException("packageName == null");
      
      this.packageName = packageName;
    }
    
    private String name;
    
    public String getName() {
      return name;
    }

    public void setName(String name) {
      if (name == null)
        throw new IllegalArgumentException("name == null");
      
      this.name = name;
    }
    
    private String id;
    
    public String getId() {
      return id;
    }

    public void setId(String id) {
      if (id == null)
        throw new IllegalArgumentException("id == null");
      
      this.id = id;
    }
    
    private java.util.Date startTime;
    
    public java.util.Date getStartTime() {
      return startTime;
    }

    public void setStartTime(java.util.Date startTime) {
      if (startTime == null)
        throw new IllegalArgumentException("startTime == null");
      
      this.startTime = startTime;
    }
    
    private java.util.Date endTime;
    
    public java.util.Date getEndTime() {
      return endTime;
    }

    public void setEndTime(java.util.Date endTime) {
      if (endTime == null)
        throw new IllegalArgumentException("endTime == null");
      
      this.endTime = endTime;
    }
    
    /**
     * Relies on the children still being the ScenarioChildrenList installed by the constructor;
     * after setChildren with another list type this cast throws.
     */
    public java.util.List getStateList() {
      java.util.List stateList = ((ScenarioChildrenList)getChildren()).getStateList();
        
      return stateList;
    }
    
    public final State getStateList(int i) {
      return (State) getStateList().get(i);
    }
    
    public final int sizeStateList() {
      return getStateList().size();
    }
    

    /**
     * Created empty on first access.
     */
    private java.util.Map coveredElements;
    
    public java.util.Map getCoveredElements() {
      if (coveredElements == null)
        coveredElements = new java.util.HashMap();
      
      return coveredElements;
    }

    public void setCoveredElements(java.util.Map coveredElements) {
      if (coveredElements == null)
        throw new IllegalArgumentException("coveredElements == null");
      
      this.coveredElements = coveredElements;
    }

    /**
     * The name setters run first and reject nulls, then the scenario-aware child list replaces the
     * default one.
     */
    public Scenario(String packageName, String name, String id) 
    {
      setPackageName(packageName);

      setName(name);

      setId(id);

      setElementName("scenario");
      
      setChildren( new ScenarioChildrenList(this) );
    }
    
    public static final int KEY = 5;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitScenario((Scenario)this);
    }
    
  
  } /* Scenario  */
  

  /**
   * A model state inside a scenario; its value string may carry an embedded XML part, which is
   * split off lazily.
   */
  public static class State extends CompoundStructuralElement 
  {
  
    
    private String identifier;
    
    public String getIdentifier() {
      return identifier;
    }

    public void setIdentifier(String identifier) {
      if (identifier == null)
        throw new IllegalArgumentException("identifier == null");
      
      this.identifier = identifier;
    }
    
    private String type;
    
    public String getType() {
      return type;
    }

    public void setType(String type) {
      if (type == null)
        throw new IllegalArgumentException("type == null");
      
      this.type = type;
    }
    
    /**
     * Filled from value by getValue when value starts with "<value>"; otherwise it stays null
     * unless set directly.
     */
    private String xmlValue;
    
    /**
     * Calls getValue for its side effect of splitting value. The result is still null when value
     * does not start with "<value>".
     */
    public String getXmlValue() {
      if (xmlValue == null)
        getValue();

      return xmlValue;
    }

    public void setXmlValue(String xmlValue) {
      if (xmlValue == null)
        throw new IllegalArgumentException("xmlValue == null");
      
      this.xmlValue = xmlValue;
    }

    private String pureValue;
    
    /**
     * Decoded from getValue() once and then cached. It is cleared when getValue splits a value and
     * replaced by setPureValue.
     */
    public String getPureValue() {
      if (pureValue == null)
        pureValue = Utils.decodeXML(getValue(), true);

      return pureValue;
    }

    public void setPureValue(String pureValue) {
      this.pureValue = pureValue;
    }
    
    private String value;
    
    /**
     * The split happens only while xmlValue is still null. vals[0] becomes the plain value and
     * vals[1] the XML part, and pureValue is cleared so the next getPureValue decodes the new
     * plain value. Once xmlValue is set, later calls return value unchanged.
     */
    public String getValue() {
      if (xmlValue == null && value != null && value.startsWith("<value>")) {
        String[] vals = Utils.splitXmlValue(value);

        value = vals[0];
        xmlValue = vals[1];
        pureValue = null;
      }

      return value;
    }

    /**
     * Rejects null and strips XML first when the global flag is on. It does not reset xmlValue or
     * pureValue, so a new value is split only if no XML part has been derived yet.
     */
    public void setValue(String value) {
      if (value == null)
        throw new IllegalArgumentException("value == null");
      
      
      if (Trace.getStripXML())
        value = Utils.stripXMLValue(value);
      
      this.value = value;
    }
    
    /**
     * Returns the first Transition child in list order, or null; later transitions are ignored.
     */
    public Transition getTransition() { 

      Transition transition = null;

      for (int i = 0; i < sizeChildren(); ++i) 
	  {
        StructuralElement child = getChildren(i);

        if (child instanceof Transition) {
          transition = (Transition) child;
          break;
        }
      }

      return transition;

    }

    /**
     * Position of this state in the scenario's state list; -1, set by the constructor, means the
     * state is not in that list.
     */
    private int stateListIndex;

    public int getStateListIndex() { 

      return stateListIndex;
    }

    public void setStateListIndex(int stateListIndex) {
      this.stateListIndex = stateListIndex;
    }

    /**
     * Returns the state after this one in the scenario's state list. With three states, index 0
     * gives the state at 1, index 2 (the last) gives null, and -1 gives null.
     */
    public State getNextState() 
    {

      State nextState;

      if (stateListIndex != -1) 
      {
        // The parent must be a compound element whose children are a ScenarioChildrenList;
        // otherwise the casts throw.
        List /*<State>*/ stateList = ((ScenarioChildrenList)((CompoundStructuralElement)getParent()).getChildren()).getStateList();

        if (stateListIndex < stateList.size() - 1)
          nextState = (State) stateList.get(stateListIndex + 1);
		else
          nextState = null;
      } 
      else
        nextState = null;

      return nextState;

    }

    public State(String identifier) 
    {
      setIdentifier(identifier);

      setElementName("state");
          
      setStateListIndex(-1);

    }
    
    public static final int KEY = 6;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitState((State)this);
    }
    
  
  } /* State  */
  

  /**
   * A step between two states; its children hold model calls and values such as iteration
   * variables.
   */
  public static class Transition extends CompoundStructuralElement 
  {
  
    
    private String identifier;
    
    public String getIdentifier() {
      return identifier;
    }

    public void setIdentifier(String identifier) {
      if (identifier == null)
        throw new IllegalArgumentException("identifier == null");
      
      this.identifier = identifier;
    }
    
    private boolean isJump;
    
    public boolean getIsJump() {
      return isJump;
    }

    public void setIsJump(boolean isJump) {
      this.isJump = isJump;
    }
    
    public final boolean isJump() {
      return getIsJump();
    }
    

    /**
     * Optional; the constructor does not set it, but setName rejects null.
     */
    private String name;
    
    public String getName() {
      return name;
    }

    public void setName(String name) {
      if (name == null)
        throw new IllegalArgumentException("name == null");
      
      this.name = name;
    }

    
    private boolean certain;
    
    public boolean getCertain() {
      return certain;
    }

    public void setCertain(boolean certain) {
      this.certain = certain;
    }

    public final boolean isCertain() {
      return getCertain();
    }


    /**
     * Created empty on first access.
     */
    private Map modelCallMap;
    
    public Map getModelCallMap() {
      if (modelCallMap == null)
        modelCallMap = new HashMap();
      
      return modelCallMap;
    }

    public void setModelCallMap(Map modelCallMap) {
      if (modelCallMap == null)
        throw new IllegalArgumentException("modelCallMap == null");
      
      this.modelCallMap = modelCallMap;
    }


    /**
     * Collects only direct ModelCall children into a new list on each call; nested calls are not
     * included.
     */
    public List getModelCallList() {
      List modelCallList = new ArrayList();
        
      for (int i = 0; i < sizeChildren(); ++i) {
        StructuralElement child = getChildren(i);
        
        if (child instanceof ModelCall)
          modelCallList.add(child);
      }
      
      return modelCallList;
    }
    
    public final ModelCall getModelCallList(int i) {
      return (ModelCall) getModelCallList().get(i);
    }
    
    public final int sizeModelCallList() {
      return getModelCallList().size();
    }
    

    /**
     * The == test on kinds works because ValueKind.get and readResolve always hand out the single
     * cached instance per key.
     */
    public List getIterationVariableList() {
      List iterationVariableList = new ArrayList();
        
      for (int i = 0; i < sizeChildren(); ++i) {
        StructuralElement child = getChildren(i);
        
        if (child instanceof Value && ((Value)child).getKind() == ValueKind.ITERATION_VARIABLE)
          iterationVariableList.add(child);
      }
      
      return iterationVariableList;
    }
    
    public final Value getIterationVariableList(int i) {
      return (Value) getIterationVariableList().get(i);
    }
    
    public final int sizeIterationVariableList() {
      return getIterationVariableList().size();
    }
  

    /**
     * The start state is the parent when the parent is a State, and null otherwise.
     */
    public State getStartState() 
    {
      State startState = getParent() instanceof State ? (State)getParent() : null;


      return startState;

    }

    /**
     * The end state is the start state's next entry in the scenario state list. It is null when
     * there is no start state, when the start state is last, or when its index is -1.
     */
    public State getEndState() 
    {
      State startState = getStartState();
      State endState = startState != null ? startState.getNextState() : null;

      return endState;

    }

    private boolean dummy;

    public boolean getDummy() {
      return dummy;
    }

    public void setDummy(boolean dummy) {
      this.dummy = dummy;
    }

    public final boolean isDummy() {
      return getDummy();
    }


    public Transition(String identifier, boolean isJump) 
    {
      setIdentifier(identifier);

      setIsJump(isJump);


      setElementName("transition");
    }
    
    public static final int KEY = 7;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitTransition((Transition)this);
    }
    
  
  } /* Transition  */
  

  /**
   * A call made from the model; it carries CallInfo, optional channel and timestamp values, and
   * child oracle and implementation calls.
   */
  public static class ModelCall extends CompoundStructuralElement 
  {
  
    
    private String target;
    
    public String getTarget() {
      return target;
    }

    public void setTarget(String target) {
      if (target == null)
        throw new IllegalArgumentException("target == null");
      
      this.target = target;
    }
    
    private String kind;
    
    public String getKind() {
      return kind;
    }

    public void setKind(String kind) {
      this.kind = kind;
    }
    
    private String refid;
    
    public String getRefid() {
      return refid;
    }
    
    public void setRefid(String refid) {
      this.refid = refid;
    }
    
    private String testAgentId;
    
    public String getTestAgentId() {
      return testAgentId;
    }
    
    public void setTestAgentId(String testAgentId) {
      this.testAgentId = testAgentId;
    }
    
    private String testAgentEventId;
    
    public String getTestAgentEventId() {
      return testAgentEventId;
    }
    
    public void setTestAgentEventId(String testAgentEventId) {
      this.testAgentEventId = testAgentEventId;
    }

    /**
     * Optional; getChannelId reads its string value and returns null when the value is absent.
     */
    private Value channelValue;

    public Value getChannelValue() {
      return channelValue;
    }
    
    public void setChannelValue(Value channelValue) {
      this.channelValue = channelValue;
    }

    public String getChannelId() {
      Value channelValue = getChannelValue();
      String channelId = channelValue == null ? null : channelValue.getValue();

      return channelId;
    }

    /**
     * Optional; getTimestamp returns its string value or null.
     */
    private Value timestampValue;

    public Value getTimestampValue() {
      return timestampValue;
    }
    
    public void setTimestampValue(Value timestampValue) {
      this.timestampValue = timestampValue;
    }

    public String getTimestamp() {
      Value timestampValue = getTimestampValue();
      String timestamp = timestampValue == null ? null : timestampValue.getValue();

      return timestamp;
    }

    private CallInfo callInfo;
    
    public CallInfo getCallInfo() {
      return callInfo;
    }

    public void setCallInfo(CallInfo callInfo) {
      if (callInfo == null)
        throw new IllegalArgumentException("callInfo == null");
      
      this.callInfo = callInfo;
    }
    

    /**
     * Returns the first OracleCall child in list order; any later oracle children are not
     * considered.
     */
    public OracleCall getMainOracle() 
    {
      OracleCall mainOracle = null;
      
      for (int i = 0; i < sizeChildren(); ++i) 
      {
        StructuralElement child = getChildren(i);
            
        if (child instanceof OracleCall) 
        {
          mainOracle = (OracleCall)child;
          break;
        }
      }
    
      return mainOracle;
    }
    
    
    // Collects implementation calls, descending into nested oracle calls.
    private List collectImplementationCallList(List children) 
    {
        List implementationCallList = new ArrayList();

        for (int i = 0; i < children.size(); ++i)
        {
          StructuralElement child = (StructuralElement)children.get(i);
          
          // Order is depth first, following child order, with calls inside oracles placed where
          // the oracle stands. Children [IC1, Oracle[IC2, Oracle[IC3]], IC4] give IC1, IC2, IC3,
          // IC4.
          if (child instanceof ImplementationCall)
            implementationCallList.add(child);
          else
            if (child instanceof OracleCall)
              implementationCallList.addAll( collectImplementationCallList( ((OracleCall)child).getChildren() ) );
        }
        
        return implementationCallList;
      }

    
    /**
     * Unlike OracleCall.getImplementationCallList, this includes calls nested at any depth of
     * oracle calls.
     */
    public List getImplementationCallList() {
       List implementationCallList = collectImplementationCallList(getChildren());
      
       return implementationCallList;
    }
    
    public final ImplementationCall getImplementationCallList(int i) {
        return (ImplementationCall) getImplementationCallList().get(i);
    }
    
    public final int sizeImplementationCallList() {
      return getImplementationCallList().size();
    }
    

    /**
     * Kind starts as "stimulus" and a fresh CallInfo is attached; only the target must be
     * non-null.
     */
    public ModelCall(String target) 
    {
      setTarget(target);
      
      setKind("stimulus");

      setCallInfo( new CallInfo() );
      
      setElementName("model_call");
    }
    
    public static final int KEY = 8;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitModelCall((ModelCall)this);
    }
    
  
  } /* ModelCall  */
  

  /**
   * A call into an oracle. Besides its own child calls, it gathers coverage marks, the covered
   * branch and formula values, and resolves them against the coverage structure its thread holds
   * for its qualified signature.
   */
  public static class OracleCall extends CompoundStructuralElement 
  {
  
    
    private String refid;
    
    public String getRefid() {
      return refid;
    }

    public void setRefid(String refid) {
      this.refid = refid;
    }
    
    
  private String packageName;
    
    public String getPackageName() {
      return packageName;
    }

    public void setPackageName(String packageName) {
      this.packageName = packageName;
    }

  private String signature;
    
    public String getSignature() {
      return signature;
    }

    public void setSignature(String signature) {
      if (signature == null)
        throw new IllegalArgumentException("signature == null");
      
      this.signature = signature;
    }

    /**
     * Joins the package and the signature with "/", using an empty package when it is null.
     * Package "a.b" with signature "f(int)" gives "a.b/f(int)", and a null package gives
     * "/f(int)".
     */
    public String getQualifiedSignature() {
      String qualifiedSignature = getPackageName();
        
      if (qualifiedSignature == null)
        qualifiedSignature = "";          
    
      qualifiedSignature += "/" + getSignature();

      return qualifiedSignature;
    }


  /**
   * Needs a Thread ancestor, since getTraceThread returning null would fail here. Returns null
   * when no structure is registered for this signature.
   */
  public Coverage.CoverageStructure getCoverageStructure() 
  {
    Coverage.CoverageStructure coverageStructure = (Coverage.CoverageStructure)getTraceThread().getCoverageStructureMap().get(getQualifiedSignature());

    return coverageStructure;
  }

  /**
   * Allocates both formula arrays with one null slot per formula, meaning not yet evaluated. It
   * then registers the structure in the thread-wide map under this signature, replacing any
   * earlier entry. Calling it again discards the values already recorded on this oracle.
   */
  public void setCoverageStructure(Coverage.CoverageStructure coverageStructure) 
  {

    if (coverageStructure == null)
      throw new IllegalArgumentException("coverageStructure == null");

    Map coverageStructureMap = getTraceThread().getCoverageStructureMap();
    int size = coverageStructure.getFormulaList().size();

    setFormulaValues(new Boolean[size]);
    setFormulaAfterValues(new Boolean[size]);

    coverageStructureMap.put(getQualifiedSignature(), coverageStructure);

  }

  /**
   * The model call this oracle belongs to; the setter rejects null.
   */
  private ModelCall modelCall;

  public ModelCall getModelCall() {
    return modelCall;
  }

  public void setModelCall(ModelCall modelCall) {
    if (modelCall == null)
      throw new IllegalArgumentException("modelCall == null");

    this.modelCall = modelCall;

  }

  /**
   * Indexed by formula id; a null slot means the formula has no recorded value. The array stays
   * null until setCoverageStructure or setFormulaValues runs, so formula lookups must come after
   * one of them.
   */
  private Boolean[] formulaValues;

  public Boolean[] getFormulaValues() {
    return formulaValues;
  }

  public void setFormulaValues(Boolean[] formulaValues) {
    if (formulaValues == null)
      throw new IllegalArgumentException("formulaValues == null");

    this.formulaValues = formulaValues;

  }

  /**
   * Same size and indexing as formulaValues, allocated together with it.
   */
  private Boolean[] formulaAfterValues;

  public Boolean[] getFormulaAfterValues() {
    return formulaAfterValues;
  }

  public void setFormulaAfterValues(Boolean[] formulaAfterValues) {
    if (formulaAfterValues == null)
      throw new IllegalArgumentException("formulaAfterValues == null");

    this.formulaAfterValues = formulaAfterValues;

  }

  /**
   * Maps a coverage name to an element id stored as a decimal string; getCoveredElement parses it
   * for coverages without a built-in rule.
   */
  private Map coveredElements;

  public Map getCoveredElements() {
    if (coveredElements == null)
      coveredElements = new java.util.HashMap();

    return coveredElements;
  }

  public void setCoveredElements(Map coveredElements) {
    if (coveredElements == null)
      throw new IllegalArgumentException("coveredElements == null");

    this.coveredElements = coveredElements;

  }


  /**
   * Returns the first Precondition child, or null.
   */
  public Precondition getPrecondition() 
  {
    Precondition precondition = null;

    for (int i = 0; i < sizeChildren(); ++i) 
    {
      StructuralElement child = getChildren(i);

      if (child instanceof Precondition) {
        precondition = (Precondition)child;
        break;
      }
    }

    return precondition;
  }


  /**
   * Marks recorded before a branch accumulate here as one "; "-separated string;
   * getCoveredMarkedPath looks up the whole string.
   */
  private StringBuffer markedPath = new StringBuffer();

  /**
   * Marks recorded after the branch accumulate here and are matched together with the covered
   * disjunct's id.
   */
  private StringBuffer postMarkedPath = new StringBuffer();
    
  public String getPostMarkedPath() {
      return postMarkedPath.toString();
  }

  /**
   * Null until setCoveredBranch runs; from then on, plain marks go to the post-marked path.
   */
  private String branch;


  /**
   * The branch is recorded as a mark while branch is still null, so its text lands in markedPath;
   * only then is branch assigned. Marks "m1", then a branch "b1" described as "x>0", then "m3"
   * give markedPath "m1; x>0" and postMarkedPath "m3".
   */
  public void setCoveredBranch(String branch, String branchDesc) {

    setCoveredMark(branch, branchDesc, true);

    this.branch = branch;

  }

  /**
   * A plain mark: no description, not a branch.
   */
  public void setCoveredMark(String name) {

    setCoveredMark(name, null, false);

  }

  // Marks seen after the branch go to the post-marked path, earlier ones to the marked path.
  private void setCoveredMark(String name, String fullDesc, boolean isBranch) 
    {
    if (branch != null) 
    {
      if (postMarkedPath.length() != 0)
        postMarkedPath.append("; ");

      postMarkedPath.append(name);
    } 
    else 
    {
      if (markedPath.length() != 0)
        markedPath.append("; ");

      // Branches always add text; plain marks add text only when the structure has disjuncts. A
      // plain mark therefore needs a registered coverage structure, while a branch never looks it
      // up because of short-circuit evaluation. A non-empty description is used in place of the
      // name.
      if (isBranch || !getCoverageStructure().getNoDisjuncts())
        markedPath.append(fullDesc != null && fullDesc.length() != 0 ? fullDesc : name);
    }
  }



  /**
   * Looks up the recorded branch text in the structure's branch coverage; returns null when the
   * oracle has no structure.
   */
  public Coverage.BranchElement getCoveredBranch() 
  {
    Coverage.CoverageStructure cs = getCoverageStructure();

    if (cs == null)
      return null;

    return (Coverage.BranchElement)cs.getBranchCoverage().getElementByText(branch);

  }


  /**
   * The whole accumulated markedPath string must match an element's text exactly, for example "m1;
   * x>0".
   */
  public Coverage.MarkedPathElement getCoveredMarkedPath() 
  {
    Coverage.CoverageStructure cs = getCoverageStructure();

    if (cs == null)
      return null;

    return (Coverage.MarkedPathElement)cs.getMarkCoverage().getElementByText(markedPath.toString());

  }


  /**
   * Derived from the covered disjunct, and null whenever no disjunct is found.
   */
  public Coverage.PredicateElement getCoveredPredicate() 
  {
    Coverage.DisjunctElement disjunct = getCoveredDisjunct();

    return disjunct != null ? disjunct.getPredicate() : null;

  }

  // '*' in either string matches any character.
  protected static boolean areEquivalent(String target, String pattern) 
  {
    // Only the first pattern.length() positions are compared, so target must be at least that
    // long. Target "+*-" against pattern "+--": position 0 matches, position 1 has '*' in target,
    // position 2 matches, so the result is true.
    for (int i = 0; i < pattern.length(); ++i)
      if (!(target.charAt(i) == '*' || pattern.charAt(i) == '*' || pattern.charAt(i) == target.charAt(i)))
        return false;

    return true;

  }

  /**
   * Builds one character per formula in list order: '+' for true, '-' for false, '*' for no value.
   * Values [true, false, unset] give "+-*". It returns null unless a structure exists and a branch
   * was covered.
   */
  public String getDisjunctString() 
  {

    Coverage.CoverageStructure cs = getCoverageStructure();

    if (cs != null && getCoveredBranch() != null) 
    {
      StringBuffer buf = new StringBuffer(cs.sizeFormulaList());

      for (int i = 0; i < cs.sizeFormulaList(); ++i) 
      {

        Boolean value = getFormulaValue(cs.getFormulaList(i));

        if (value == null)
          buf.append('*');
		else 
          buf.append(value.booleanValue() ? '+' : '-');

      }

      return buf.toString();
	}

    return null;

  }

  /**
   * Without disjuncts, the covered branch's first disjunct is the answer. Otherwise the
   * formula-value string is matched against each disjunct in coverage order.
   */
  public Coverage.DisjunctElement getCoveredDisjunct() 
  {
    Coverage.CoverageStructure cs = getCoverageStructure();

    if (cs != null && getCoveredBranch() != null)
	{
      if (cs.getNoDisjuncts())
        return (Coverage.DisjunctElement)getCoveredBranch().getDisjunctList().get(0);
      else
	  {
        String ds = getDisjunctString();

        // The first match wins, so element order matters. A disjunct with null formulae matches
        // anything and ends the search. With string "+-*", a disjunct "+--" matches, because the
        // '*' in the string accepts '-'.
        for (int i = 0; i < cs.getDisjunctCoverage().sizeElementList(); ++i) 
        {
          Coverage.DisjunctElement disjunct = (Coverage.DisjunctElement)cs.getDisjunctCoverage().getElementList(i);

          if (disjunct.getFormulae() == null)
           return disjunct;

          if (areEquivalent(ds, disjunct.getFormulae()))
            return disjunct;
        }
        return null;
      }
    }
    else
	  {
      return null;
    }

  }

  /**
   * Matched by the covered disjunct's id plus the exact postMarkedPath text; null when there is no
   * structure or no disjunct.
   */
  public Coverage.PostMarkedPathElement getCoveredPostMarkedPath() 
  {

    Coverage.CoverageStructure cs = getCoverageStructure();

    if (cs == null)
      return null;

    Coverage.PostMarkedPathElement pmpe = null;

    Coverage.DisjunctElement de = getCoveredDisjunct();

    if (de != null) 
    {
      pmpe = (Coverage.PostMarkedPathElement)cs.getPostMarkCoverage().getElementByIdAndText(de.getId(), postMarkedPath.toString());
    }

    return pmpe;

  }

  public Boolean getFormulaValue(Coverage.Formula formula) 
  {

    return getFormulaValue(formula.getId());

  }

  /**
   * The id is used directly as an array index, so it must lie between 0 and the formula count
   * minus 1.
   */
  public Boolean getFormulaValue(int id) 
  {
	return getFormulaValues()[id];

  }


  /**
   * Returns the first OracleCall child, or null.
   */
  public OracleCall getNestedOracle() 
  {

    for (int i = 0; i < sizeChildren(); ++i)
      if (getChildren(i) instanceof OracleCall)
	    return (OracleCall)getChildren(i);

	return null;

  }


  /**
   * The five built-in coverage names each map to a dedicated lookup. Any other name is resolved
   * through coveredElements: an entry "x coverage" -> "7" returns cs.getCoverage("x
   * coverage").getElement(7). A stored id that is not a number makes Integer.parseInt throw
   * NumberFormatException.
   */
  public Coverage.CoverageElement getCoveredElement(String coverage) 
  {

    Coverage.CoverageStructure cs = getCoverageStructure();

    if (cs == null)
      return null;

    if ("branch coverage".equals(coverage))
      return getCoveredBranch();

    if ("mark coverage".equals(coverage))
      return getCoveredMarkedPath();

    if ("predicate coverage".equals(coverage))
      return getCoveredPredicate();

    if ("disjunct coverage".equals(coverage))
      return getCoveredDisjunct();

    if ("post mark coverage".equals(coverage))
      return getCoveredPostMarkedPath();

    // Reads the field rather than the getter, so a lookup never creates the map.
    if (coveredElements == null)
      return null;

    String s = (String)coveredElements.get(coverage);

    if (s == null)
      return null;

    int id = Integer.parseInt(s);

    return cs.getCoverage(coverage).getElement(id);

  }


    /**
     * Collects direct ImplementationCall children only, in a new list on each call; calls inside
     * nested oracles are left out.
     */
    public List getImplementationCallList() 
    {
       List implementationCallList = new ArrayList();
      
       for (int i = 0; i < sizeChildren(); ++i)
       {
         StructuralElement child = getChildren(i);
         
         if (child instanceof ImplementationCall)
           implementationCallList.add(child);
       }
       
       return implementationCallList;
    }
    
    public final ImplementationCall getImplementationCallList(int i) {
        return (ImplementationCall) getImplementationCallList().get(i);
    }
        
    public final int sizeImplementationCallList() {
      return getImplementationCallList().size();
    }
    

    /**
     * refid and packageName may be null; the signature must not be.
     */
    public OracleCall(String refid, String packageName, String signature) 
    {

      setRefid(refid);

      setPackageName(packageName);

      setSignature(signature);

      setElementName("oracle");
    }
    
    public static final int KEY = 9;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitOracleCall((OracleCall)this);
    }
    
  
  } /* OracleCall  */
  

  /**
   * A precondition block under an oracle call; OracleCall.getPrecondition returns the first such
   * child.
   */
  public static class Precondition extends CompoundStructuralElement 
  {
  
    public Precondition() 
    {
      setElementName("precondition");
    }
    
    public static final int KEY = 10;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitPrecondition((Precondition)this);
    }
    
  
  } /* Precondition  */
  

    /**
     * A call into the implementation; it gets a fresh CallInfo, and its start and end times stay
     * null until set.
     */
    public static class ImplementationCall extends CompoundStructuralElement 
    {
  
    
    private CallInfo callInfo;
    
    public CallInfo getCallInfo() {
      return callInfo;
    }

    public void setCallInfo(CallInfo callInfo) {
      if (callInfo == null)
        throw new IllegalArgumentException("callInfo == null");
      
      this.callInfo = callInfo;
    }
    
    private java.util.Date startTime;
    
    public java.util.Date getStartTime() {
      return startTime;
    }

    public void setStartTime(java.util.Date startTime) {
      if (startTime == null)
        throw new IllegalArgumentException("startTime == null");
      
      this.startTime = startTime;
    }
    
    private java.util.Date endTime;
    
    public java.util.Date getEndTime() {
      return endTime;
    }

    public void setEndTime(java.util.Date endTime) {
      if (endTime == null)
        throw new IllegalArgumentException("endTime == null");
      
      this.endTime = endTime;
    }
   
    public ImplementationCall()  
    {
      setCallInfo( new CallInfo() );

      setElementName("implementation_call");
    }
    
    public static final int KEY = 11;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitImplementationCall((ImplementationCall)this);
    }
    
  
  } /* ImplementationCall  */
  

  /**
   * A node that only sets its element name and key.
   */
  public static class SerializationBlock extends CompoundStructuralElement 
  {
  
    public SerializationBlock() 
    {
      setElementName("serialization");
    }
    
    public static final int KEY = 12;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitSerializationBlock((SerializationBlock)this);
    }
    
  
  } /* SerializationBlock  */
  

  /**
   * An invariant node identified by a non-null signature.
   */
  public static class Invariant extends CompoundStructuralElement 
  {
    
    private String signature;

    public String getSignature() {
      return signature;
    }

    public void setSignature(String signature) {
      if (signature == null)
        throw new IllegalArgumentException("signature == null");

      this.signature = signature;
    }
  
    public Invariant(String signature) 
    {
      
      setSignature(signature);
      
      setElementName("invariant");
    }
    
    public static final int KEY = 13;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitInvariant((Invariant)this);
    }
    
  
  } /* Invariant  */
  

  /**
   * Call details shared by model and implementation calls. It extends NodeClass directly, so it
   * has no uniqId, no verdict and no child list of its own.
   */
  public static class CallInfo extends NodeClass 
  {
  
    
    private String target;
    
    public String getTarget() {
      return target;
    }

    public void setTarget(String target) {
      if (target == null)
        throw new IllegalArgumentException("target == null");
      
      this.target = target;
    }
  
    
    private String targetKind;
    
    public String getTargetKind() {
      return targetKind;
    }

    public void setTargetKind(String targetKind) {
      if (targetKind == null)
        throw new IllegalArgumentException("targetKind == null");
      
      this.targetKind = targetKind;
    }
  
    
    private String packageName;
    
    public String getPackageName() {
      return packageName;
    }

    public void setPackageName(String packageName) {
      this.packageName = packageName;
    }
  
    
    private String signature;
    
    public String getSignature() {
      return signature;
    }

    public void setSignature(String signature) {
      if (signature == null)
        throw new IllegalArgumentException("signature == null");
      
      this.signature = signature;
    }
  
    
    /**
     * Created empty on first access, so the indexed accessors work on a new CallInfo.
     */
    private java.util.List /* Value */ parameterList;
    
    public java.util.List /* Value */ getParameterList() {
      if (parameterList == null)
        setParameterList( new ArrayList() );
        
      return parameterList;
    }

    public void setParameterList(java.util.List /* Value */ parameterList) {
      if (parameterList == null)
        throw new IllegalArgumentException("parameterList == null");
      
      this.parameterList = parameterList;
    }
    
    public final Value getParameterList(int i) {
      return (Value) getParameterList().get(i);
    }
    
    public final int sizeParameterList() {
      return getParameterList().size();
    }
  
    
    private Value returnValue;
    
    public Value getReturnValue() {
      return returnValue;
    }

    public void setReturnValue(Value returnValue) {
      this.returnValue = returnValue;
    }
  
    
    private Value exception;
    
    public Value getException() {
      return exception;
    }

    public void setException(Value exception) {
      this.exception = exception;
    }
  
    
    private String methodName;
    
    public String getMethodName() {
      return methodName;
    }

    public void setMethodName(String methodName) {
      if (methodName == null)
        throw new IllegalArgumentException("methodName == null");
      
      this.methodName = methodName;
    }
  
    
    private String fullCall;
    
    public String getFullCall() {
      return fullCall;
    }

    public void setFullCall(String fullCall) {
      if (fullCall == null)
        throw new IllegalArgumentException("fullCall == null");
      
      this.fullCall = fullCall;
    }
  
    
    private String shortCall;
    
    public String getShortCall() {
      return shortCall;
    }

    public void setShortCall(String shortCall) {
      if (shortCall == null)
        throw new IllegalArgumentException("shortCall == null");
      
      this.shortCall = shortCall;
    }

    /**
     * Hands the full parameter list to Utils.groupParameters on every call.
     */
    public List getGroupedParameterList() 
    {
    return Utils.groupParameters(getParameterList());
    }    

    public Class keyClass()
    {
      return Trace.class;
    }
    public static final int KEY = 14;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitCallInfo((CallInfo)this);
    }
    

  } /* CallInfo  */
  

  /**
   * Base for leaf nodes that record a source line and have no child list.
   */
  public static abstract class Message extends StructuralElement 
  {

    private int line;

    public int getLine() 
    {

      return line;

    }

    public void setLine(int line) 
    {

      this.line = line;

    }

    /**
     * Package-private, so only classes in this package can subclass Message.
     */
    Message() {

    }
  
  } /* Message  */
  

  /**
   * An exception recorded in the trace, which a Failure can point to by its position in the
   * parent's children.
   */
  public static class ExceptionMessage extends Message 
    {
  
    
    private String kind;
    
    public String getKind() {
      return kind;
    }

    public void setKind(String kind) {
      this.kind = kind;
    }

    
    private String failureKind;
    
    public String getFailureKind() {
      return failureKind;
    }

    public void setFailureKind(String failureKind) {
      if (failureKind == null)
        throw new IllegalArgumentException("failureKind == null");
      
      this.failureKind = failureKind;
    }

    private String info;
    
    public String getInfo() {
      return info;
    }

    public void setInfo(String info) {
      if (info == null)
        throw new IllegalArgumentException("info == null");
      
      this.info = info;
    }
  
    private String where;
    
    public String getWhere() {
      return where;
    }

    public void setWhere(String where) {
      this.where = where;
    }
   
    private String backtrace;
    
    public String getBacktrace() {
      return backtrace;
    }

    public void setBacktrace(String backtrace) {
      this.backtrace = backtrace;
    }

   private boolean internal;
    
    public boolean getInternal() {
      return internal;
    }

    public void setInternal(boolean internal) {
      this.internal = internal;
    }

    public final boolean isInternal() {
      return getInternal();
    }
    
    private boolean interim;

    public boolean getInterim() {
      return interim;
    }

    public void setInterim(boolean interim) {
      this.interim = interim;
    }

    public final boolean isInterim() {
      return getInterim();
    }
    
    private Properties properties;

    public Properties getProperties() {
      return properties;
    }
    
    public void setProperties(Properties properties) {
      this.properties = properties;
    }

    /**
     * Interning gives equal failure kinds one shared String instance after deserialization.
     */
    private Object readResolve() throws ObjectStreamException 
    {
        	  
      if (failureKind != null)
        failureKind = failureKind.intern();

      return this;

    }

    /**
     * failureKind and info must be non-null; kind, where and backtrace may be null.
     */
    public ExceptionMessage( String kind, String failureKind, String info
  	 			  , String where, String backtrace, boolean internal, boolean interim)
  	 {

      setKind(kind);
  			
  		setFailureKind(failureKind);
  		
  		setInfo(info);
  		
  		setWhere(where);
  		
  		setBacktrace(backtrace);

      setInternal(internal);

      setInterim(interim);

  		setElementName("exception");
  	 }	
    
      public static final int KEY = 16;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitExceptionMessage((ExceptionMessage)this);
    }
    
  
  } /* ExceptionMessage  */
  

  /**
   * Enum-like value kind whose keys run from 1 to 14 in sequence, not as bits, and each key has a
   * predeclared constant.
   */
  public final static class ValueKind extends EnumClass 
  {
  
    
    public final static ValueKind UNKNOWN = new ValueKind(ValueKind.Key.UNKNOWN); 
    
    public final static ValueKind GENSTATE = new ValueKind(ValueKind.Key.GENSTATE); 
    
    public final static ValueKind SCENARIO_METHOD = new ValueKind(ValueKind.Key.SCENARIO_METHOD); 
    
    public final static ValueKind ITERATION_VARIABLE = new ValueKind(ValueKind.Key.ITERATION_VARIABLE); 
    
    public final static ValueKind ARGUMENT = new ValueKind(ValueKind.Key.ARGUMENT); 
    
    public final static ValueKind ARGUMENT_OUT = new ValueKind(ValueKind.Key.ARGUMENT_OUT); 
    
    public final static ValueKind RESULT = new ValueKind(ValueKind.Key.RESULT); 
    
    public final static ValueKind EXCEPTION = new ValueKind(ValueKind.Key.EXCEPTION); 
    
    public final static ValueKind PRE_VALUE = new ValueKind(ValueKind.Key.PRE_VALUE); 
    
    public final static ValueKind POST_VALUE = new ValueKind(ValueKind.Key.POST_VALUE); 
    
    public final static ValueKind PARAMETER = new ValueKind(ValueKind.Key.PARAMETER); 
    
    public final static ValueKind TEST_ENGINE_PROPERTY = new ValueKind(ValueKind.Key.TEST_ENGINE_PROPERTY); 
    
    public final static ValueKind CHANNEL = new ValueKind(ValueKind.Key.CHANNEL); 
    
    public final static ValueKind TIMESTAMP = new ValueKind(ValueKind.Key.TIMESTAMP); 
    
    
    private static java.util.Map keyConstantMap = new java.util.HashMap();
    
    static 
    {
    
      
      keyConstantMap.put(new Integer(ValueKind.Key.UNKNOWN), UNKNOWN);

    
      keyConstantMap.put(new Integer(ValueKind.Key.GENSTATE), GENSTATE);

    
      keyConstantMap.put(new Integer(ValueKind.Key.SCENARIO_METHOD), SCENARIO_METHOD);

    
      keyConstantMap.put(new Integer(ValueKind.Key.ITERATION_VARIABLE), ITERATION_VARIABLE);

    
      keyConstantMap.put(new Integer(ValueKind.Key.ARGUMENT), ARGUMENT);

    
      keyConstantMap.put(new Integer(ValueKind.Key.ARGUMENT_OUT), ARGUMENT_OUT);

    
      keyConstantMap.put(new Integer(ValueKind.Key.RESULT), RESULT);

    
      keyConstantMap.put(new Integer(ValueKind.Key.EXCEPTION), EXCEPTION);

    
      keyConstantMap.put(new Integer(ValueKind.Key.PRE_VALUE), PRE_VALUE);

    
      keyConstantMap.put(new Integer(ValueKind.Key.POST_VALUE), POST_VALUE);

    
      keyConstantMap.put(new Integer(ValueKind.Key.PARAMETER), PARAMETER);

    
      keyConstantMap.put(new Integer(ValueKind.Key.TEST_ENGINE_PROPERTY), TEST_ENGINE_PROPERTY);

    
      keyConstantMap.put(new Integer(ValueKind.Key.CHANNEL), CHANNEL);

    
      keyConstantMap.put(new Integer(ValueKind.Key.TIMESTAMP), TIMESTAMP);

    
    }
    
    
    public static interface Key
    {
      
      
      int UNKNOWN = 1;
      
      int GENSTATE = 2;
      
      int SCENARIO_METHOD = 3;
      
      int ITERATION_VARIABLE = 4;
      
      int ARGUMENT = 5;
      
      int ARGUMENT_OUT = 6;
      
      int RESULT = 7;
      
      int EXCEPTION = 8;
      
      int PRE_VALUE = 9;
      
      int POST_VALUE = 10;
      
      int PARAMETER = 11;
      
      int TEST_ENGINE_PROPERTY = 12;
      
      int CHANNEL = 13;
      
      int TIMESTAMP = 14;
      
      
    } 
    
    
    public static int min() 
    {
      return 1;
    }
    
    public static int max() 
    {
      return 14;
    }
    
    /**
     * Every key in range is seeded by the static block, so get returns the predeclared constant
     * and never creates a new one; keys outside 1 to 14 throw.
     */
    public static ValueKind get(int key) {
      				if (key < ValueKind.min() || ValueKind.max() < key)
                  throw new IllegalArgumentException("ValueKind.get(" + key + ")");
      ValueKind constant;
      
      Integer keyObject = new Integer(key);
      
      if (null == (constant = (ValueKind)keyConstantMap.get(keyObject)))
      {
        constant = new ValueKind(key);
        
        keyConstantMap.put(keyObject, constant);
      }
      
      return constant;
    }
    
    private ValueKind(int key) 
    {
      super(key);
    }
    
    /**
     * Replaces a deserialized copy with the cached constant, so checks such as ==
     * ValueKind.ITERATION_VARIABLE keep working after streaming.
     */
    private Object readResolve() 
    {
  	  return ValueKind.get(key());
    }
  	
    
  } /* public final static class ValueKind  */
  

  /**
   * Enum-like scope with keys 1 to 3, each with a predeclared constant; get and readResolve work
   * as in ValueKind.
   */
  public final static class ValueScope extends EnumClass 
  {
  
    
    public final static ValueScope SCENARIO = new ValueScope(ValueScope.Key.SCENARIO); 
    
    public final static ValueScope MODEL = new ValueScope(ValueScope.Key.MODEL); 
    
    public final static ValueScope IMPL = new ValueScope(ValueScope.Key.IMPL); 
    
    
    private static java.util.Map keyConstantMap = new java.util.HashMap();
    
    static 
    {
    
      
      keyConstantMap.put(new Integer(ValueScope.Key.SCENARIO), SCENARIO);

    
      keyConstantMap.put(new Integer(ValueScope.Key.MODEL), MODEL);

    
      keyConstantMap.put(new Integer(ValueScope.Key.IMPL), IMPL);

    
    }
    
    
    public static interface Key
    {
      
      
      int SCENARIO = 1;
      
      int MODEL = 2;
      
      int IMPL = 3;
      
      
    } 
    
    
    public static int min() 
    {
      return 1;
    }
    
    public static int max() 
    {
      return 3;
    }
    
    public static ValueScope get(int key) {
      				if (key < ValueScope.min() || ValueScope.max() < key)
                  throw new IllegalArgumentException("ValueScope.get(" + key + ")");
      ValueScope constant;
      
      Integer keyObject = new Integer(key);
      
      if (null == (constant = (ValueScope)keyConstantMap.get(keyObject)))
      {
        constant = new ValueScope(key);
        
        keyConstantMap.put(keyObject, constant);
      }
      
      return constant;
    }
    
    private ValueScope(int key) 
    {
      super(key);
    }
    
    private Object readResolve() 
    {
  	  return ValueScope.get(key());
    }
  	
    
  } /* public final static class ValueScope  */
  

    /**
     * A typed, named value such as an argument, a result or an iteration variable, with the same
     * lazy XML split as State.
     */
    public static class Value extends Message 
 {
  
    
    private ValueKind kind;
    
    public ValueKind getKind() {
      return kind;
    }

    public void setKind(ValueKind kind) {
      if (kind == null)
        throw new IllegalArgumentException("kind == null");
      
      this.kind = kind;
    }
    
    /**
     * Compares keys for equality, not as bits; the constructor always sets kind, so getKind is
     * non-null here.
     */
    public boolean checkKind(int value) {
      return getKind().key() == value;
    }
    
    public boolean checkKind(ValueKind value) {
      return checkKind(value.key());
    }
    

  private String type; 

  public String getType() {
      return type;
  }
    
  public void setType(String type) 
  {
    this.type = type;		
  }

  private String name; 

  public String getName() {
      return name;
  }
    
  public void setName(String name) 
  {
    this.name = name;		
  }
   

    private String xmlValue;
    
    public String getXmlValue() {
      if (xmlValue == null)
        getValue();

      return xmlValue;
    }

    public void setXmlValue(String xmlValue) {
      if (xmlValue == null)
        throw new IllegalArgumentException("xmlValue == null");
      
      this.xmlValue = xmlValue;
    }

    private String pureValue;
    
    public String getPureValue() {
      if (pureValue == null)
        pureValue = Utils.decodeXML(getValue(), true);

      return pureValue;
    }

    public void setPureValue(String pureValue) {
      this.pureValue = pureValue;
    }
    
    private String value;
    
    /**
     * Same split rule as State.getValue: only while xmlValue is null and value starts with
     * "<value>", after which pureValue is cleared so it is decoded again.
     */
    public String getValue() {
      if (xmlValue == null && value != null && value.startsWith("<value>")) {
        String[] vals = Utils.splitXmlValue(value);

        value = vals[0];
        xmlValue = vals[1];
        pureValue = null;
      }

      return value;
    }

    /**
     * Unlike State.setValue this accepts null. A null value is never split, and getValue then
     * returns null.
     */
    public void setValue(String value) 
    {			
      if (Trace.getStripXML())
        value = Utils.stripXMLValue(value);
      
      this.value = value;
    }


    private String pureName; 

    /**
     * Decoded from getName() once and cached; setPureName replaces the cached result.
     */
    public String getPureName() {
      if (pureName == null)
        pureName = Utils.decodeXML(getName(), true);

      return pureName;
    }
    
    public void setPureName(String pureName) {
      this.pureName = pureName;
    }
    
    
    /**
     * Not set by the constructor, so checkScope needs setScope first.
     */
    private ValueScope scope;
    
    public ValueScope getScope() {
      return scope;
    }

    public void setScope(ValueScope scope) {
      if (scope == null)
        throw new IllegalArgumentException("scope == null");
      
      this.scope = scope;
    }
    
    public boolean checkScope(int value) {
      return getScope().key() == value;
    }
    
    public boolean checkScope(ValueScope value) {
      return checkScope(value.key());
    }
    
    
    /**
     * Kind must be non-null; type, name and value may be null.
     */
    public Value( ValueKind kind, String type, String name, String value) {
  
      setKind(kind);
      
      setType(type);
      
      setName(name);

      setValue(value);
      
      setElementName("value");
    }
    
    public static final int KEY = 19;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitValue((Value)this);
    }
    
  
  } /* Value  */
  

  /**
   * Enum-like message kind with keys 1 and 2; get and readResolve return the cached constants.
   */
  public final static class InfoMessageKind extends EnumClass 
  {
  
    
    public final static InfoMessageKind SYSTEM = new InfoMessageKind(InfoMessageKind.Key.SYSTEM); 
    
    public final static InfoMessageKind USER = new InfoMessageKind(InfoMessageKind.Key.USER); 
    
    
    private static java.util.Map keyConstantMap = new java.util.HashMap();
    
    static 
    {
    
      
      keyConstantMap.put(new Integer(InfoMessageKind.Key.SYSTEM), SYSTEM);

    
      keyConstantMap.put(new Integer(InfoMessageKind.Key.USER), USER);

    
    }
    
    
    public static interface Key
    {
      
      
      int SYSTEM = 1;
      
      int USER = 2;
      
      
    } 
    
    
    public static int min() 
    {
      return 1;
    }
    
    public static int max() 
    {
      return 2;
    }
    
    public static InfoMessageKind get(int key) {
      				if (key < InfoMessageKind.min() || InfoMessageKind.max() < key)
                  throw new IllegalArgumentException("InfoMessageKind.get(" + key + ")");
      InfoMessageKind constant;
      
      Integer keyObject = new Integer(key);
      
      if (null == (constant = (InfoMessageKind)keyConstantMap.get(keyObject)))
      {
        constant = new InfoMessageKind(key);
        
        keyConstantMap.put(keyObject, constant);
      }
      
      return constant;
    }
    
    private InfoMessageKind(int key) 
    {
      super(key);
    }
    
    private Object readResolve() 
    {
  	  return InfoMessageKind.get(key());
    }
  	
    
  } /* public final static class InfoMessageKind  */
  

  /**
   * A free-text message with a kind, non-null content and optional properties.
   */
  public static class InfoMessage extends Message 
  {
  
    private InfoMessageKind kind;

    public InfoMessageKind getKind() {
      return kind;
    }

    public void setKind(InfoMessageKind kind) {
      if (kind == null)
        throw new IllegalArgumentException("kind == null");
      
      this.kind = kind;
    }
    
    public boolean checkKind(int value) {
      return getKind().key() == value;
    }
    
    public boolean checkKind(InfoMessageKind value) {
      return checkKind(value.key());
    }

    private String content;
    
    public String getContent() {
      return content;
    }

    public void setContent(String content) {
      if (content == null)
        throw new IllegalArgumentException("content == null");
      
      this.content = content;
    }

    private Properties properties;

    public Properties getProperties() {
      return properties;
    }

    public void setProperties(Properties properties) {
      this.properties = properties;
    }
  
    public InfoMessage(InfoMessageKind kind, String content) 
    {

    setKind(kind);

    setContent(content);

    setElementName("info");

    }
    
    public static final int KEY = 21;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitInfoMessage((InfoMessage)this);
    }
    
  
  } /* InfoMessage  */
  

  /**
   * Wraps a Coverage.CoverageStructure so it can sit in the tree as a message; the wrapped
   * structure must be non-null.
   */
  public static class CoverageStructure extends Message 
    {
      
      private Coverage.CoverageStructure structure;

      public Coverage.CoverageStructure getStructure() {
        return structure;
      }

      public void setStructure(Coverage.CoverageStructure structure) {
        if (structure == null)
          throw new IllegalArgumentException("structure == null");
        
        this.structure = structure;
      }

    public CoverageStructure(Coverage.CoverageStructure structure)
  {  
    setStructure(structure);
  }
    
    public static final int KEY = 22;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitCoverageStructure((CoverageStructure)this);
    }
    
    }

  /**
   * Records a covered branch by non-null name with an optional description.
   */
  public static class CoveredBranch extends Message 
  {
  
    private String name;
    
    public String getName() {
      return name;
    }

    public void setName(String name) {
      if (name == null)
        throw new IllegalArgumentException("name == null");
      
      this.name = name;
    }

    
    private String desc;
    
    public String getDesc() {
      return desc;
    }

    public void setDesc(String desc) {
      this.desc = desc;
    }


    public CoveredBranch(String name)  
    {

      setName(name);


      setElementName("branch");

    }
    
    public static final int KEY = 23;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitCoveredBranch((CoveredBranch)this);
    }
    
  
  } /* CoveredBranch  */
  

  /**
   * Records one covered element; structureId and coverageId may be null, but elementId may not.
   */
  public static class CoveredElement extends Message 
  {
  
    private String structureId;
    
    public String getStructureId() {
      return structureId;
    }

    public void setStructureId(String structureId) {
      this.structureId = structureId;
    }

    
    private String coverageId;
    
    public String getCoverageId() {
      return coverageId;
    }

    public void setCoverageId(String coverageId) {
      this.coverageId = coverageId;
    }

    
    private String elementId;
    
    public String getElementId() {
      return elementId;
    }

    public void setElementId(String elementId) {
      if (elementId == null)
        throw new IllegalArgumentException("elementId == null");
      
      this.elementId = elementId;
    }

    public CoveredElement(String structureId, String coverageId, String elementId)  
    {
      setStructureId(structureId);

      setCoverageId(coverageId);

      setElementId(elementId);

      setElementName("element");
    }
    
    public static final int KEY = 24;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitCoveredElement((CoveredElement)this);
    }
    
  
  } /* CoveredElement  */
  

  /**
   * Records the value of one formula, identified by its index in the enclosing oracle's formula
   * list.
   */
  public static class CoveredFormula extends Message 
  {
  
    private int id;
    
    public int getId() {
      return id;
    }

    public void setId(int id) {
      this.id = id;
    }

    
    private boolean value;
    
    public boolean getValue() {
      return value;
    }

    public void setValue(boolean value) {
      this.value = value;
    }

    public final boolean isValue() {
      return getValue();
    }


    // Looks up the formula text in the coverage structure of the nearest enclosing oracle.
    public String getText() 
    {

      String text = "";

      // Stops at the nearest OracleCall ancestor. It returns "" when there is none and "<no
      // coverage>" when that oracle has no structure. Otherwise getId() indexes the structure's
      // formula list.
      for (Node pretender = getParent(); pretender != null; pretender = pretender.getParent()) 
      {
        if (pretender instanceof OracleCall) 
        {
          Coverage.CoverageStructure cs = ((OracleCall)pretender).getCoverageStructure();

          text = cs != null ? cs.getFormulaList(getId()).getText() : "<no coverage>";
		  
          break;
        }
      }

      return text;

    }

    /**
     * Same text as getText.
     */
    public String getMeaning()  
    {

      return getText();

    }

    public CoveredFormula(int id, boolean value)  
    {
      setId(id);

      setValue(value);


      setElementName("formula");

    }
    
    public static final int KEY = 25;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitCoveredFormula((CoveredFormula)this);
    }
    
  
  } /* CoveredFormula  */
  

  public static class CoveredMark extends Message 
  {
  
    private String name;
    
    public String getName() {
      return name;
    }

    public void setName(String name) {
      if (name == null)
        throw new IllegalArgumentException("name == null");
      
      this.name = name;
    }


    /**
     * Records a coverage mark by non-null name.
     */
    public CoveredMark(String name)  
    {
      setName(name);


      setElementName("mark");

    }
    
    public static final int KEY = 26;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitCoveredMark((CoveredMark)this);
    }
    
  
  } /* CoveredMark  */
  

  /**
   * Base for failure records; it finds its element either directly or through a scenario child,
   * using its own unique id.
   */
  public static class AbstractFailure extends NodeClass 
  {
    private int line;

    public int getLine() 
    {
      return line;
    }
    
    public void setLine(int line) 
    {
      this.line = line;
    }


    /**
     * Separate from StructuralElement's counter, so a failure and a node can hold the same numeric
     * id; failure ids are used only as keys in the elements' id maps.
     */
    private static long curUniqId = Long.MIN_VALUE;

    /**
     * -1 means the element is stored directly; otherwise it is the index of the scenario child
     * that holds the element in its id map.
     */
    private int scenarioChildIndex;

    private long uniqId;
    
    public long getUniqId() {
      return uniqId;
    }
    
    public void setUniqId(long uniqId) {
      this.uniqId = uniqId;
    }
    
    
    private CompoundStructuralElement element;
    
    /**
     * Example: for a ModelCall whose State ancestor sits at index 3 under a Scenario, the scenario
     * is stored, and the State at index 3 is asked for the element registered under this failure's
     * id, which returns the ModelCall. With index -1 the stored element is returned as is.
     */
    public CompoundStructuralElement getElement() {
      CompoundStructuralElement element = null;
      
      if (scenarioChildIndex >= 0) {
            element = (CompoundStructuralElement)this.element.getChildren(scenarioChildIndex).getElementById(getUniqId());
      } else {
                element = this.element;
      }
      
      return element;
    }

    // Inside a scenario the element is stored via the scenario child that contains it,
    // registered under this failure's id.
    public void setElement(CompoundStructuralElement element) {
      if (element == null)
        throw new IllegalArgumentException("element == null");
      
      StructuralElement e = (StructuralElement)element;
        
      // Walks up from the element until a node whose parent is a Scenario. For ModelCall, then
      // Transition, then State under a Scenario, the walk ends at the State.
      while (e.getParent() != null) {
            if (e.getParent() instanceof Scenario) {
                Scenario s = (Scenario)(e.getParent());
                // lastIndexOf relies on the uniqId-based equals to find the child's position.
                scenarioChildIndex = s.getChildren().lastIndexOf(e);
                e.putIdToElement( getUniqId(), element);
                s.getChildren().set(scenarioChildIndex, e);
                
                element = s;
                
                break;
            }
            
            e = (StructuralElement)(e.getParent());
      }
          
      // Without a Scenario ancestor the given element itself is stored; inside a scenario it is
      // the scenario.
      this.element = element;
    }
    
    /**
     * The id is assigned here, before any subclass constructor calls setElement, which uses it as
     * the map key.
     */
    public AbstractFailure( int line ) {
      
      setLine( line );
      
      uniqId = curUniqId++;
      scenarioChildIndex = -1;
    }
    
    public Class keyClass()
    {
      return Trace.class;
    }

    public static final int KEY = 27;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitAbstractFailure((AbstractFailure)this);
    }
    
  
  } /* AbstractFailure  */
  

  /**
   * A failure tied to an ExceptionMessage, remembered by its element and the exception's index
   * among that element's children.
   */
  public static class Failure extends AbstractFailure 
  {
  
    
    /**
     * -1 means no exception is linked yet, and getException then returns null.
     */
    private int exceptionIndex = -1;
    
    /**
     * Once an exception is linked, the element is fixed. Only an element equal to the exception's
     * parent is accepted, and even that changes nothing.
     */
    public void setElement(CompoundStructuralElement element) {
      if (getException() == null) {
            super.setElement(element);
    } else {
    if (!getException().getParent().equals(element))
      throw new IllegalArgumentException("!getException().getParent().equals(element)");
    }
    }

    /**
     * Resolved again on every call through getElement and the stored index, so it depends on the
     * parent's child list keeping its order.
     */
    public ExceptionMessage getException() 
    {
        ExceptionMessage exception = getElement() != null && exceptionIndex != -1 ? 
	    (ExceptionMessage)getElement().getChildren().get(exceptionIndex) : null;

        return exception;
    }

    /**
     * The exception must already be a child of a CompoundStructuralElement. With no element yet,
     * the element is taken from the exception's parent; while exceptionIndex is still -1,
     * setElement goes through to the base logic. The index is then found by uniqId equality.
     */
    public void setException(ExceptionMessage exception) 
    {
        if (exception == null)
        throw new IllegalArgumentException("exception == null");
      
      if (getElement() == null) {
            setElement((CompoundStructuralElement)exception.getParent());
    } else {
    if (!getElement().equals(exception.getParent()))
      throw new IllegalArgumentException("!getElement().equals(exception.getParent())");
    }

        exceptionIndex = ((CompoundStructuralElement)exception.getParent()).getChildren().lastIndexOf( exception );
    }

    /**
     * super(line) assigns the id before setException, which needs it through setElement.
     */
    public Failure( int line, ExceptionMessage exception) 
    {
      super( line );
      
    setException( exception );
    }
    
    
    public static final int KEY = 28;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitFailure((Failure)this);
    }
    
  
  } /* Failure  */
  

  /**
   * A failure of the trace's structure, with a non-null message and optional exception text.
   */
  public static class StructuralFailure extends AbstractFailure 
  {
  
    
    private String message;
    
    public String getMessage() {
      return message;
    }

    public void setMessage(String message) {
      if (message == null)
        throw new IllegalArgumentException("message == null");
      
      this.message = message;
    }

    
    /**
     * Stores the throwable's printed stack trace as text; null clears the stored text.
     */
    public void setException ( Throwable exception ) 
    {
    if ( exception != null ) {
        StringWriter sw = new StringWriter();
            exception.printStackTrace(new PrintWriter (sw) );
            setException(sw.getBuffer().toString());
    }
    else
        setException((String)null);
    }

    private String exception;
    
    public String getException() {
      return exception;
    }

    public void setException(String exception) {
      this.exception = exception;
    }

    
    public StructuralFailure( int line, String message) {
      super( line );
    
    setMessage( message );
    }
    public static final int KEY = 29;
    
    public int key() 
    {
      return KEY;
    }
    
    public void accept(Visitor visitor) 
    {
      ((Trace_Visitor)visitor).visitStructuralFailure((StructuralFailure)this);
    }
    
  
  } /* StructuralFailure  */
  

  /**
   * One visit method per node class in this file; each node's accept casts the visitor to this
   * type and calls its own method.
   */
  public static interface Trace_Visitor extends Visitor 
  {
  
    
    void visitInstance(Instance instance);
    
    void visitThread(Thread thread);
    
    void visitScenario(Scenario scenario);
    
    void visitState(State state);
    
    void visitTransition(Transition transition);
    
    void visitModelCall(ModelCall modelCall);
    
    void visitOracleCall(OracleCall oracleCall);
    
    void visitPrecondition(Precondition precondition);
    
    void visitImplementationCall(ImplementationCall implementationCall);
    
    void visitSerializationBlock(SerializationBlock serializationBlock);
    
    void visitInvariant(Invariant invariant);
    
    void visitCallInfo(CallInfo callInfo);
    
    void visitExceptionMessage(ExceptionMessage exceptionMessage);
    
    void visitValue(Value value);
    
    void visitInfoMessage(InfoMessage infoMessage);
    
    void visitCoverageStructure(CoverageStructure coverageStructure);
    
    void visitCoveredBranch(CoveredBranch coveredBranch);
    
    void visitCoveredElement(CoveredElement coveredElement);
    
    void visitCoveredFormula(CoveredFormula coveredFormula);
    
    void visitCoveredMark(CoveredMark coveredMark);
    
    void visitAbstractFailure(AbstractFailure abstractFailure);
    
    void visitFailure(Failure failure);
    
    void visitStructuralFailure(StructuralFailure structuralFailure);
    
  
  } /* public static interface Trace_Visitor  */
  
} /* public class Trace  */
