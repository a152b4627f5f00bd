/*
 * A push presenter's lifecycle: it is started, then stopped.
 */
package com.baidu.shucheng91.setting.push.contract;

public interface PushPresenter {

    void start();

    void stop();
}
