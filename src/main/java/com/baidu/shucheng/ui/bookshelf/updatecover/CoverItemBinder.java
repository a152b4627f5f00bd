/*
 * Binds one cover grid item from its CoverItemState; CoverBinderFactory chooses the binder.
 */
package com.baidu.shucheng.ui.bookshelf.updatecover;

interface CoverItemBinder {
    void bind(CoverItemState state);
}
