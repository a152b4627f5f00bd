package com.baidu.netprotocol;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the protocol's value objects (forms, items, frames).
 */
public class Args implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Whether the object holds nothing to show. */
    public boolean isEmpty() {
        return false;
    }

    /** True when the decoded value list can fill this object: it holds at least one value. */
    public boolean checkDataSize(List list) {
        return list != null && !list.isEmpty();
    }
}
