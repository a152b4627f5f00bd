/*
 * Shows a full-screen dialog for one local book file, with its cover, title, reading progress or
 * type and size, and buttons to browse to it, import or share it, open its detail page, change its
 * cover or rename it. showDialog builds the ContentDialog once and reuses it, and bindViews fills
 * the views on every show. The volatile editing flag, set only by setEditMode, decides whether
 * clicks and the back key leave rename mode or do their normal action. A rename checks the new
 * name, builds the target path, then runs BookNames.renameBook through the activity's waiting
 * screen. On success it updates filePath and fileName and signals the bookshelf handler.
 */
package com.baidu.shucheng.ui.bookshelf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.NdlFile;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookshelf.importmenu.ImportMenuCache;
import com.baidu.shucheng.ui.bookshelf.updatecover.UpdateCoverActivity;
import com.baidu.shucheng.ui.common.ContentDialog;
import com.baidu.shucheng.ui.filebrowser.FileBrowserActivity;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookread.cartoon.common.CartoonChapterCounter;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.CoverImageLoader;
import com.baidu.shucheng91.common.BookDownloadDialog;
import com.baidu.shucheng91.common.data.FavoriteListItem;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.favorite.BookMarkDao;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.favorite.FavoriteHelper;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.util.ImageProcessor;
import com.baidu.shucheng91.util.file.PathUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.baidu.shucheng91.zone.search.SearchDataHelper;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Not a Dialog itself: it owns a ContentDialog made on the first showDialog call and is the click
 * listener for every button in that dialog.
 */
public class BookFileInfoDialog implements View.OnClickListener {
    /**
     * Chooses between two layouts: shelf items get share, detail and reading-progress text, while
     * other files get an import label and an extension/size line.
     */
    private boolean isBookshelfItem = false;
    private Activity activity;
    private String filePath;
    private String bookId;
    private String fileName;
    private String lastRead;
    private String sizeText;
    /**
     * Cover size in pixels, read from dimension resources and cut to int, then passed to the cover
     * loader in loadCover.
     */
    private int coverWidth;
    private int coverHeight;
    private ContentDialog dialog;
    private View renamePanel;
    private EditText nameInput;
    private View clearButton;
    private TextView titleView;
    private View detailButton;
    private View extraPanel;
    private View dividerView;
    /**
     * Read by onClick, the back-key listener and the editor action path. Changed only through
     * setEditMode, so the flag and the visible panels stay in step.
     */
    private volatile boolean editing = false;
    /**
     * Helper objects passed to BookNames.renameBook, built on the first rename and reused on later
     * ones.
     */
    private ArrayList<Object> arr;
    /**
     * Shown from the share listener when share data for the book is missing.
     */
    private BookDownloadDialog shelfUpdater;
    private ImageView iconView;
    private TextView infoView;

    /**
     * Only stores the values and reads the cover size. No view exists until showDialog runs.
     */
    public BookFileInfoDialog(Activity activity, String filePath, String bookId, String fileName, boolean isBookshelfItem, String lastRead, String sizeText) {
        this.activity = activity;
        this.filePath = filePath;
        this.bookId = bookId;
        this.fileName = fileName;
        this.isBookshelfItem = isBookshelfItem;
        this.lastRead = lastRead;
        this.sizeText = sizeText;
        this.coverWidth = (int) activity.getResources().getDimension(R.dimen.file_browser_cover_width);
        this.coverHeight = (int) activity.getResources().getDimension(R.dimen.file_browser_cover_height);
        this.shelfUpdater = new BookDownloadDialog();
    }

