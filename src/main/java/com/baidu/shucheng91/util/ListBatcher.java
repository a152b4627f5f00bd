package com.baidu.shucheng91.util;

import java.util.ArrayList;
import java.util.List;

/** Works through a list in batches. */
public class ListBatcher {

    /** Handles one batch; false stops the work. */
    public interface BatchAction<T> {
        boolean onBatch(List<T> items);
    }

    /** Hands the list to the action in batches of batchSize, in order; false when a batch stopped it. */
    public static <T> boolean forEachBatch(List<T> list, BatchAction<T> action, int batchSize) {
        if (list == null || action == null) {
            return true;
        }
        int size = Math.max(batchSize, 1);
        for (int from = 0; from < list.size(); from += size) {
            List<T> batch = new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
            if (!action.onBatch(batch)) {
                return false;
            }
        }
        return true;
    }
}
