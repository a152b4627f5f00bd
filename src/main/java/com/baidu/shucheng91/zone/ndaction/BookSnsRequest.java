package com.baidu.shucheng91.zone.ndaction;

/**
 * Opens the book discussion page (the "url" put in) in the app's service-page screen.
 */
class BookSnsRequest extends SnsPageRequest {

    BookSnsRequest(ActionType action) {
        super(action);
    }
}
