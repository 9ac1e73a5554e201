package unnamed;

import java.util.List;

public final class CollectionUtil {
    private CollectionUtil() {}

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List toList(Iterable items) { return CollectionUtils.copyOf(items); }
}
