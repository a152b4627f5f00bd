package com.baidu.pandareader.engine.pageturn;

public class PageTurnHelper {

    /**
     * Page-turning mode 0 is the simulated (curl) turn.
     */
    public static boolean isSimulation(int pageTurningMode) {
        return pageTurningMode == 0;
    }
}
