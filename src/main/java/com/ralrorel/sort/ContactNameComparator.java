/*
 * Orders ContactItem objects by display name through a raw Comparator. Null names go after all
 * named items, and two null names compare equal.
 */
package com.ralrorel.sort;

import com.ralrorel.browse.items.ContactItem;

import java.util.Comparator;

public class ContactNameComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        ContactItem child1 = (ContactItem)lhs;
        ContactItem child2 = (ContactItem)rhs;
        return compareItems(child1,child2);
    }

    public int compareItems(ContactItem child1, ContactItem child2) {

        String displayName1 = child1.GetDisplayName();
        String displayName2 = child2.GetDisplayName();

        int result = 0;

        if ((displayName1 != null) && (displayName2 != null)) {
            // String.compareTo is case-sensitive, so "Bob" precedes "alice" because 'B' (66) sorts
            // before 'a' (97).
            result = displayName1.compareTo(displayName2);
        }
        else if ((displayName1 == null) && (displayName2 != null)) {
            result = 1;
        }
        else if ((displayName1 != null)) {
            result = -1;
        }

        return result;
    }
}
