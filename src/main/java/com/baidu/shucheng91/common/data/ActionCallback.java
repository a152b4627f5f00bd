package com.baidu.shucheng91.common.data;

import com.baidu.shucheng91.common.image.PullCallback;

/**
 * The callback of a {@link DataPullover} request: onPulled(id, result, DataPullover.ResponseInfo)
 * and onError(id, errorCode, DataPullover.ResponseInfo), as {@link PullCallback}.
 */
public interface ActionCallback<T> extends PullCallback<T> {
}