    @Override
    public void onClick(View v) {
        // Returns without acting when Utils.isClickAllowed(500) says no, so fast repeated taps
        // don't start two actions.
        if (!Utils.isClickAllowed(500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.book_info_rename_btn:
                setEditMode(true);
                break;
            // The confirm button does nothing unless rename mode is on.
            case R.id.ok:
                if (editing) {
                    renameFile();
                }
                break;
            // Tapping outside the panel, or the close button, first leaves edit mode, and closes
            // the dialog only when not editing.
            case R.id.root:
            case R.id.close:
                if (editing) {
                    cancelEdit();
                } else {
                    dismissDialog();
                }
                break;
            // Emptying the field makes textWatcher hide this clear button.
            case R.id.edit_clear:
                nameInput.setText("");
                break;
            default:
                // While editing, a tap on any other button only leaves rename mode; its own action
                // needs a later tap.
                if (editing) {
                    cancelEdit();
                    break;
                }
                switch (v.getId()) {
                    case R.id.book_select_file_btn:
                        dismissDialog();
                        Intent browserIntent = new Intent(activity, FileBrowserActivity.class);
                        browserIntent.putExtra("gotoPath", filePath);
                        activity.startActivity(browserIntent);
                        break;
                    // Dismisses first, then passes the file to BookNames.importFile through
                    // shareFile.
                    case R.id.book_read_btn:
                        dismissDialog();
                        shareFile();
                        break;
                    case R.id.book_share_info:
                        dismissDialog();
                        ShareDialog2 shareDialog = new ShareDialog2(activity, null, bookId, true);
                        // For cartoon files the share request also carries the last-read chapter
                        // id from getLastChapterId, with "0" as the second value.
                        if (BookFileValidator.isCartoon(filePath)) {
                            shareDialog.setRequestParams(getLastChapterId(), "0");
                        }
                        shareDialog.setListener(new ShareDialog2.ShareDialogListener() {
                            @Override
                            public void onShareDataMissing(String bookId) {
                                if (activity != null && !activity.isFinishing()) {
                                    // Uses the dialog's own bookId and fileName, and only while
                                    // the activity is still alive.
                                    shelfUpdater.show(activity, BookFileInfoDialog.this.bookId, fileName);
                                }
                            }
                        });
                        shareDialog.showShare();
                        break;
                    case R.id.book_detail_btn:
                        // The detail page gets a source value that SearchDataHelper works out from
                        // the file path.
                        BaseBookDetailActivity.openBookDetail(activity, bookId, null, SearchDataHelper.resolveSource(filePath));
                        dismissDialog();
                        break;
                    case R.id.book_update_cover:
                        Intent intent = new Intent(activity, UpdateCoverActivity.class);
                        // UpdateCoverActivity gets the file as a File extra and the count as the
                        // string "1".
                        intent.putExtra("selected_file", new File(filePath));
                        intent.putExtra("selected_count", String.valueOf(1));
                        activity.startActivity(intent);
                        dismissDialog();
                        break;
                }
        }
    }

    /**
     * Looks up the action icons and styles three of them every time. The fourth is styled only for
     * shelf items. For other files the share slot is relabelled as import and gets a new icon, and
     * book_share_info gets this listener only in the shelf branch.
     */
    private void bindActions(View v) {
        ImageView contactBtn;
        ImageView contactText;
        ImageView callBtn;
        contactBtn = (ImageView) v.findViewById(R.id.book_select_file_icon);
        callBtn = (ImageView) v.findViewById(R.id.book_update_cover_icon);
        iconView = (ImageView) v.findViewById(R.id.book_detail_icon);
        infoView = (TextView) v.findViewById(R.id.contact_text);
        contactText = (ImageView) v.findViewById(R.id.contact_num);
        Utils.applyIconStyle(contactBtn);
        Utils.applyIconStyle(callBtn);
        Utils.applyIconStyle(iconView);
        v.findViewById(R.id.book_select_file_btn).setOnClickListener(this);
        v.findViewById(R.id.book_read_btn).setOnClickListener(this);
        v.findViewById(R.id.book_info_rename_btn).setOnClickListener(this);
        if (isBookshelfItem) {
            Utils.applyIconStyle(contactText);
            v.findViewById(R.id.book_share_info).setOnClickListener(this);
        } else {
            TextView shareText = (TextView) v.findViewById(R.id.book_share_text);
            shareText.setText(R.string.book_import);
            shareText.setTextColor(ApplicationInit.baseContext.getResources().getColor(R.color.book_shelf_drop_btn));
            contactText.setImageResource(R.drawable.bookshelf_book_import2);
        }
    }

    /**
     * Sets the title, then picks the progress text. Shelf items follow three cases (cartoon, epub,
     * any other file) and also show sizeText and the detail button. Other files show the last-read
     * text plus an extension/size line.
     */
    private void bindInfo(View v) {
        TextView lastReadView = (TextView) v.findViewById(R.id.book_info_last_read);
        TextView detailText = (TextView) v.findViewById(R.id.book_detail_btn);
        TextView titleText = this.titleView;
        TextView typesText = (TextView) v.findViewById(R.id.book_info_types);
        TextView sizeTextView = (TextView) v.findViewById(R.id.book_info_size);
        TextView shareTextView = (TextView) v.findViewById(R.id.book_share_text);
        String last = "";
        titleText.setText(fileName);
        if (isBookshelfItem) {
            if (BookFileValidator.isCartoon(filePath)) {
                // A saved progress string is shown as it is. Without one, the "not read" text
                // appears at once and the chapter count is filled in later.
                if (!TextUtils.isEmpty(lastRead)) {
                    last = lastRead;
                    lastReadView.setText(last);
                } else {
                    last = activity.getString(R.string.book_not_have_read);
                    lastReadView.setText(last);
                    final TextView o = lastReadView;
                    // Chapter counting may touch files, so it runs in the background and only the
                    // view update goes back to the UI thread.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            int ccc = new CartoonChapterCounter().getChapterCount(fileName, bookId);
                            // If the counter gives 0 or less, the chapter number stored in the NDL
                            // file is used. If that file can't be read, the count stays as it was.
                            if (ccc <= 0) {
                                NdlFile ndlFile = BookFileValidator.readNdlFile(filePath);
                                if (ndlFile != null) {
                                    ccc = ndlFile.getChapternum();
                                }
                            }
                            final int finalCcc = ccc;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Appends "/N话" only when the count is positive and the view
                                    // still shows the "not read" text, so a text set since then
                                    // isn't overwritten. A count of 12 gives the not-read text
                                    // followed by "/12话".
                                    new CacheLoader().updateState(4, bookId);
                                    if (finalCcc != -1) {
                                        if (o.getText().toString().equals(activity.getResources().getString(R.string.book_not_have_read))) {
                                            if (finalCcc > 0) {
                                                o.setText(o.getText() + "/" + finalCcc + "话");
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            } else if (BookFileValidator.isEpub(filePath)) {
                // Epub with no progress shows the epub type label. Otherwise the progress is
                // formatted by BookNames.formatEpubProgress.
                if (TextUtils.isEmpty(lastRead)) {
                    last = activity.getString(R.string.book_type_epub);
                } else {
                    last = BookNames.formatEpubProgress(lastRead);
                }
                lastReadView.setText(last);
                shareTextView.setText(R.string.book_share);
            } else {
                // Any other shelf file shows the text type label, or the last-read template filled
                // with the formatted progress.
                if (TextUtils.isEmpty(lastRead)) {
                    last = activity.getString(R.string.book_type_text);
                } else {
                    last = activity.getString(R.string.book_last_read, BookNames.formatLastRead(lastRead));
                }
                lastReadView.setText(last);
                shareTextView.setText(R.string.book_share);
            }
            // The shelf size comes from the caller's sizeText. The non-shelf branch below measures
            // the file on disk.
            sizeTextView.setText(sizeText);
            detailText.setVisibility(View.VISIBLE);
            detailText.setOnClickListener(this);
        } else {
            if (TextUtils.isEmpty(lastRead)) {
                last = activity.getString(R.string.book_type_text);
            } else {
                last = activity.getString(R.string.book_last_read, BookNames.formatLastRead(lastRead));
            }
            typesText.setVisibility(View.VISIBLE);
            // Shows the upper-cased extension, a "/", then the file length formatted by PathUtils.
            typesText.setText(Utils.getFileExtension(filePath).toUpperCase());
            typesText.append("/");
            typesText.append(PathUtils.formatFileSize(new File(filePath).length()));
            lastReadView.setText(last);
        }
    }

    /**
     * An empty path only shows the import error toast. Otherwise the file is imported and a short
     * toast follows.
     */
    private void shareFile() {
        String path = filePath;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            BookNames.importFile(activity, file);
            ToastUtil.showShort(R.string.book_not_importing_found_action);
        } else {
            ToastUtil.show(R.string.book_import_error);
        }
    }

    /**
     * Leaves rename mode, hides the keyboard and shows a toast. Used by outside taps, close, other
     * buttons and the back key while editing.
     */
    private void cancelEdit() {
        setEditMode(false);
        Utils.hideSoftInput((View) nameInput);
        ToastUtil.show(R.string.ok);
    }

    /**
     * Checks run in order: blank name, allowed characters, same path, existing target. Only then
     * does the rename run on the waiting screen. Every early return keeps the dialog in rename
     * mode, except the same-path case.
     */
    private void renameFile() {
        String name = nameInput.getText().toString();
        // A name made only of whitespace counts as blank, and so does an empty one.
        if (name.trim().equals("")) {
            ToastUtil.show(activity.getString(R.string.search_file_name_can_not_be_null));
            return;
        }
        // Letters, digits, CJK characters, whitespace and a few punctuation marks
        String format = "[0-9a-zA-Z\\u4e00-\\u9fa5\\s\uff1a\\-_\u201d\u201c\uff0c\u300a\u300b]*";
        // matches must cover the whole string, so one character outside the set rejects the name.
        if (!name.matches(format)) {
            ToastUtil.showShort(activity.getString(R.string.edittext_restrict_text));
            return;
        }
        String srcPath = filePath;
        String tag = filePath;
        // Keeps the parent directory of the current path and adds the new name. "/x/y/old.epub"
        // renamed to "new" starts as "/x/y/new".
        String dstPath = tag.substring(0, tag.lastIndexOf("/")) + "/" + name;

        File ff = new File(srcPath);
        if (!ff.isDirectory()) {
            // Folders keep the bare name. Files get the source extension back, because "." is not
            // in the allowed pattern. So "/sdcard/books/a.txt" renamed to "b" becomes
            // "/sdcard/books/b.txt". A file name without "." keeps the bare name.
            if (srcPath.lastIndexOf(".") > srcPath.lastIndexOf("/")) {
                dstPath += srcPath.substring(srcPath.lastIndexOf("."));
            }
        }
        // Typing the current name back, for example "a" for a.txt, gives the same path. Rename
        // mode is then closed with no file work.
        if (dstPath.equals(srcPath)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setEditMode(false);
                }
            });
            Utils.hideSoftInput((View) nameInput);
            return;
        }
        // Won't replace another file: an existing target stops the rename before any work.
        if (new File(dstPath).exists()) {
            ToastUtil.show(R.string.FileBrowserActivity_25);
            return;
        }
        Utils.hideSoftInput((View) nameInput);
        final String finalDstPath = dstPath;
        // The work runs only through BaseActivity.showWaiting. For any other activity type,
        // showWaiting does nothing and the file is not renamed.
        showWaiting(new Runnable() {
            @Override
            public void run() {
                try {
                    // Created on the first rename and kept for later renames of this dialog.
                    if (arr == null) {
                        arr = new ArrayList<Object>(2);
                        arr.add(new com.baidu.shucheng91.favorite.CacheLoader());
                        arr.add(new com.baidu.shucheng91.favorite.BookMarkDao());
                        arr.add(new FavoriteListItem());
                    }
                    int result = BookNames.renameBook(ff, finalDstPath, arr);
                    if (result == BookNames.RESULT_SUCCESS) {
                        // On success the import menu cache is cleared, and filePath and fileName
                        // are moved to the new path. Later buttons and the title then use the new
                        // file.
                        ImportMenuCache.invalidate();
                        filePath = finalDstPath;
                        fileName = Utils.getFileTitle(filePath);
                        // setEditMode changes views, so it is posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setEditMode(false);
                            }
                        });
                        ToastUtil.show(R.string.edit_ok);
                        // Message 101 goes to the bookshelf handler after a successful rename.
                        BookshelfManager.getInstance().getHandler().sendEmptyMessage(101);
                    } else {
                        ToastUtil.show(R.string.edit_failed);
                    }
                    return;
                } catch (Exception e) {
                    Logger.error(e);
                    ToastUtil.show(R.string.edit_failed);
                    return;
                }
            }
        });
    }

    /**
     * Reports a "shelfBookDetail" event with the book id, or "-1" when the id is empty.
     */
    private void reportBookDetail() {
        Map<String, Object> params = new HashMap<>();
        String bookId = this.bookId;
        params.put("book_id", TextUtils.isEmpty(bookId) ? "-1" : bookId);
        StatHelper.onEvent(activity, "shelfBookDetail", null, params);
    }

    /**
     * Runs on every showDialog. It looks up the shared views and attaches listeners, then fills
     * cover, info and actions.
     */
    private void bindViews(View v) {
        this.renamePanel = v.findViewById(R.id.rename_panel);
        this.nameInput = (EditText) v.findViewById(R.id.edit_view);
        this.clearButton = v.findViewById(R.id.edit_clear);
        this.clearButton.setOnClickListener(this);
        this.nameInput.setOnEditorActionListener(editorActionListener);
        this.nameInput.addTextChangedListener(textWatcher);
        this.titleView = (TextView) v.findViewById(R.id.book_name_info);
        this.detailButton = v.findViewById(R.id.book_detail_btn);
        this.extraPanel = v.findViewById(R.id.action_btns_container2);
        this.dividerView = v.findViewById(R.id.divider);

        v.findViewById(R.id.book_update_cover).setOnClickListener(this);
        v.findViewById(R.id.ok).setOnClickListener(this);
        v.findViewById(R.id.root).setOnClickListener(this);
        v.findViewById(R.id.close).setOnClickListener(this);

        // Must follow the titleView lookup, because bindInfo writes the title through
        // this.titleView.
        loadCover(v);
        bindInfo(v);
        bindActions(v);
    }

    /**
     * Turning rename mode on hides the detail button, extra panel, divider and title, then shows
     * the input panel. Turning it off brings them back and empties the input.
     */
    private void setEditMode(boolean isEdit) {
        editing = isEdit;
        if (editing) {
            detailButton.setVisibility(View.GONE);
            extraPanel.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            // Pre-fills the current name with the cursor at the end, so the user can edit it in
            // place.
            nameInput.setText(fileName);
            Selection.setSelection(nameInput.getText(), nameInput.getText().length());
            this.renamePanel.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            // Focus and keyboard are posted so they run after the input panel has become visible.
            nameInput.post(new Runnable() {
                @Override
                public void run() {
                    nameInput.requestFocus();
                    Utils.showSoftInput(nameInput);
                }
            });
        } else {
            // The detail button comes back only for shelf items, matching bindInfo, where only
            // they get it.
            if (isBookshelfItem) {
                detailButton.setVisibility(View.VISIBLE);
            }
            extraPanel.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            nameInput.setText("");
            this.renamePanel.setVisibility(View.GONE);
            // Refreshes the title, so a successful rename shows right away.
            titleView.setText(fileName);
            titleView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * The keyboard's Done action submits the rename and consumes the event. Other actions fall
     * through to the default handling.
     */
    EditText.OnEditorActionListener editorActionListener = new EditText.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                renameFile();
                return true;
            }
            return false;
        }
    };
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        // The clear button is shown only while the input has text.
        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    };

    /**
     * Turns the saved reading history into a chapter id. It returns "0" when there is no history,
     * no matching chapter, or the chapter has an empty id. The history's chapter index is used
     * only to look up the chapter.
     */
    public String getLastChapterId() {
        HistoryData historyData = CacheLoader.getHistory(bookId);
        if (historyData == null) {
            return "0";
        } else {
            String chapterId = String.valueOf(historyData.getChapterIndex());
            ZoneChapter zoneChapter = FavoriteHelper.findChapter(bookId, chapterId);
            if (zoneChapter == null) {
                return "0";
            }
            String lastId = zoneChapter.getChapterId();
            if (!TextUtils.isEmpty(lastId)) {
                chapterId = lastId;
            } else {
                chapterId = "0";
            }
            return chapterId;
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Only a BaseActivity can show the waiting screen and run r.
     */
    private void showWaiting(Runnable r) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).showWaiting(r);
        }
    }

    public void dismissDialog() {
        if (this.dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Loads a cover bitmap at coverWidth by coverHeight, then wraps it in a drawable through
     * ImageProcessor. With an empty path the image view is left as it was.
     */
    public void loadCover(View v) {
        ImageView importCover = (ImageView) v.findViewById(R.id.book_update_cover);
        if (!TextUtils.isEmpty(filePath)) {
            Bitmap bg = CoverImageLoader.getInstance().loadCover(filePath, fileName, coverWidth, coverHeight, false, false);
            ImageProcessor processor = new ImageProcessor();
            Drawable drawable = processor.createCoverDrawable(filePath, bg);
            importCover.setImageDrawable(drawable);
        }
    }

    /**
     * Builds the dialog once and reuses it on later calls. The subclass makes the window fill the
     * screen at the given gravity and offset.
     */
    public void showDialog() {
        if (dialog == null) {
            final View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_book_info_rename, null);
            dialog = new ContentDialog(activity, R.style.ContentDialogPanerStyle) {
                @Override
                public void setWindowPosition(int gravity, int x, int y) {
                    Window window = getWindow();
                    window.setGravity(gravity);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.x = x;
                    lp.y = y;
                    window.setAttributes(lp);
                }

                @Override
                public View createContentView() {
                    return contentView;
                }

            };

            // Cancel and dismiss both hide the keyboard, so it doesn't stay up after the dialog
            // closes.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Utils.hideSoftInput((View) nameInput);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Utils.hideSoftInput((View) nameInput);
                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
                    // Back on key-up while editing only leaves rename mode and consumes the key.
                    // Otherwise false lets the dialog handle back as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (editing) {
                            cancelEdit();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        // Views are re-bound on every show, so names and progress changed since the last show
        // appear. The dialog is shown and the event reported only if the activity is not
        // finishing.
        bindViews(dialog.getContentView());
        if (!activity.isFinishing()) {
            dialog.show();
            reportBookDetail();
        }
    }

}
