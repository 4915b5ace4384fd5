package com.galdafen.trace.structure;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Children list of Scenario. Consist of CachedList functional & access to state list
 */
public class ScenarioChildrenList extends CachedList {
    private static final long serialVersionUID = -1575103103180714442L;

    private final List stateIndexes = new ArrayList();

    private final List stateList;

    public ScenarioChildrenList(Trace.Scenario parent) {
        super(parent);
        stateList = new StateList();
    }

    public boolean add(Object o) {
        if (o instanceof Trace.State) {
            Trace.State state = (Trace.State) o;
            // The state's index is the number of states added before it. For example, the third
            // state added gets 2.
            state.setStateListIndex(stateIndexes.size());
            // Stores the position this element will take once super.add appends it, so it must be
            // read before that call.
            stateIndexes.add(new Integer(this.size()));
        }
        return super.add(o);
    }

    /**
     * Get state list
     * 
     * @return List of states
     */
    public List getStateList() {
        return stateList;
    }

    /**
     * Read-only view over the states held in the outer list. Mutating methods keep the
     * AbstractList behavior of throwing UnsupportedOperationException.
     */
    private class StateList extends AbstractList implements Serializable {
        
        private static final long serialVersionUID = -4583289348393629516L;

        /**
         * Get state from list by index
         * 
         * @param i index
         * 
         * @return Trace.State
         */
        public Object get(int i) {
            return ScenarioChildrenList.this.get(((Integer) stateIndexes.get(i)).intValue());
        }

        /**
         * Get states number
         * 
         * @return int
         */
        public int size() {
            return stateIndexes.size();
        }

        /**
         * Get index of given state in states list
         * @param o State in states list
         * 
         * @return int
         */
        public int indexOf(Object o) {
            // Relies on the index stored at add time, so o must be a State from this list. Any
            // other object causes a ClassCastException or a wrong answer. The same holds for
            // lastIndexOf.
            Trace.State state = (Trace.State) o;
            return state.getStateListIndex();
        }

        /**
         * Get last index of given state in states list
         * @param o State in states list
         * 
         * @return int
         */
        public int lastIndexOf(Object o) {
            Trace.State state = (Trace.State) o;
            return state.getStateListIndex();
        }
    }
}
