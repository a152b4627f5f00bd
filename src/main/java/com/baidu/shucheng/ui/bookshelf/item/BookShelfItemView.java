/*
 * Builds and rebinds one bookshelf entry, either the grid or the list layout, and refreshes its
 * cover, title, labels, badges, select button and playing flag from the item data, the selection
 * list and the editing state. Child views are looked up lazily on the first bind and kept for
 * reuse, so every bind must reset each view's visibility explicitly. Four shared static listeners
 * resolve the clicked entry through the FileTag that bindImage stores on the views. Directory
 * entry counts are computed off the UI thread by FileCountTask and applied by PathTextHandler only
 * if the label still belongs to the same path.
 */
package com.baidu.shucheng.ui.bookshelf.item;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.bookshelf.BookFileItem;
import com.baidu.shucheng.modularize.common.BookOpener;
import com.baidu.shucheng.ui.bookshelf.BookShelfItemData;
import com.baidu.shucheng.ui.bookshelf.BookshelfEmptyChecker;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.ShelfCallback;
import com.baidu.shucheng.ui.bookshelf.panel.BookshelfEditManager;
import com.baidu.shucheng.ui.bookshelf.importmenu.ImportMenuChecker;
import com.baidu.shucheng.ui.bookshelf.importmenu.RecommendRegistry;
import com.baidu.shucheng.ui.listen.ChapterMenu;
import com.baidu.shucheng.ui.listen.view.CusPlayingFlagViewForCover;
import com.baidu.shucheng.ui.teenagemode.TeenageModeManager;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookread.data.BookReadSession;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.bookshelf.BookShelfImageView;
import com.baidu.shucheng91.bookshelf.FileTag;
import com.baidu.shucheng91.common.guide.GuideManager;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import cn.computron.stat.Analytics;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class BookShelfItemView extends BookShelfItemBase {
    private static View.OnLongClickListener longClickListener;
    private static View.OnClickListener openClickListener;
    private static View.OnClickListener selectClickListener;
    private static View.OnClickListener messageClickListener;
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that initialises
     * this class; FileCountTask results are delivered there.
     */
    private static Handler pathHandler = new PathTextHandler();
    /**
     * Matched as bare suffixes with no dot, so a name such as "notes.txt" matches and so does any
     * name that merely ends in these letters.
     */
    private static final String[] bookExtensions = {"txt", "pdf", "epub", "ndl", "chm", "rar", "zip", "nda", "ndd"};
    private TextView sizeView;
    private TextView pathView;
    private TextView countView;
    private TextView linkView;
    private TextView typeLabel;
    private TextView nameView;
    private TextView tagView;
    private ImageButton selectButton;
    private BookShelfImageView coverView;
    private ImageView markView;
    private TextView bottomLabel;
    private TextView statusLabel;
    private CusPlayingFlagViewForCover playingFlag;
    private TextView countBadge;
    /**
     * Inflated once per instance; the layout chosen on the first bind stays for the lifetime of
     * this instance even if the shelf mode changes later.
     */
    private View itemView;

    static {
        initListeners();
    }

    public BookShelfItemView(Context context) {
        super(context);
    }

    static void selectOnClick(final View view) {
        toggleSelection(view);
    }

    /**
     * Counts the selected files that lie under this entry's path and shows that count as a badge.
     * For example, "/a/b" becomes "/a/b/", so "/a/b/c.txt" counts but "/a/bc.txt" does not. A
     * count of 1–9 uses one background, 10–99 another, and above 99 shows ".." instead of the
     * number. A count of zero leaves the badge hidden.
     */
    private void updateCountBadge(final File file, final boolean checked) {
        if (countBadge == null) {
            countBadge = itemView.findViewById(R.id.count);
        }
        countBadge.setVisibility(View.GONE);

        if (checked) {
            List<File> files = BookshelfManager.getInstance().getSelectedFiles();

            if (!files.isEmpty()) {
                int count = 0;
                String folderPath = withSlash(file.getAbsolutePath());

                for (File selectedFile : files) {
                    if (isPrefix(folderPath, selectedFile.getAbsolutePath())) {
                        count++;
                    }
                }

                if (count > 99) {
                    countBadge.setText("..");
                    countBadge.setBackgroundResource(R.drawable.red_quad_dot_2);
                    countBadge.setVisibility(View.VISIBLE);
                } else if (count > 0) {
                    if (count < 10) {
                        countBadge.setBackgroundResource(R.drawable.red_quad_dot_3);
                    } else {
                        countBadge.setBackgroundResource(R.drawable.red_quad_dot_2);
                    }

                    countBadge.setText(String.valueOf(count));
                    countBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Chooses the name, bottom and status labels in priority order: selected data, special folder,
     * null data, then the file suffix. The editing check at the end overrides whatever visibility
     * the branches chose.
     */
    @SuppressLint("StringFormatMatches")
    private void bindCover(final File file, final BookFileItem data) {
        if (nameView == null) {
            nameView = itemView.findViewById(R.id.file_desc);
            bottomLabel = itemView.findViewById(R.id.bottom_type);
            statusLabel = itemView.findViewById(R.id.book_status_label);
        }
        final String path = file.getAbsolutePath();
        // The tag is cleared first and set to the path only in the selected case. A count result
        // still pending for an earlier path then fails PathTextHandler's tag comparison and is
        // discarded.
        nameView.setTag(null);
        if (isChecked(data)) {
            nameView.setVisibility(View.INVISIBLE);
            nameView.setTag(path);
            ThreadUtils.execute(new FileCountTask(file, nameView, pathHandler));
            bottomLabel.setVisibility(View.GONE);
            statusLabel.setVisibility(View.GONE);
        } else if (BookshelfManager.getInstance().getFolderHelper().isSpecial(file)) {
            nameView.setVisibility(View.INVISIBLE);
            bottomLabel.setVisibility(View.GONE);
            statusLabel.setVisibility(View.GONE);
        } else if (data == null) {
            nameView.setVisibility(View.INVISIBLE);
            bottomLabel.setVisibility(View.GONE);
            statusLabel.setVisibility(View.GONE);
        } else if (path.endsWith(".nda")) {
            if (data == null) return;
            showTypeLabel(data, file.getName());
        } else if (path.endsWith(".ndc")) {
            if (data == null) return;
            showErrorLabel(data);
        } else if (path.endsWith(".ndd")) {
            if (data == null) return;
            if (data.getTitle() == null) {
                showNameNoType(data, file.getName());
            } else if (data.getTitle().contains("/")) {
                if (data.getTitle().contains("话")) {
                    showErrorLabel(data);
                } else {
                    showTypeLabel(data, file.getName());
                }
            } else {
                showNameNoType(data, file.getName());
            }
        } else {
            if (data == null) return;
            showNameNoType(data, file.getName());
        }

        final int state = BookshelfManager.getInstance().getState();
        if (BookshelfEmptyChecker.isEditing(state)) {
            statusLabel.setVisibility(View.GONE);
            bottomLabel.setVisibility(View.GONE);
        }

    }

    /**
     * The mark is hidden in editing mode and otherwise shown only for data flagged as marked. Null
     * data hides it.
     */
    private void updateMark(BookFileItem data) {
        if (markView == null) {
            markView = itemView.findViewById(R.id.favor_badge);
        }
        final int state = BookshelfManager.getInstance().getState();
        if (BookshelfEmptyChecker.isEditing(state)) {
            markView.setVisibility(View.GONE);
        } else if (data != null && data.isMarked()) {
            markView.setVisibility(View.VISIBLE);
        } else {
            markView.setVisibility(View.GONE);
        }
    }

    /**
     * The bind order matters. bindImage creates the FileTag that bindSelectButton copies.
     * bindTitle finds pathView, which bindSize then changes. updateMark finds markView, which
     * showErrorLabel inside bindCover hides.
     */
    public View getItemView(int position, File file, BookShelfItemData data) {
        if (itemView == null) {
            if (ReaderSettings.isShelfMode()) {
                itemView = View.inflate(context, R.layout.item_bookshelf_v2, null);
            } else {
                itemView = View.inflate(context, R.layout.item_bookshelf_v1, null);
            }
        }
        final String path = file.getAbsolutePath();
        BookFileItem bookFileItem = (BookFileItem) data;
        boolean isChecked = isChecked(bookFileItem);


        bindImage(file, position, bookFileItem);
        bindTitle(path, isChecked);
        bindSelectButton(file, isChecked);
        updateMark(bookFileItem);
        bindCover(file, bookFileItem);

        bindSize(file, bookFileItem);
        updateTag(bookFileItem);
        bindTypeBadge(position, path);
        updateCountBadge(file, isChecked);
        bindPlayingFlag(file, bookFileItem);
        bindPath(path);

        // In shelf mode the whole row gets no listeners here; only the cover view gets them, in
        // bindImage.
        if (!ReaderSettings.isShelfMode()) {
            if (BookshelfManager.getInstance().getFolderHelper().isSpecial(file)) {
                BookshelfManager.getInstance().getFolderHelper().applySpecial(itemView);
            } else {
                itemView.setOnLongClickListener(longClickListener);
                itemView.setOnClickListener(openClickListener);
            }
        }

        return itemView;
    }

    /**
     * A title containing "/" is shown as a folder name with no bottom label. Otherwise the generic
     * collection type text is shown, with the bottom label only for names with a known book
     * suffix.
     */
    private void showTypeLabel(BookFileItem data, String fileName) {
        statusLabel.setVisibility(View.GONE);
        nameView.setVisibility(View.VISIBLE);
        final String title = data.getTitle();
        if (!TextUtils.isEmpty(title) && title.contains("/")) {
            nameView.setText(BookNames.getFolderName(title));
            bottomLabel.setVisibility(View.GONE);
        } else {
            if (isBookExtension(fileName)) {
                bottomLabel.setVisibility(View.VISIBLE);
            } else {
                bottomLabel.setVisibility(View.GONE);
            }
            nameView.setText(R.string.bookshelf_collectType);
        }
    }

    /**
     * A reused cover is reset before it gets the new path. This keeps a pending cover load for the
     * old path from landing, because loadCovers compares paths.
     */
    private void bindImage(File file, final int position, BookFileItem data) {
        if (coverView == null) {
            coverView = itemView.findViewById(R.id.shelf_book_cover);
            coverView.setShelfMode(ReaderSettings.isShelfMode());
        } else {
            coverView.reset();
        }

        final String filePath = file.getAbsolutePath();
        final boolean isChecked = isChecked(data);
        coverView.setText(file.getName());
        coverView.setFilePath(filePath, isChecked);

        // The FileTag is updated in place on rebinds. A new tag is created only on the first bind,
        // and in list mode the same instance is shared with the row view.
        Object tag = coverView.getTag();
        if (tag instanceof FileTag) {
            FileTag fileTag = (FileTag) tag;
            fileTag.setPosition(position);
            fileTag.setFile(file);
        } else {
            FileTag fileTag = new FileTag(position, file);
            coverView.setTag(fileTag);
            if (!ReaderSettings.isShelfMode()) {
                itemView.setTag(fileTag);
            }
        }

        if (BookshelfManager.getInstance().getFolderHelper().isSpecial(file)) {
            BookshelfManager.getInstance().getFolderHelper().applySpecial(coverView);
        } else {
            // For selected data the cover is given the list of file paths, which makes loadCovers
            // load each one into its own slot.
            if (isChecked) {
                coverView.setFilesPathList(data.getFilePaths());
                coverView.setImageResource(R.drawable.transparent);
            } else {
                coverView.setImageDrawable(null);
            }
            coverView.refreshCover();
            coverView.setOnClickListener(openClickListener);
            coverView.setOnLongClickListener(longClickListener);
        }
    }

    private void showErrorLabel(BookFileItem data) {
        nameView.setVisibility(View.VISIBLE);
        String loseEff = context.getResources().getString(R.string.bookshelf_rubbishBook);
        String bookTit = data.getTitle();
        // The lost-book text is used when the title is null, empty or already contains that text.
        // In that case the bottom label is shown and the mark badge is hidden.
        if (bookTit != null && bookTit.contains(loseEff) || TextUtils.isEmpty(bookTit) || bookTit == null) {
            nameView.setText(loseEff);
            bottomLabel.setVisibility(View.VISIBLE);
            markView.setVisibility(View.GONE);
        } else {
            nameView.setText(bookTit);
            bottomLabel.setVisibility(View.GONE);
        }
        statusLabel.setVisibility(View.VISIBLE);
    }

    private void updateTag(BookFileItem data) {
        if (tagView == null) {
            tagView = itemView.findViewById(R.id.book_tag);
        }
        // The tag badge is shown only outside editing mode, for data whose non-empty path has a
        // tag in BookshelfManager.
        if (BookshelfEmptyChecker.isEditing(BookshelfManager.getInstance().getState())) {
            tagView.setVisibility(View.GONE);
        } else if (data != null && !TextUtils.isEmpty(data.getPath()) && BookshelfManager.getInstance().hasTag(data.getPath())) {
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    private boolean isBookExtension(String fileName) {
        for (String extension : bookExtensions) {
            if (fileName.endsWith(extension)) return true;
        }
        return false;
    }

    /**
     * Runs once from the static initialiser, so every item shares the same four listener
     * instances.
     */
    private static void initListeners() {
        if (openClickListener == null) {
            openClickListener = new ItemOpenClickListener();
        }
        if (longClickListener == null) {
            longClickListener = new ItemLongClickListener();
        }
        if (selectClickListener == null) {
            selectClickListener = new SelectClickListener();
        }
        if (messageClickListener == null) {
            messageClickListener = new MessageClickListener();
        }
    }

    private void bindPath(String path) {
        if (linkView == null) {
            linkView = itemView.findViewById(R.id.link);
        }
        // The path is stored as the tag so MessageClickListener can send it as the message object.
        linkView.setOnClickListener(messageClickListener);
        linkView.setTag(path);
        // The link is hidden in teenage mode and shown only for files that BookshelfManager
        // reports as link targets.
        linkView.setVisibility(!TeenageModeManager.getInstance().isTeenageModeOpen() && BookshelfManager.getInstance().isLinkTarget(new File(path))
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Works only on non-directory files held in a FileTag. It toggles the file's membership
     * directly in the list returned by getSelectedFiles. Once two or more files are selected, and
     * teenage mode is off, the move guide is shown. This requires the view's context to be an
     * Activity.
     */
    private static void toggleSelection(View v) {
        final Object tag = v.getTag();
        if (tag != null && tag instanceof FileTag) {
            File file = ((FileTag) tag).getFile();
            if (file != null && !file.isDirectory()) {
                List<File> pendingPaths = BookshelfManager.getInstance().getSelectedFiles();
                if (pendingPaths.contains(file)) {
                    pendingPaths.remove(file);
                } else {
                    pendingPaths.add(file);
                }

                if (pendingPaths.size() >= 2 && !TeenageModeManager.getInstance().isTeenageModeOpen()) {
                    GuideManager.show((Activity) v.getContext(), GuideManager.GuideType.shelf_move);
                }

                // Message 107 is sent on every toggle, whether the file was added or removed.
                BookshelfManager.getInstance().getHandler().sendEmptyMessage(107);
            }
        }
    }

    private boolean isChecked(BookFileItem data) {
        return data != null && data.isSelected();
    }

    @Override
    public BookShelfImageView getImageView() {
        return coverView;
    }

    private void bindTitle(final String path, final boolean isChecked) {
        if (pathView == null) {
            pathView = itemView.findViewById(R.id.file_name);
        }
        BookNames.applyName(path, pathView, isChecked);
    }

    /**
     * The button is shown only in editing mode for entries that are not selected-data items. Its
     * selected state mirrors whether the file is in the selection list.
     */
    private void bindSelectButton(File file, boolean isChecked) {
        if (selectButton == null) {
            selectButton = itemView.findViewById(R.id.select);
        }
        // Reads the tag bindImage just set, so this must run after bindImage.
        selectButton.setTag(coverView.getTag());
        final int state = BookshelfManager.getInstance().getState();
        if (BookshelfEmptyChecker.isEditing(state) && !isChecked) {
            List<File> paths = BookshelfManager.getInstance().getSelectedFiles();
            selectButton.setSelected(paths.contains(file));
            selectButton.setVisibility(View.VISIBLE);
            selectButton.setOnClickListener(selectClickListener);
        } else {
            selectButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flag is hidden for a null file, selected data, an unsupported path or editing mode.
     * Otherwise it animates while the book is being listened to, or else shows a static play icon.
     * In list mode, importable files then hide it again.
     */
    private void bindPlayingFlag(File file, BookFileItem data) {
        if (playingFlag == null) {
            playingFlag = itemView.findViewById(R.id.playing_flag);
            // Colours are set only when the view is first found, because the same view is reused
            // on later binds.
            playingFlag.setColor(Color.WHITE, context.getResources().getColor(R.color.shelf_play_shade));
        }

        if (file == null || isChecked(data) || !BookFileValidator.isSupported(file.getAbsolutePath()) ||
                BookshelfEmptyChecker.isEditing(BookshelfManager.getInstance().getState())) {
            playingFlag.setBackgroundDrawable(null);
            playingFlag.stopPlaying();
            playingFlag.setVisibility(View.GONE);
        } else {
            if (data != null && ChapterMenu.isListening(data.getPath())) {
                playingFlag.setBackgroundDrawable(null);
                playingFlag.startPlaying();
            } else {
                playingFlag.stopPlaying();
                playingFlag.setBackgroundResource(R.drawable.play_icon);
            }

            if (ImportMenuChecker.isImportable(file.getAbsolutePath()) && !ReaderSettings.isShelfMode()) {
                playingFlag.setBackgroundDrawable(null);
                playingFlag.stopPlaying();
                playingFlag.setVisibility(View.GONE);
            } else {
                playingFlag.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The trailing slash keeps a sibling whose name shares the prefix from counting as a child.
     */
    private String withSlash(String path) {
        if (!path.endsWith("/")) {
            return path + "/";
        }
        return path;
    }

    private boolean isPrefix(String prefix, String path) {
        return path.startsWith(prefix);
    }

    /**
     * Applies only in list mode, and pathView must already be found by bindTitle. A selected-data
     * item shows only its path. A special folder shows only its count. Any other item shows size
     * and path.
     */
    private void bindSize(File file, BookFileItem data) {
        if (!ReaderSettings.isShelfMode()) {
            if (sizeView == null) {
                sizeView = itemView.findViewById(R.id.file_size);
                countView = itemView.findViewById(R.id.file_count);
            }
            if (isChecked(data)) {
                sizeView.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
                pathView.setVisibility(View.VISIBLE);
            } else if (BookshelfManager.getInstance().getFolderHelper().isSpecial(file)) {
                sizeView.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                pathView.setVisibility(View.GONE);
            } else {
                sizeView.setVisibility(View.VISIBLE);
                countView.setVisibility(View.GONE);
                pathView.setVisibility(View.VISIBLE);
                if (data == null) return;
                // With no stored data path, the size on disk is shown. Otherwise ".ndc" hides the
                // size, type 1 shows the audio tip, a positive stored size is formatted, and zero
                // or negative hides it.
                if (TextUtils.isEmpty(data.getPath())) {
                    sizeView.setText(Utils.formatSize(file.length()));
                } else {
                    String path = file.getAbsolutePath();
                    if (path.endsWith("ndc")) {
                        sizeView.setVisibility(View.GONE);
                    } else if (data.getType() == 1) {
                        sizeView.setText(R.string.audio_book_tip);
                    } else if (data.getSize() > 0L) {
                        sizeView.setText(ApplicationInit.baseContext.getString(
                                R.string.text_str_book_size_tip, Utils.formatSizeShort(data.getSize())));
                    } else {
                        sizeView.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    /**
     * An empty title shows the default name, plus the bottom label for known book suffixes. A
     * non-empty title is shown through the display-name format.
     */
    private void showNameNoType(BookFileItem data, String fileName) {
        nameView.setVisibility(View.VISIBLE);
        String title = data.getTitle();
        if (TextUtils.isEmpty(title)) {
            nameView.setText(R.string.bookshelf_defaultName);
            if (isBookExtension(fileName)) {
                bottomLabel.setVisibility(View.VISIBLE);
            } else {
                bottomLabel.setVisibility(View.GONE);
            }
        } else {
            nameView.setText(context.getString(R.string.bookshelf_showFileNameNoType,
                    (BookNames.getDisplayName(title))));
            bottomLabel.setVisibility(View.GONE);
        }
        statusLabel.setVisibility(View.GONE);
    }

    /**
     * The type badge is hidden while editing; otherwise it is shown only for paths
     * ImportMenuChecker reports as importable.
     */
    private void bindTypeBadge(final int position, final String path) {
        if (typeLabel == null) {
            typeLabel = itemView.findViewById(R.id.file_type);
        }
        if (BookshelfEmptyChecker.isEditing(BookshelfManager.getInstance().getState())) {
            typeLabel.setVisibility(View.GONE);
        } else if (ImportMenuChecker.isImportable(path)) {
            typeLabel.setVisibility(View.VISIBLE);
        } else {
            typeLabel.setVisibility(View.GONE);
        }
    }

    private static class MessageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final Handler handler = BookshelfManager.getInstance().getHandler();
            if (handler != null && v.getTag() != null) {
                // Sends message 120 with the view's tag, which bindPath sets to the entry path.
                handler.sendMessage(Message.obtain(handler, 120, v.getTag()));
            }
        }
    }

    private static class SelectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            selectOnClick(v);
        }
    }

    private static class ItemLongClickListener implements View.OnLongClickListener {

        /**
         * Returns false in shelf mode so the press is not consumed. Otherwise it always returns
         * true, even when editing mode is already active and nothing else happens.
         */
        @Override
        public boolean onLongClick(View v) {
            if (ReaderSettings.isShelfMode()) {
                return false;
            }
            final int state = BookshelfManager.getInstance().getState();
            if (!BookshelfEmptyChecker.isEditing(state)) {
                Handler handler = BookshelfManager.getInstance().getHandler();
                if (handler != null) {
                    // Outside editing, message 121 is sent first. The pressed file is then
                    // preselected unless it is a directory, and the shelf callback is notified to
                    // redraw.
                    handler.sendEmptyMessage(121);
                }
                Object tag = v.getTag();
                if (tag instanceof FileTag) {
                    FileTag fileTag = (FileTag) tag;
                    if (!fileTag.getFile().isDirectory()) {
                        BookshelfManager.getInstance().selectFile(fileTag.getFile());
                    }
                }
                ShelfCallback callback = BookshelfManager.getInstance().getCallback();
                if (callback != null) {
                    callback.notifyChanged();
                }
            }
            return true;
        }
    }

    private static class ItemOpenClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final Object tag = v.getTag();
            if (tag instanceof FileTag) {
                final FileTag fileTag = (FileTag) tag;
                final int position = fileTag.getPosition();
                final File file = fileTag.getFile();

                // Clicks are throttled through Utils.isClickAllowed, and are ignored while the
                // edit manager is busy or when BookshelfManager.tryOpen handles the file itself.
                if (file == null || !Utils.isClickAllowed(300)) {
                    return;
                }

                BookshelfEditManager manager = BookshelfEditManager.getInstance();
                if (manager.isBusy()) {
                    return;
                }

                if (BookshelfManager.tryOpen(v.getContext(), file)) {
                    return;
                }

                if (file.isDirectory()) {
                    Analytics.track(v.getContext(), "shelf_folder_click");
                    manager.enterFolder(file);
                } else {
                    final int state = BookshelfManager.getInstance().getState();
                    if (!BookshelfEmptyChecker.isEditing(state)) {
                        // Outside editing, the reader is launched before the book is opened
                        // through BookOpener. The stored path decides which open overload is used.
                        // If the session reports completion for that path, it is removed from the
                        // pending removals.
                        RecommendRegistry.getInstance().clear();
                        ReaderLauncher.launch((Activity) v.getContext(), file.getAbsolutePath());

                        BookReadSession session = new BookReadSession();
                        try {
                            session.start();

                            String filePath = BookShelfDao.queryBookPath(file.getAbsolutePath());
                            if (TextUtils.isEmpty(filePath)) {
                                BookOpener.open(file, position);
                            } else {
                                BookOpener.open(file, position, filePath);
                            }
                            if (!TextUtils.isEmpty(filePath)) {
                                if (session.wasCompleted(filePath)) {
                                    BookshelfManager.getInstance().getPendingRemovals().remove(filePath);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        } finally {
                            // The session is closed in finally, so it is released even when
                            // opening the book throws and the exception is only logged.
                            session.close();
                        }
                    } else {
                        // In editing mode, tapping a file toggles its selection, just like the
                        // select button.
                        selectOnClick(v);
                    }
                }
            }
        }
    }

    private static class PathTextHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only what code 1322, which FileCountTask uses, is handled. The text is applied only
            // while the label's tag still equals the path the count was made for.
            if (msg.what == 1322) {
                TextView textView = (TextView) msg.obj;
                if (textView != null && TextUtils.equals((CharSequence) textView.getTag(),
                        msg.getData().getString("path"))) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(msg.getData().getString("text"));
                }
            }
        }
    }

    private static class FileCountTask implements Runnable {
        private File file;
        /**
         * A weak reference lets a task that is still pending avoid keeping a recycled or destroyed
         * label alive; if the label has been collected, no message is sent.
         */
        private WeakReference<View> viewRef;
        private Handler handler;

        FileCountTask(File file, View pathView, Handler pathHandler) {
            this.file = file;
            this.viewRef = new WeakReference<View>(pathView);
            this.handler = pathHandler;
        }

        @Override
        public void run() {
            // File.list returns null when the path is not a readable directory, and that case is
            // reported as zero entries.
            String[] list = file.list(BookShelfDao.fileFilter);
            View view = viewRef.get();
            if (view != null) {
                Message message = handler.obtainMessage();
                message.what = 1322;
                message.obj = view;
                message.getData().putString("path", file.getAbsolutePath());
                message.getData().putString("text", list == null ? ApplicationInit.baseContext.getString(
                        R.string.text_title_item, 0) : ApplicationInit.baseContext.getString(
                        R.string.text_title_item, list.length));
                handler.sendMessage(message);
            }
        }
    }
}
