package lanrania;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ArrayUtil {
    public static final Comparator<String> NATURAL_ORDER = Comparator.naturalOrder();

    /**
     * The elements of first that the comparator finds in second, in first's order and spelling.
     */
    public static String[] intersect(Comparator<String> comparator, String[] first, String[] second) {
        List<String> result = new ArrayList<>();
        // Compares first.length × second.length times. Duplicates in first are all kept.
        for (String a : first) {
            if (indexOf(comparator, second, a) != -1) {
                result.add(a);
            }
        }
        // Empty when either array is empty.
        return result.toArray(new String[0]);
    }

    /**
     * Index of the first element the comparator finds equal to value, or -1.
     */
    public static int indexOf(Comparator<String> comparator, String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (comparator.compare(array[i], value) == 0) {
                return i;
            }
        }
        return -1;
    }
}
