package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ListUtils {
    private ListUtils() {}

    /** A read-only list of the items. */
    @SafeVarargs
    public static <T> List<T> listOf(T... items) { return Collections.unmodifiableList(Arrays.asList(items)); }

    /** A list of the items that can grow. */
    @SafeVarargs
    public static <T> List<T> mutableListOf(T... items) { return new ArrayList<>(Arrays.asList(items)); }
}
