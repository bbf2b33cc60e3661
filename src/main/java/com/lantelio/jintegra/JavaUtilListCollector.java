/*
 * Adapts a java.util.List to a collection interface that uses 1-based numeric positions. item,
 * add, remove and count all act on the list that canHandle last accepted and stored in the list
 * field, so canHandle must have returned true before any of them is called. A Number given as a
 * position is shifted down by one before it reaches the List. When Dispatch.legacyMode is set, a
 * Number passed as before, after or to remove is instead treated as an element and found with
 * indexOf or remove(Object).
 */
package com.lantelio.jintegra;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.List;

public class JavaUtilListCollector implements Collectionable {

    /**
     * Set only by canHandle; every other instance method dereferences it.
     */
    List list;

    // fails when the required class is not available
    JavaUtilListCollector() throws ClassNotFoundException {
        // Loading the List class by name makes the constructor fail with ClassNotFoundException
        // wherever that class cannot be loaded.
        Class.forName(List.class.getName());
    }

    public Object item(Object param) throws AutomationException {
        // unwrap an array argument to its first element
        if (param != null && param.getClass().isArray()) param = Array.get(param, 0);
        // Only a Number is accepted, so item(1) returns list.get(0); an index outside the list
        // makes List.get throw IndexOutOfBoundsException rather than AutomationException.
        if (param==null || !(param instanceof Number)) {
            Log.logInfo(Messages.translate(Messages.PARAMETER_NOT_A_NUMBER, param));
            throw new AutomationException(0x80020005L);
        }
        int index = ((Number) param).intValue() - 1; //parameter is 1 based
        Object result = list.get(index);
        // A stored null is reported as an error, so item never returns null.
        if (result == null) throw new AutomationException(0x80020005L);
        return result;
    }

    public void add(Object object, Object key, Object before, Object after) throws AutomationException {
        // Read once, so every check in this call uses the same value of the mode.
        boolean legacyMode=Dispatch.legacyMode;
        //key cannot be specified
        if (key != null)
            throw new AutomationException(0x80020005L, Messages.KEY_CANNOT_BE_SPECIFIED);

        //only one of Before or After can be specified
        if (before != null) {
            if (after != null)
                throw new AutomationException(0x80020005L, Messages.BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED);

            // Outside legacy mode a Number is a 1-based position: with [a, b, c] and before 2,
            // index 1 gives [a, x, b, c]. In legacy mode the Number falls through and is searched
            // for as an element.
            if (before instanceof Number) {
                int index = ((Number) before).intValue() - 1; //parameter is 1 based
                if (!legacyMode) {
                    list.add(index, object);
                    return;
                }
            }

            // indexOf matches by equals and finds the first occurrence; the new object takes that
            // slot and pushes the match one place later.
            int index = list.indexOf(before);
            if (index == -1)
                throw new AutomationException(0x80020005L, Messages.BEFORE_OBJECT_NOT_FOUND);

            list.add(index, object);

            return;
        }

        if (after != null) {
            if (before != null)
                throw new AutomationException(0x80020005L, Messages.BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED);

            if (after instanceof Number) {
                // With [a, b, c] and after 2, index is 2 and the result is [a, b, x, c]; after 3
                // appends at the end.
                int index = ((Number) after).intValue(); //parameter is 1 based, so this is the slot after it
                if (!legacyMode) {
                    list.add(index, object);
                    return;
                }
            }

            int index = list.indexOf(after);
            if (index == -1)
                throw new AutomationException(0x80020005L, Messages.AFTER_OBJECT_NOT_FOUND);

            // index + 1 places the object directly behind the first equal element.
            list.add(index + 1, object);

            return;
        }

        // With neither before nor after given, the object is appended.
        list.add(object);
    }


    public int count() throws AutomationException {
        return list.size();
    }

    public Enumeration _NewEnum() throws AutomationException {
        // A new list iterator is made on each call, so every enumeration starts at the first
        // element.
        return new EnumerationWrapper(new ListIteratorAdapter(list.listIterator()));
    }

    public void remove(Object param) throws AutomationException {
        //cannot be null; may be an index or an element
        if (param == null)
            throw new AutomationException(0x80020005L);

        // Outside legacy mode a Number removes by 1-based position, so 1 removes list.get(0); in
        // legacy mode, and for any other type, the first element equal to param is removed, or
        // AutomationException reports that none was found.
        if (param instanceof Number) {
            int index = ((Number) param).intValue() - 1; //parameter is 1 based
            if (!Dispatch.legacyMode) {
                list.remove(index);
                return;
            }
        }

        if (!list.remove(param))
            throw new AutomationException(0x80020005L, Messages.OBJECT_NOT_FOUND);
    }

    public boolean canHandle(Object collection) {
        // Any List is accepted and kept as the target of later calls; a rejected collection leaves
        // the stored list unchanged.
        if (collection instanceof List) {
            list = (List) collection;
            return true;
        }
        return false;
    }

    /**
     * Returns x with each character XORed against the key character at position j mod 5, so
     * applying it twice gives back the input.
     */
    private static String decode(String x){char[]y=x.toCharArray();for(int j=0,l=y.length;j<l;j++)y[j]^="aAp3Q".charAt(j%5);return new String(y);}

}
