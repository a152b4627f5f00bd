package com.baidu.shucheng91.zone.ndaction;

/**
 * Opens the comic discussion page (the "url" put in) in the app's service-page screen.
 */
class ComicSnsRequest extends SnsPageRequest {

    ComicSnsRequest(ActionType action) {
        super(action);
    }
}
