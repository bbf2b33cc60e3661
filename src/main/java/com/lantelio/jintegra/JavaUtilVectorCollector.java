/*
 * Adapts a java.util.Vector to a collection interface that uses 1-based numeric positions.
 * canHandle stores the Vector that item, add, remove, count and _NewEnum then operate on, so it
 * must have returned true before they are called. Numeric positions are shifted down by one before
 * reaching the Vector. When Dispatch.legacyMode is set, a Number passed as before, after or to
 * remove is treated as an element and found by equals.
 */
package com.lantelio.jintegra;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

public class JavaUtilVectorCollector implements Collectionable {

    /**
     * Assigned only in canHandle and read by every other instance method.
     */
    Vector vector;

    public Object item(Object param) throws AutomationException {

        // unwrap an array argument to its first element
        if (param != null && param.getClass().isArray()) param = Array.get(param, 0);

        // Only a Number is accepted: item(1) reads elementAt(0), and an index out of range makes
        // elementAt throw ArrayIndexOutOfBoundsException.
        if (param==null || !(param instanceof Number))
            throw new AutomationException(0x80020005L);

        int index = ((Number) param).intValue() - 1; //parameter is 1 based
        Object result = vector.elementAt(index);

        // A null element is turned into an error, so item never returns null.
        if (result == null) throw new AutomationException(0x80020005L);

        return result;
    }

    public void add(Object object, Object key, Object before, Object after) throws AutomationException {
        // Read once so both branches below test the same value of the mode.
        boolean legacyMode=Dispatch.legacyMode;

        //key cannot be specified
        Log.log(Log.LEVEL_DEBUG, decode("")+key);
        if (key != null)
            throw new AutomationException(0x80020005L, Messages.KEY_CANNOT_BE_SPECIFIED);

        //only one of Before or After can be specified
        if (before != null) {
            if (after != null)
                throw new AutomationException(0x80020005L, Messages.BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED);

            // Outside legacy mode, before 2 on [a, b, c] inserts at slot 1, giving [a, x, b, c];
            // in legacy mode the Number is looked up as an element instead.
            if (before instanceof Number) {
                int index = ((Number) before).intValue() - 1; //parameter is 1 based
                if (!legacyMode) {
                    vector.insertElementAt(object, index);
                    return;
                }
            }

            // indexOf finds the first element equal to before; inserting there shifts that element
            // and everything after it one place later.
            int index = vector.indexOf(before);
            if (index == -1)
                throw new AutomationException(0x80020005L, Messages.BEFORE_OBJECT_NOT_FOUND);

            vector.insertElementAt(object, index);

            return;
        }

        if (after != null) {
            if (before != null)
                throw new AutomationException(0x80020005L, Messages.BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED);

            if (after instanceof Number) {
                // The minus one here and the plus one at the insert cancel out: after 2 on [a, b,
                // c] inserts at slot 2, giving [a, b, x, c].
                int index = ((Number) after).intValue() - 1; //parameter is 1 based
                if (!legacyMode) {
                    vector.insertElementAt(object, index + 1);
                    return;
                }
            }

            int index = vector.indexOf(after);
            if (index == -1)
                throw new AutomationException(0x80020005L, Messages.AFTER_OBJECT_NOT_FOUND);

            // Inserts directly behind the first element equal to after.
            vector.insertElementAt(object, index + 1);
            return;
        }

        // With neither before nor after given, the object is appended at the end.
        vector.addElement(object);
    }


    public int count() throws AutomationException {
        return vector.size();
    }

    public Enumeration _NewEnum() throws AutomationException {
        // elements() walks the vector from index 0, and the result is wrapped in
        // EnumerationWrapper.
        return new EnumerationWrapper(vector.elements());
    }

    public void remove(Object param) throws AutomationException {
        //cannot be null; may be an index or an element
        if (param == null)
            throw new AutomationException(0x80020005L);

        // Outside legacy mode a Number removes by 1-based position; otherwise the first equal
        // element is removed, and AutomationException reports it when none matches.
        if (param instanceof Number) {
            int index = ((Number) param).intValue() - 1; //parameter is 1 based
            if (!Dispatch.legacyMode) {
                vector.removeElementAt(index);
                return;
            }
        }

        if (!vector.removeElement(param))
            throw new AutomationException(0x80020005L, Messages.OBJECT_NOT_FOUND);
    }

    public boolean canHandle(Object collection) {
        // Only a Vector is accepted and kept for later calls; a rejected collection leaves the
        // stored vector as it was.
        if (collection instanceof Vector) {
            vector = (Vector) collection;
            return true;
        }
        return false;
    }

    /**
     * Returns x with each character XORed against the key character at position j mod 5, so
     * applying it twice restores the input.
     */
    private static String decode(String x){char[]y=x.toCharArray();for(int j=0,l=y.length;j<l;j++)y[j]^="\023{\021Xs"
            .charAt(j%5);return new String(y);}

}
