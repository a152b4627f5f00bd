package com.baidu.shucheng.ui.bookshelf.move;

/** The screen that FileMover reports to: progress while the files move, then the end. */
interface MoveCallback {
    void showProgress();

    /** Called on FileMover's worker thread once every selected file is handled. */
    void onMoveFinished();
}
