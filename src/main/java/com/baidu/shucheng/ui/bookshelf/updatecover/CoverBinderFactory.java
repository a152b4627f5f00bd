package com.baidu.shucheng.ui.bookshelf.updatecover;

/** The add placeholder has its own binder; every other cover is a picture. */
class CoverBinderFactory {
    static CoverItemBinder create(int viewType) {
        return viewType == CoverConfig.VIEW_TYPE_ADD ? new AddCoverItemBinder() : new CoverPictureBinder(viewType);
    }
}
