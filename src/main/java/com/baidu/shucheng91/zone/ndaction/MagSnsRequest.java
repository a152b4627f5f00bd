package com.baidu.shucheng91.zone.ndaction;

/**
 * Opens the mag discussion page (the "url" put in) in the app's service-page screen.
 */
class MagSnsRequest extends SnsPageRequest {

    MagSnsRequest(ActionType action) {
        super(action);
    }
}
