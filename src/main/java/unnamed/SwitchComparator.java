/*
 * A single Comparator class whose kind field, set at construction, chooses one of several
 * unrelated orderings. Each instance serves one element type, and compare casts both arguments to
 * that type, so mixing kinds with the wrong objects throws ClassCastException. Several kinds
 * delegate to ValueComparisons.compareNullable, and kinds 0 and 1 first reduce each group to the
 * highest rank of its entries.
 */
package unnamed;

import android.view.View;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public final class SwitchComparator implements Comparator {

    /**
     * Kind 10 matches no case, so the shared instance uses the default branch and compares Long
     * values numerically.
     */
    public static final SwitchComparator DEFAULT_INSTANCE = new SwitchComparator(10);

    public final int kind;

    public SwitchComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 0: {
                // Each group is ranked by its entry whose kind has the largest index in
                // OptionOrder.kindOrder, and the two ranks are compared. For example, indexes {1,
                // 4} against {3} give 4 against 3, so a sorts after b.
                Iterator it = ((OptionGroup) a).entries.iterator();
                if (it.hasNext()) {
                    Integer maxPreference = OptionOrder.kindOrder.indexOf(((OptionEntry) it.next()).kind);
                    while (it.hasNext()) {
                        Integer preference = OptionOrder.kindOrder.indexOf(((OptionEntry) it.next()).kind);
                        if (maxPreference.compareTo(preference) < 0) {
                            maxPreference = preference;
                        }
                    }
                    Iterator itB = ((OptionGroup) b).entries.iterator();
                    if (itB.hasNext()) {
                        Integer maxPreferenceB = OptionOrder.kindOrder.indexOf(((OptionEntry) itB.next()).kind);
                        while (itB.hasNext()) {
                            Integer preference = OptionOrder.kindOrder.indexOf(((OptionEntry) itB.next()).kind);
                            if (maxPreferenceB.compareTo(preference) < 0) {
                                maxPreferenceB = preference;
                            }
                        }
                        return ValueComparisons.compareNullable(maxPreference, maxPreferenceB);
                    }
                }
                // Reached when either group has no entries; the empty case goes to
                // CollectionErrors.emptyCollection.
                CollectionErrors.emptyCollection();
                return 0;
            }

            case 1: {
                Iterator it = ((OptionGroup) a).entries.iterator();
                if (it.hasNext()) {
                    // Same scheme as kind 0, except that each entry's code is wrapped in an
                    // EntryCode and ranked by its index in OptionOrder.codeOrder.
                    Integer imp1 = OptionOrder.codeOrder.indexOf(new EntryCode(((OptionEntry) it.next()).code));
                    while (it.hasNext()) {
                        Integer num = OptionOrder.codeOrder.indexOf(new EntryCode(((OptionEntry) it.next()).code));
                        if (imp1.compareTo(num) < 0) {
                            imp1 = num;
                        }
                    }
                    Iterator it2 = ((OptionGroup) b).entries.iterator();
                    if (it2.hasNext()) {
                        Integer imp2 = OptionOrder.codeOrder.indexOf(new EntryCode(((OptionEntry) it2.next()).code));
                        while (it2.hasNext()) {
                            Integer num = OptionOrder.codeOrder.indexOf(new EntryCode(((OptionEntry) it2.next()).code));
                            if (imp2.compareTo(num) < 0) {
                                imp2 = num;
                            }
                        }
                        return ValueComparisons.compareNullable(imp1, imp2);
                    }
                }
                CollectionErrors.emptyCollection();
                return 0;
            }

            case 2:
                return ValueComparisons.compareNullable(((OrderedEntry) a).order, ((OrderedEntry) b).order);

            case 3:
                return ValueComparisons.compareNullable(((OrderedItem) a).order, ((OrderedItem) b).order);

            case 4:
                View v1 = (View)a;
                View v2 = (View)b;
                // Sorts views by their top coordinate, so the view higher on screen comes first.
                return v1.getTop() - v2.getTop();

            case 5:
                // The arguments are swapped, so a higher priority sorts first.
                return ValueComparisons.compareNullable(((PrioritizedItem) b).priority, ((PrioritizedItem) a).priority);

            case 6:

                return ValueComparisons.compareNullable(((SortableRecord) a).sortKey, ((SortableRecord) b).sortKey);

            case 7:

                Object a1 = a;
                Object b1 = b;
                // A value of a lower type code sorts before one of a higher type code whatever the
                // values are; for example, type codes 3 and 5 give -2, so a comes first. Values of
                // equal type are compared natively according to the ordinal that
                // CodeOrdinals.ordinalOf returns.
                int typeA = EncoderChainUtils.typeCodeOf(a1);
                int typeB = EncoderChainUtils.typeCodeOf(b1);

                if (typeA == typeB) {
                    switch (CodeOrdinals.ordinalOf(typeA)) {
                        case 0:
                            return ((Boolean) a1).compareTo((Boolean)b1);
                        case 1:
                            return ((String)a1).compareTo((String)b1);
                        case 2:
                            return ((Long)a1).compareTo((Long)b1);
                        case 3:
                            return ((Double)a1).compareTo((Double)b1);
                    }
                    throw null;
                }
                boolean nullType1 = typeA == 0;
                boolean nullType2 = typeB == 0;
                if (nullType1 || nullType2) {
                    throw null;
                }
                return typeA - typeB;

            case 8:
                // Map entries are ordered by their String keys, which are compared
                // lexicographically.
                return ((String) ((Map.Entry) a).getKey()).compareTo((String) ((Map.Entry) b).getKey());

            case 9:
                Comparable a2Comparable = (Comparable)a;
                // Natural ordering, so a must be Comparable and accept b.
                return a2Comparable.compareTo(b);

            default:
                return Long.compare(((Long) a).longValue(), ((Long) b).longValue());
        }
    }
}
