/*
 * Screen for choosing a cover for one or more selected bookshelf books. onCreate reads the intent
 * and builds coverList: the book's default cover at index 0 in single-book mode, then the bundled
 * asset covers, the stored custom covers, and an add placeholder while there is room. Only after
 * that does it build the views, with a CoverAdapter that shares the list and the checked-state
 * map. Tile taps come back through onCoverChosen, which sets the selection and switches bottom
 * panels by view type. Image picking goes through the permission callback and onActivityResult,
 * which crops, moves the file and updates the tile. Applying writes the selected bitmap into the
 * caches of each book and broadcasts the changed paths.
 */
package com.baidu.shucheng.ui.bookshelf.updatecover;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfRefresher;
import com.baidu.shucheng.ui.bookshelf.item.BookShelfCoverCache;
import com.baidu.shucheng.ui.bookshelf.panel.BookshelfEditManager;
import com.baidu.shucheng.util.ImageCropUtils;
import com.baidu.shucheng.util.permission.PermissionDialog;
import com.baidu.shucheng.util.permission.PermissionUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.bookshelf.CoverImageLoader;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.file.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateCoverActivity extends BaseActivity implements View.OnClickListener,
        CoverSelectorHost, PermissionUtils.PermissionCallback{
    private TextView applyText;
    private LinearLayout customCoverContainer;
    private String selectedFilePath;
    private LinearLayout updateContainer;
    private Button confirmButton;
    /**
     * Number of custom tiles in coverList; insertCustomCover drops the add placeholder once it
     * reaches 3.
     */
    private int customCoverCount;
    /**
     * Compared with "1" to choose single-book mode, which loads a default cover and hides the amr
     * control.
     */
    private String selectedCount;

    private Uri cropUri;
    private View bottomBar;
    private CoverAdapter coverAdapter;
    private List<Pair<String, Bitmap>> coverList = new ArrayList<Pair<String, Bitmap>>();

    /**
     * Keyed by cover title; a title with no entry counts as checked, see isCoverChecked.
     */
    private Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    private File selectedFile;
    /**
     * Set only in single-book mode, true when the database holds no cover path for the book.
     */
    private boolean defaultCoverEnabled;
    /**
     * Full path, COVER_DIR plus title; kept in saved state so a crop result can still find its
     * target after the activity is recreated.
     */
    private String customCoverFileName;

    /**
     * 切换选中封面的更新状态
     */
    private void toggleCoverChecked() {
        // Assumes a selection exists; the dv click handler returns early on null before calling
        // this.
        Pair<String, Bitmap> selectedPair = coverAdapter.getSelectedPair();
        checkedStates.put(selectedPair.first, !isCoverChecked(selectedPair));
    }

    /**
     * 判断封面项是否在更新列表中，并更新确定按钮文本
     */
    private void updateConfirmText() {
        boolean checked = isCoverChecked(coverAdapter.getSelectedPair());
        if (checked) {
            confirmButton.setText(R.string.en);
        } else {
            confirmButton.setText(R.string.acf);
        }
    }

    private boolean isCoverChecked(Pair<String, Bitmap> selectedPair) {
        // No selection counts as checked.
        if (selectedPair == null) {
            return true;
        }
        // The default cover ignores the map and follows defaultCoverEnabled.
        if (TextUtils.equals(selectedPair.first, CoverConfig.COVER_DEFAULT)) {
            return defaultCoverEnabled;
        }
        Boolean enabled = checkedStates.get(selectedPair.first);
        // True unless the map holds an explicit false, the same rule the adapter applies.
        return !(enabled != null && !enabled);
    }

    /**
     * onCreate calls parseIntentAndLoad first, because initGrid needs selectedFilePath,
     * defaultCoverEnabled and the filled list.
     */
    private void initView() {
        initTopBar();
        initGrid();
        initBottomViews();
    }

    @Override
    public void setCustomCoverFileName(String customCoverFileName) {
        this.customCoverFileName = customCoverFileName;
    }

    public void refreshCustomCover() {
        // Runs after the cropped file has been moved to customCoverFileName; the bitmap is read
        // from the loader cache by that full path.
        final Pair<String, Bitmap> pair = createCustomCoverPair();
        addOrReplaceCover(pair);
        int currentViewType = CoverUtils.viewType(pair.first, defaultCoverEnabled);
        // The new tile is selected after a 100 ms delay. onCoverChosen compares pairs by their
        // title and bitmap, so a new bitmap object is not taken as a reselection.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onCoverChosen(pair, currentViewType);
            }
        }, 100);
    }

    private void addOrReplaceCover(Pair<String, Bitmap> pair) {
        // When a tile with the same title exists, it is replaced in place, for example when an
        // existing custom cover is cropped again through onGranted.
        boolean replaced = replaceCoverIfExists(pair);
        if (!replaced) {
            insertCustomCover(pair);
        }
    }

    private void insertCustomCover(Pair<String, Bitmap> pair) {
        customCoverCount++;
        // Inserts just before the last element, the add placeholder. At three custom covers that
        // placeholder is removed, leaving no add tile.
        coverList.add(coverList.size() - 1, pair);
        if (customCoverCount >= 3) {
            coverList.remove(coverList.size() - 1);
        }
    }

    private boolean replaceCoverIfExists(Pair<String, Bitmap> newCoverPair) {
        for (int i = 0; i < coverList.size(); i++) {
            Pair<String, Bitmap> item = coverList.get(i);
            if (TextUtils.equals(item.first, newCoverPair.first)) {
                coverList.remove(i);
                coverList.add(i, newCoverPair);
                return true;
            }
        }
        return false;
    }

    private Pair<String, Bitmap> createCustomCoverPair() {
        // The title is the file name with COVER_DIR removed, e.g. COVER_DIR + prefix + 2 becomes
        // prefix + 2.
        return Pair.create(stripCoverPrefix(customCoverFileName),
                CoverImageLoader.getInstance().getCachedBitmap(customCoverFileName));
    }

    private void addCustomCoverPlaceholder() {
        // A bare prefix title with a null bitmap; it is always appended last, which
        // insertCustomCover relies on.
        coverList.add(Pair.create(CoverConfig.COVER_CUSTOM, null));
    }

    private void initBottomViews() {
        bottomBar = findViewById(R.id.alx);
        initApplyText();
        initCustomLayout();
        initButtons();

    }

    private void initApplyText() {
        applyText = (TextView) findViewById(R.id.am0);
        applyText.setOnClickListener(this);
        applyText.setVisibility(View.GONE);
    }

    /**
     * 加载assets中的默认封面
     */
    private void loadAssetCovers() {
        AssetManager assetManager = ApplicationInit.baseContext.getAssets();
        // Starts as an empty array, so an IOException from list leaves the loop with nothing to
        // do.
        String[] files = new String[0];
        try {
            files = assetManager.list(CoverConfig.COVER_ASSETS);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (files == null) {
            return;
        }
        for (String name : files) {
            InputStream is = null;
            try {
                is = assetManager.open(CoverConfig.COVER_ASSETS + File.separator + name);
                // The title comes from COVER_NAMES, and tiles follow the order returned by list.
                coverList.add(Pair.create(CoverConfig.COVER_NAMES.get(name), BitmapFactory.decodeStream(is)));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closed in finally, so the stream is released even when open or decoding fails.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Returning here leaves selectedFile null.
        if (intent == null) {
            return;
        }
        selectedFile = (File) intent.getSerializableExtra(CoverConfig.KEY_SELECTED_FILE);
        selectedFilePath = BookNames.getBookName(selectedFile);
        selectedCount = intent.getStringExtra(CoverConfig.KEY_SELECTED_COUNT);
        // Runs before loadCoverList, so on first load the list is empty and the default tile goes
        // in at index 0 without replacing anything.
        loadDefaultCover(selectedFile.getAbsolutePath());
    }

    /**
     * 加载封面列表，assets封面列表 + 自定义封面列表
     */
    private void loadCoverList() {
        loadAssetCovers();
        customCoverCount = loadCustomCovers();
        // The placeholder is added only below MAX_COVER, and always last.
        if (customCoverCount < CoverConfig.MAX_COVER) {
            addCustomCoverPlaceholder();
        }
    }

    private void initButtons() {
        updateContainer = (LinearLayout) findViewById(R.id.amq);
        updateContainer.setVisibility(View.GONE);
        confirmButton = (Button) findViewById(R.id.dv);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.d1).setOnClickListener(this);
        findViewById(R.id.d7).setOnClickListener(this);
    }

    private void initGrid() {
        GridView coverGrid = (GridView) findViewById(R.id.dt);
        // Receives the list and map by reference but defaultCoverEnabled by value at this moment.
        coverAdapter = new CoverAdapter(this, coverList, selectedFilePath, checkedStates, defaultCoverEnabled);
        coverGrid.setAdapter(coverAdapter);
    }

    private void initCustomLayout() {
        customCoverContainer = (LinearLayout) findViewById(R.id.amu);
        customCoverContainer.setVisibility(View.GONE);
        findViewById(R.id.amt).setOnClickListener(this);
        findViewById(R.id.d0).setOnClickListener(this);
    }

    private void initTopBar() {
        findViewById(R.id.am2).setOnClickListener(this);
        final TextView titleText = (TextView) findViewById(R.id.am7);
        titleText.setText(getString(R.string.aho, selectedCount));
        // With one book the amr control, which resets custom covers in onClick, is hidden;
        // otherwise it is wired up.
        if (TextUtils.equals(selectedCount, "1")) {
            findViewById(R.id.amr).setVisibility(View.GONE);
        } else {
            findViewById(R.id.amr).setOnClickListener(this);
        }
    }

    @Override
    public List<Pair<String, Bitmap>> getCoverList() {
        return coverList;
    }

    public String getCustomCoverFileName() {
        return customCoverFileName;
    }

    private void deleteCustomCovers() {
        // An empty list from the manager falls back to the selected book alone. For each book the
        // cache file is deleted and the in-memory cover is evicted.
        List<File> files = BookshelfManager.getInstance().getFiles();
        if (files.isEmpty()) {
            String filePath = selectedFile.getAbsolutePath();
            File schamice = new File(BookNames.getCachePath(filePath));
            schamice.delete();
            BookShelfCoverCache.evictCache(filePath);
            return;
        }
        for (int i = 0; i < files.size(); i++) {
            String filePath = files.get(i).getAbsolutePath();
            File schamice = new File(BookNames.getCachePath(filePath));
            schamice.delete();
            BookShelfCoverCache.evictCache(filePath);
        }
    }

    private int loadCustomCovers() {
        int count = 0;
        // Stops at the first missing number, so with covers 1 and 3 only cover 1 is loaded.
        for (int i = 1; i <= CoverConfig.MAX_COVER; i++) {
            String coverName = CoverConfig.COVER_DIR + CoverConfig.COVER_CUSTOM + i;
            Bitmap bitmap = CoverImageLoader.getInstance().getCachedBitmap(coverName);
            if (bitmap == null) {
                break;
            }
            coverList.add(Pair.create(CoverConfig.COVER_CUSTOM + i, bitmap));
            count++;
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        // Same 500 ms per-view throttle as the add tile.
        if (!Utils.checkClickInterval(v.hashCode(), 500)) {
            return;
        }

        switch (v.getId()) {
            // dv flips whether the selected cover is in the update set, relabels the button and
            // redraws the grid.
            case R.id.dv:
                if (coverAdapter.getSelectedPair() == null) {
                    return;
                }
                toggleCoverChecked();
                updateConfirmText();
                coverAdapter.notifyDataSetChanged();
                break;

            case R.id.am0:
            case R.id.amt:
            // Applies the selected bitmap with its checked state as the join flag, sends message
            // 103 to the bookshelf handler if there is one, refreshes edit mode and closes.
            case R.id.d7: {
                final Pair<String, Bitmap> selectedPair = coverAdapter.getSelectedPair();
                if (selectedPair == null) {
                    return;
                }
                applyCoverToBookshelf(isCoverChecked(selectedPair));
                Handler handler = BookshelfManager.getInstance().getHandler();
                if (handler != null) {
                    handler.sendEmptyMessage(103);
                }
                BookshelfEditManager.getInstance().refresh();
                finish();
                break;
            }

            case R.id.am2:
                finish();
                break;

            case R.id.amr:
                deleteCustomCovers();
                BookshelfEditManager.getInstance().refresh();
                finish();
                break;

            // d0 downloads the book's cover, then reloads and reselects the default tile.
            case R.id.d0:
                if (coverAdapter.getSelectedPair() == null) {
                    return;
                }
                saveSelectedCover();
                break;

            // d1 asks for storage permissions; onGranted then reuses the selected title as the
            // target file.
            case R.id.d1: {
                if (coverAdapter.getSelectedPair() == null) {
                    return;
                }
                PermissionUtils permissionUtils = PermissionUtils.forPermissions(
                        PermissionUtils.STORAGE_PERMISSIONS);
                permissionUtils.setCallback(this);
                permissionUtils.requestPermissions();

                break;
            }
        }
    }

    private void saveSelectedCover() {
        CoverUtils.download(selectedFile, new CoverUtils.DownloadCallback() {
            @Override
            public void onSuccess() {
                // Reloading the default cover and touching the adapter are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedFile != null) {
                            loadDefaultCover(selectedFile.getAbsolutePath());
                            if (coverAdapter != null) {
                                // Reselects index 0, where loadDefaultCover has just placed the
                                // refreshed default tile.
                                coverAdapter.setSelectedPair(coverList.get(0));
                                coverAdapter.notifyDataSetChanged();
                            }
                        }
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(selectedFile.getAbsolutePath());
                        broadcastCoverUpdate(arrayList);
                        BookshelfEditManager.getInstance().refresh();

                        ToastUtil.show(R.string.ael);
                    }
                });
            }

            @Override
            public void onFailure() {
                ToastUtil.show(R.string.aao);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ko);
        // The saved name is restored only when it is non-empty, so a pick in progress can still be
        // completed after recreation.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(
                CoverConfig.KEY_CUSTOM_COVER_FILE_NAME))) {
            customCoverFileName = savedInstanceState.getString(CoverConfig.KEY_CUSTOM_COVER_FILE_NAME);
        }
        // The bookshelf is notified before anything is loaded.
        BookshelfRefresher.onCoverEditorOpened();
        parseIntentAndLoad();
        initView();
        updateTopView(findViewById(R.id.alz));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(CoverConfig.KEY_CUSTOM_COVER_FILE_NAME, customCoverFileName);
        super.onSaveInstanceState(outState);
    }

    private void parseIntentAndLoad() {
        readIntentExtras();
        loadCoverList();
    }

    /**
     * 默认封面需要区分处理
     */
    private void loadDefaultCover(String path) {
        // Only single-book mode has a default tile; otherwise the list starts with the asset
        // covers.
        if (TextUtils.equals(selectedCount, "1")) {
            String coverPath = BookShelfDao.getCoverPath(path);
            defaultCoverEnabled = TextUtils.isEmpty(coverPath);
            Bitmap defaultBitmap = CoverImageLoader.getInstance().getBitmap(path);
            //没有自定义封面，显示内置缓存封面
            if (defaultBitmap == null && defaultCoverEnabled) {
                // Decodes the resolved built-in cover path only when nothing is cached and no
                // custom cover path is stored.
                defaultBitmap = DrawableUtils.decodeFile(CoverImageLoader.getInstance().resolvePath(path));
            }
            if (defaultBitmap != null) {
                // On reload this replaces the element at index 0, the existing default tile, so
                // the list keeps its length.
                if (!coverList.isEmpty()) {
                    coverList.remove(0);
                }
                coverList.add(0, Pair.create(CoverConfig.COVER_DEFAULT, defaultBitmap));
            }
        }
    }

    @Override
    public void onCoverChosen(Pair<String, Bitmap> pair, int viewType) {
        // The add tile, or a tap on the tile already selected, clears the selection, so the second
        // tap deselects.
        if (viewType == CoverConfig.VIEW_TYPE_ADD || pair.equals(coverAdapter.getSelectedPair())) {
            coverAdapter.setSelectedPair(null);
            pair = null;
        }
        applyCoverUpdate(pair, viewType);
    }

    private void applyCoverUpdate(Pair<String, Bitmap> pair, int viewType) {
        coverAdapter.setSelectedPair(pair);
        coverAdapter.notifyDataSetChanged();
        // A null pair hides every bottom panel.
        updateVisibility(pair == null, viewType);
    }

    private void updateVisibility(boolean isDismiss, int viewType) {
        if (isDismiss) {
            bottomBar.setVisibility(View.GONE);
            updateContainer.setVisibility(View.GONE);
            applyText.setVisibility(View.GONE);
            customCoverContainer.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            switch (viewType) {
                // The default cover shows the panel holding the d0 download and amt apply
                // controls.
                case CoverConfig.VIEW_TYPE_DEFAULT:
                    customCoverContainer.setVisibility(View.VISIBLE);
                    applyText.setVisibility(View.GONE);
                    updateContainer.setVisibility(View.GONE);
                    break;
                case CoverConfig.VIEW_TYPE_COVER:
                case CoverConfig.VIEW_TYPE_CUSTOM:
                    customCoverContainer.setVisibility(View.GONE);
                    applyText.setVisibility(View.VISIBLE);
                    updateContainer.setVisibility(View.GONE);
                    break;
                // View type 3 shows the update panel and relabels the confirm button from the
                // current checked state.
                case 3:
                    customCoverContainer.setVisibility(View.GONE);
                    applyText.setVisibility(View.GONE);
                    updateContainer.setVisibility(View.VISIBLE);
                    updateConfirmText();
                    break;
            }
        }
    }

    private static String stripCoverPrefix(String coverName) {
        // An empty name falls back to prefix + 4, so the result is never null.
        if (TextUtils.isEmpty(coverName)) {
            coverName = CoverConfig.COVER_DIR + CoverConfig.COVER_CUSTOM + 4;
        }
        // Assumes the name begins with COVER_DIR, as every name built in this package does.
        return coverName.substring(CoverConfig.COVER_DIR.length());
    }

    private void applyCoverToBookshelf(boolean isJoin) {
        // Uses the same fallback as deleteCustomCovers: an empty manager list means only the
        // selected book.
        List<File> files = BookshelfManager.getInstance().getFiles();
        ArrayList<String> arrayList = new ArrayList<>();
        if (files.isEmpty()) {
            String filePath = selectedFile.getAbsolutePath();
            arrayList.add(filePath);
            Bitmap selectedBitmap = coverAdapter.getSelectedPair().second;
            // The same bitmap and join flag go into both the loader cache and the bookshelf cover
            // cache.
            CoverImageLoader.getInstance().putBitmap(filePath, selectedBitmap, isJoin);
            BookShelfCoverCache.replaceCache(filePath, selectedBitmap, isJoin);
        } else {
            for (int i = 0; i < files.size(); i++) {
                String filePath = files.get(i).getAbsolutePath();
                arrayList.add(filePath);
                Bitmap selectedBitmap = coverAdapter.getSelectedPair().second;
                CoverImageLoader.getInstance().putBitmap(filePath, selectedBitmap, isJoin);
                BookShelfCoverCache.replaceCache(filePath, selectedBitmap, isJoin);
            }
        }
        broadcastCoverUpdate(arrayList);
    }

    private void broadcastCoverUpdate(ArrayList<String> arrayList) {
        Intent intent = new Intent(CoverConfig.UPDATE_COVER);
        intent.putStringArrayListExtra(CoverConfig.UPDATE_COVER_LIST, arrayList);
        // Sent as a local broadcast, so only receivers in this process get the changed paths.
        LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, or results without data, are ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                float width = getResources().getDimension(R.dimen.c3);
                float height = getResources().getDimension(R.dimen.c1);
                // The crop is written to the CUSTOM_COVER_DIR counterpart of customCoverFileName,
                // at the size given by two dimension resources truncated to int.
                cropUri = ImageCropUtils.cropImage(this, data.getData(), (int) width, (int) height,
                        customCoverFileName.replace(CoverConfig.COVER_DIR, CoverConfig.CUSTOM_COVER_DIR));
            } else if (requestCode == 2) {
                try {
                    // Deletes any existing target, moves the crop output into COVER_DIR, removes
                    // the temporary file, then updates the tile. Any exception is printed and the
                    // tile is left unchanged.
                    String sourcePath = customCoverFileName.replace(CoverConfig.COVER_DIR, CoverConfig.CUSTOM_COVER_DIR);
                    File targetFile = new File(customCoverFileName);
                    targetFile.delete();
                    PathUtils.moveFile(sourcePath, customCoverFileName);
                    new File(sourcePath).delete();
                    refreshCustomCover();
                    ImageCropUtils.deliverResult(UpdateCoverActivity.this, cropUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onGranted(List<String> permissions) {
        Pair<String, Bitmap> coverPair = coverAdapter.getSelectedPair();
        // Reusing the selected title means the new crop overwrites that cover, and
        // replaceCoverIfExists keeps it in place.
        customCoverFileName = CoverConfig.COVER_DIR + coverPair.first;
        ImageCropUtils.pickImage(UpdateCoverActivity.this);
        BookshelfRefresher.onPickImageRequested();
    }

    @Override
    public void onDenied(List<String> deniedPermissions, boolean hasCover) {
        // hasCover only decides whether a rationale dialog comes before the same toast.
        if (hasCover) {
            PermissionDialog.showPermissionDialog(deniedPermissions, UpdateCoverActivity.this,
                    PermissionUtils.getRationaleMessages(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtil.show(R.string.aek);
                        }
                    });
        } else {
            ToastUtil.show(R.string.aek);
        }
    }

}
