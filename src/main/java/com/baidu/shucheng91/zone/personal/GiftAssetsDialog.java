/*
 * Builds and shows a dialog that lists gift assets parsed from a string into a GiftAssetsBean, and
 * gives the user buttons to act on them. The constructor parses the string, then initView chooses
 * a single-item layout or a list layout. Each layout is inflated from a ViewStub and records which
 * action its button stands for: the window type in singleType, or whether any book is present in
 * hasBook. onClick reads that state to open the coupon route, open an item or bottom URL, or add
 * books to the shelf through addBookShelf, which later updates the same button fields. show()
 * refuses to display when there are no items, so a blank dialog is never shown.
 */
package com.baidu.shucheng91.zone.personal;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.GiftAssetsBean;
import com.baidu.netprotocol.NdlFile;
import com.baidu.shucheng.modularize.common.BookOpener;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.ActionParser;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.ListUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.R;

import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;

public class GiftAssetsDialog extends CustomDialog implements View.OnClickListener {

    /**
     * Values matched against Items.getWindow_type(); any other value, including DEFAULT or null,
     * takes the fallback branch wherever these are compared.
     */
    public static String BOOK_TYPE = "BOOK";
    public static String COUPON_TYPE = "COUPON";
    public static String GIFT_TYPE = "GIFT";
    public static String GOLD_TYPE = "GOLD";
    public static String DEFAULT_TYPE = "DEFAULT";

    /**
     * Only one of singleBtn and listBtn is ever assigned, by whichever layout was inflated, so
     * each use checks it for null.
     */
    private Button singleBtn;
    private Button listBtn;
    private RelativeLayout dialog_rl;
    private RoundImageView bottomIv;
    /**
     * Set only by initListView when any item is a book; in list mode it decides whether the list
     * button adds books to the shelf or follows the bottom link.
     */
    private boolean hasBook = false;
    /**
     * Window type of the only item, set by initSingleView; onClick uses it to choose the single
     * button's action.
     */
    private String singleType;
    private boolean isScreenPort;
    private Context mContext;
    private GiftAssetsBean assetsBean;

    /**
     * A null or empty assetsStr leaves assetsBean null, and then initView and show() both do
     * nothing. create() runs before initView because initView's findViewById lookups need the
     * dialog's content in place.
     */
    public GiftAssetsDialog(Context context, String assetsStr) {
        super(context);
        this.mContext = context;
        if (!TextUtils.isEmpty(assetsStr)) {
            assetsBean = GiftAssetsBean.getIns(assetsStr);
        }
        create();
        initView(assetsBean);
    }


    /**
     * Any exception thrown while building or showing the dialog is logged and swallowed, so
     * callers never see a failure.
     */
    public static void start(Context context, String assetsStr) {
        try {
            GiftAssetsDialog assetsDialog = new GiftAssetsDialog(context, assetsStr);
            assetsDialog.show();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public View getCustomView() {
        return getLayoutInflater().inflate(R.layout.dialog_gift_assets, null);
    }

    private void initView(GiftAssetsBean assetsBean) {
        // Same guard as show(): without items no views are wired, and the dialog is never shown
        // anyway.
        if (assetsBean == null || ListUtils.size(assetsBean.getItems()) == 0) {
            return;
        }
        // true when the device is in landscape orientation
        isScreenPort = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Kept as a field so that addBookShelf callbacks can post button updates through it onto
        // the UI thread.
        dialog_rl = findViewById(R.id.gift_dialog_content);
        RelativeLayout dialog_root = findViewById(R.id.gift_dialog_root);
        ImageView dialog_close_iv = findViewById(R.id.login_back);
        TextView dialog_title_tv = findViewById(R.id.title);
        ImageView land_close_iv = findViewById(R.id.gift_land_close);
        dialog_close_iv.setOnClickListener(this);
        dialog_rl.setOnClickListener(this);
        // The root gets a listener but has no case in onClick, so taps on it are consumed without
        // any action.
        dialog_root.setOnClickListener(this);
        land_close_iv.setOnClickListener(this);
        bottomIv = findViewById(R.id.gift_bottom_image);
        bottomIv.setRadius(Utils.dpToPx(5.0F));
        bottomIv.setOnClickListener(this);
        if (isScreenPort) {
            land_close_iv.setVisibility(View.GONE);
        }
        dialog_title_tv.setText(Utils.filterText(assetsBean.getTitle()));

        // Exactly one item selects the single layout; two or more select the list layout.
        if (ListUtils.size(this.assetsBean.getItems()) > 0) {
            if (this.assetsBean.getItems().size() == 1) {
                initSingleView(this.assetsBean);
            } else {
                initListView(this.assetsBean);
            }
        }

        // With shelf_type 2, books are added as soon as the dialog is built, with showToast false,
        // so no button state is touched.
        if (this.assetsBean.getShelf_type() == 2) {
            addBookShelf(false);
        }
    }

    private void initSingleView(GiftAssetsBean assetsBean) {
        // The stub can be inflated only once, and the ids looked up below exist only after
        // inflation.
        ViewStub singleViewStub = findViewById(R.id.gift_single_stub);
        singleViewStub.inflate();
        ImageView single_book_icon = findViewById(R.id.assets_book_icon);
        ImageView single_assets_icon = findViewById(R.id.assets_icon);
        TextView single_title = findViewById(R.id.gift_single_title);
        TextView single_desc = findViewById(R.id.gift_single_desc);
        singleBtn = findViewById(R.id.gift_single_button);
        TextView single_bottom_title = findViewById(R.id.gift_single_bottom_title);
        GiftAssetsBean.Items items = assetsBean.getItems().get(0);
        ViewGroup.LayoutParams single_book_icon_lp = single_book_icon.getLayoutParams();
        ViewGroup.LayoutParams single_assets_icon_lp = single_assets_icon.getLayoutParams();
        single_bottom_title.setOnClickListener(this);
        singleBtn.setOnClickListener(this);
        if (items != null) {
            singleType = items.getWindow_type();
            if (!TextUtils.isEmpty(items.getTitle())) {
                single_title.setVisibility(View.VISIBLE);
                single_title.setText(Utils.filterText(items.getTitle()));
            } else {
                single_title.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(items.getDesc())) {
                single_desc.setText(Utils.filterText(items.getDesc()));
                single_desc.setVisibility(View.VISIBLE);
            } else {
                single_desc.setVisibility(View.GONE);
            }

            // Gifts and coupons share one look; in onClick their button opens a fixed in-app route
            // and dismisses.
            if (GIFT_TYPE.equals(items.getWindow_type()) || COUPON_TYPE.equals(items.getWindow_type())) {
                single_book_icon.setVisibility(View.GONE);
                single_assets_icon.setVisibility(View.VISIBLE);
                setCover(items.getImg(), single_assets_icon, R.drawable.gift_assets_default);
                singleBtn.setVisibility(View.VISIBLE);
                singleBtn.setText(mContext.getString(R.string.gift_go_use));
            } else if (BOOK_TYPE.equals(items.getWindow_type())) {
                single_book_icon.setVisibility(View.VISIBLE);
                single_assets_icon.setVisibility(View.GONE);
                setCover(items.getImg(), single_book_icon, R.drawable.gift_book_default);
                // A book offers an add-to-shelf button only when shelf_type is 1; with other
                // values the button is hidden.
                if (this.assetsBean.getShelf_type() == 1) {
                    singleBtn.setText(mContext.getString(R.string.gift_add_to_shelf));
                    singleBtn.setVisibility(View.VISIBLE);
                } else {
                    singleBtn.setVisibility(View.GONE);
                }
            } else {
                // Fallback type: the button label depends on btn_url, and in onClick
                // btnExecuteProtocol opens that URL if there is one and dismisses in either case.
                single_book_icon.setVisibility(View.GONE);
                single_assets_icon.setVisibility(View.VISIBLE);
                setCover(items.getImg(), single_assets_icon, R.drawable.gift_assets_default);
                singleBtn.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(items.getBtn_url())) {
                    singleBtn.setText(mContext.getString(R.string.gift_go_use));
                } else {
                    singleBtn.setText(mContext.getString(R.string.gift_got_it));
                }
            }

            // An image takes precedence over text. The text link is shown only when both its text
            // and its URL are non-empty; otherwise both views keep their layout defaults.
            if (assetsBean.getBottom() != null) {
                if (!TextUtils.isEmpty(assetsBean.getBottom().getImg())) {
                    single_bottom_title.setVisibility(View.GONE);
                    bottomIv.setVisibility(View.VISIBLE);
                    setCover(assetsBean.getBottom().getImg(), bottomIv, R.drawable.banner_placeholder);
                } else if (!TextUtils.isEmpty(assetsBean.getBottom().getText()) && !TextUtils.isEmpty(assetsBean.getBottom().getUrl())) {
                    single_bottom_title.setVisibility(View.VISIBLE);
                    bottomIv.setVisibility(View.GONE);
                    single_bottom_title.setText(Utils.filterText(assetsBean.getBottom().getText()));
                }
            }

            // In landscape both icons shrink to two-thirds using integer math, for example 90 by
            // 120 px becomes 60 by 80 px. The params are changed in place before the first layout.
            if (isScreenPort) {
                single_book_icon_lp.width = single_book_icon_lp.width * 2 / 3;
                single_book_icon_lp.height = single_book_icon_lp.height * 2 / 3;
                single_assets_icon_lp.width = single_assets_icon_lp.width * 2 / 3;
                single_assets_icon_lp.height = single_assets_icon_lp.height * 2 / 3;
            }

        }
    }

    private void initListView(GiftAssetsBean assetsBean) {
        ViewStub listViewStub = (ViewStub) findViewById(R.id.gift_list_stub);
        listViewStub.inflate();
        ListView assets_lv = findViewById(R.id.assets_list);

        // In landscape the list height is fixed at 100 dp.
        if (isScreenPort) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) assets_lv.getLayoutParams();
            rl.height = Utils.toPx(mContext, 100.0F);
        }

        listBtn = findViewById(R.id.gift_list_button);
        listBtn.setOnClickListener(this);

        TextView item_list_bottom_title = findViewById(R.id.gift_list_bottom_title);
        item_list_bottom_title.setOnClickListener(this);

        View bottom_line = findViewById(R.id.gift_list_bottom_line);

        // Stops at the first book, so the flag means "at least one book".
        for (GiftAssetsBean.Items items : assetsBean.getItems()) {
            if (BOOK_TYPE.equals(items.getWindow_type())) {
                hasBook = true;
                break;
            }
        }

        // With books, listBtn is the shelf button and the bottom link uses the separate title text
        // or the image. Without books, the title is hidden and listBtn itself carries the bottom
        // link's text.
        if (hasBook) {
            if (assetsBean.getShelf_type() == 1) {
                listBtn.setVisibility(View.VISIBLE);
                listBtn.setText(mContext.getString(R.string.gift_add_to_shelf));
            } else {
                listBtn.setVisibility(View.GONE);
            }

            if (assetsBean.getBottom() != null) {
                if (!TextUtils.isEmpty(assetsBean.getBottom().getImg())) {
                    item_list_bottom_title.setVisibility(View.GONE);
                    bottomIv.setVisibility(View.VISIBLE);
                    setCover(assetsBean.getBottom().getImg(), bottomIv, R.drawable.banner_placeholder);
                } else if (!TextUtils.isEmpty(assetsBean.getBottom().getText()) && !TextUtils.isEmpty(assetsBean.getBottom().getUrl())) {
                    item_list_bottom_title.setVisibility(View.VISIBLE);
                    bottomIv.setVisibility(View.GONE);
                    item_list_bottom_title.setText(Utils.filterText(assetsBean.getBottom().getText()));
                }
            }
        } else {
            item_list_bottom_title.setVisibility(View.GONE);
            if (assetsBean.getBottom() != null) {
                if (!TextUtils.isEmpty(assetsBean.getBottom().getImg())) {
                    listBtn.setVisibility(View.GONE);
                    bottomIv.setVisibility(View.VISIBLE);
                    setCover(assetsBean.getBottom().getImg(), bottomIv, R.drawable.banner_placeholder);
                } else if(!TextUtils.isEmpty(assetsBean.getBottom().getText()) && !TextUtils.isEmpty(assetsBean.getBottom().getUrl())) {
                    listBtn.setVisibility(View.VISIBLE);
                    bottomIv.setVisibility(View.GONE);
                    listBtn.setText(Utils.filterText(assetsBean.getBottom().getText()));
                }
            }
        }

        // The divider above the bottom controls shows only when at least one of the button and the
        // bottom title is visible.
        if (listBtn.getVisibility() == View.GONE && item_list_bottom_title.getVisibility() == View.GONE) {
            bottom_line.setVisibility(View.GONE);
        } else {
            bottom_line.setVisibility(View.VISIBLE);
        }

        assets_lv.setAdapter(new AssetsListAdapter(mContext, assetsBean.getItems()));
    }

    @Override
    public void onClick(View v) {
        // Repeated taps on the same view id within 500 ms are dropped.
        if (!Utils.isClickAllowed(v.getId(), 500)) {
            return;
        }
        switch (v.getId()) {
            // Close icon, content area and landscape close icon all just dismiss.
            case R.id.login_back:
            case R.id.gift_dialog_content:
            case R.id.gift_land_close:
                dismiss();
                break;
            case R.id.gift_single_button:
                if (GIFT_TYPE.equals(singleType) || COUPON_TYPE.equals(singleType)) {
                    ModuleRouter.openUrl(mContext, "pandareader://action/navweb?path=%2Fprofile%2Fcoupons");
                    dismiss();
                } else if (BOOK_TYPE.equals(singleType)) {
                    // Disabled first to block repeat taps while the add runs; addBookShelf
                    // re-enables it on failure or when there is no bean.
                    singleBtn.setEnabled(false);
                    addBookShelf(true);
                } else {
                    btnExecuteProtocol();
                }
                break;
            case R.id.gift_list_button:
                // hasBook decides the action, matching the label that initListView gave the
                // button.
                if (hasBook) {
                    listBtn.setEnabled(false);
                    addBookShelf(true);
                } else {
                    linkExecuteProtocol();
                }
                break;
            // All bottom link views share one action, which always records a stat and dismisses.
            case R.id.gift_bottom_image:
            case R.id.gift_single_bottom_title:
            case R.id.gift_list_bottom_title:
                linkExecuteProtocol();
                break;
        }
    }

    /**
     * Uses the first item because this path is reached only from the single layout. The stat is
     * recorded only when a URL was opened, but the dialog always dismisses.
     */
    private void btnExecuteProtocol() {
        if (assetsBean != null && ListUtils.size(assetsBean.getItems()) > 0) {
            GiftAssetsBean.Items items = assetsBean.getItems().get(0);
            if (!TextUtils.isEmpty(items.getBtn_url())) {
                ModuleRouter.openUrl(mContext, items.getBtn_url());
                StatHelper.recordEvent(mContext, "other", assetsBean.getToast_key());
            }
        }
        dismiss();
    }

    private void linkExecuteProtocol() {
        // Expects getBottom() to be non-null; only link views filled from a bottom entry lead
        // here.
        String url = assetsBean.getBottom().getUrl();
        if (!TextUtils.isEmpty(url)) {
            // Module URLs go through the router. Other URLs open in the web view, and a URL not
            // starting with http: or https: is first made absolute by UrlBuilder.
            if (ModuleRouter.isModuleUrl(url)) {
                ModuleRouter.openUrl(mContext, url);
            } else {
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    url = UrlBuilder.toAbsolute(url);
                }
                CommWebViewActivity.open(mContext, url);
            }
        }
        StatHelper.recordEvent(mContext, "other", assetsBean.getToast_key());
        dismiss();
    }

    /**
     * Creates a fresh ImageLoader for each call; the placeholder shows until the image loads or if
     * loading fails.
     */
    private static void setCover(String url, ImageView imageView, int placeHolder) {
        ImageLoader loader = new ImageLoader();
        ImageLoader2.load(loader, url, imageView, placeHolder);
    }

    /**
     * With showToast true (a button tap), button labels show the result; with false (shelf_type 2
     * on open), nothing visible changes. A shelf_folder sends all books in one batch call with
     * callbacks; without one, each book is added on a background thread.
     */
    private void addBookShelf(boolean showToast) {
        // The buttons were disabled in onClick before this call, so they are re-enabled before
        // returning.
        if (assetsBean == null || assetsBean.getItems() == null) {
            if (singleBtn != null) {
                singleBtn.setEnabled(true);
            }
            if (listBtn != null) {
                listBtn.setEnabled(true);
            }
            return;
        }
        if (!TextUtils.isEmpty(assetsBean.getShelf_folder())) {
            String bookIds = "";
            String bookNames = "";
            // Builds comma lists with a trailing comma. For example, items BOOK 11 "A", GOLD, BOOK
            // 12 "B" give ids "11,12," and names "A,B,".
            for (int i = 0; i < assetsBean.getItems().size(); i++) {
                if (TextUtils.equals(BOOK_TYPE, assetsBean.getItems().get(i).getWindow_type())) {
                    bookIds += assetsBean.getItems().get(i).getType_value() + ",";
                    bookNames += assetsBean.getItems().get(i).getTitle() + ",";
                }
            }
            BookOpener.addToShelf(mContext, bookIds, bookNames, "1", assetsBean.getShelf_folder(), null, showToast, new BookOpener.AddCallback() {
                @Override
                public void addFailed() {
                    // The callback may arrive off the UI thread, so re-enabling is posted through
                    // dialog_rl.
                    if (dialog_rl != null && showToast) {
                        dialog_rl.post(new Runnable() {
                            @Override
                            public void run() {
                                if (singleBtn != null) {
                                    singleBtn.setEnabled(true);
                                }
                                if (listBtn != null) {
                                    listBtn.setEnabled(true);
                                }
                            }
                        });
                    }
                }

                @Override
                public void addSuccess() {
                    // On success both buttons show the added label and done colour and stay
                    // disabled, so the add cannot be repeated.
                    if (dialog_rl != null && showToast) {
                        dialog_rl.post(new Runnable() {
                            @Override
                            public void run() {
                                if (singleBtn != null) {
                                    singleBtn.setText(mContext.getString(R.string.gift_added_to_shelf));
                                    singleBtn.setTextColor(mContext.getResources().getColor(R.color.gift_button_done));
                                    singleBtn.setEnabled(false);
                                }
                                if (listBtn != null) {
                                    listBtn.setText(mContext.getString(R.string.gift_added_to_shelf));
                                    listBtn.setTextColor(mContext.getResources().getColor(R.color.gift_button_done));
                                    listBtn.setEnabled(false);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Without a folder there is no success or failure report, so the buttons are marked
            // done at once, before the background work starts.
            if (showToast && singleBtn != null) {
                singleBtn.setText(mContext.getString(R.string.gift_added_to_shelf));
                singleBtn.setTextColor(mContext.getResources().getColor(R.color.gift_button_done));
                singleBtn.setEnabled(false);
            }
            if (showToast && listBtn != null) {
                listBtn.setText(mContext.getString(R.string.gift_added_to_shelf));
                listBtn.setTextColor(mContext.getResources().getColor(R.color.gift_button_done));
                listBtn.setEnabled(false);
            }
            // no target folder: add each book to the shelf one by one off the UI thread
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread and reads assetsBean there; only items of book type
                    // are added.
                    for (int i = 0; i < assetsBean.getItems().size(); i++) {
                        if (TextUtils.equals(BOOK_TYPE, assetsBean.getItems().get(i).getWindow_type())) {
                            singleAddBookShelf(assetsBean.getItems().get(i).getTitle(), assetsBean.getItems().get(i).getType_value());
                        }
                    }
                }
            });
        }

    }

    /**
     * A book with a blank name or id is skipped. Otherwise a readonline action is built from the
     * id and filtered name, the book file is looked up from it, and the item is added as an
     * online-read, newly added entry that needs refreshing. Its path is the loaded file's path, or
     * the default path for that id when loadBookFile returns null.
     */
    private void singleAddBookShelf(String bookName, String bookId) {
        if (!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(bookId)) {
            String filteredName = Utils.filterText(bookName);
            String ndaction = UrlBuilder.build(bookId, filteredName, "");
            // Wraps the built URL in a readonline action so that ActionParser can derive the name
            // passed to loadBookFile.
            NdAction ndAction = NdAction.parse("ndaction:readonline(" + ndaction + ")");
            NdlFile loadBook = BookFileValidator.loadBookFile(filteredName, bookId, ActionParser.parse(ndAction.getUrl()).getName(), ndAction.toString(), null, null);
            String absolutePath = loadBook == null ? BookShelfDao.getDefaultPath(bookId) : loadBook.getAbsolutePath();
            BookshelfItem.BookshelfItemBuilder bookshelfItemBuilder = new BookshelfItem.BookshelfItemBuilder(absolutePath);
            bookshelfItemBuilder.setTitle(filteredName);
            bookshelfItemBuilder.setBookId(bookId);
            bookshelfItemBuilder.setOnlineRead(true);
            bookshelfItemBuilder.setNewAdded(true);
            bookshelfItemBuilder.setNeedRefresh(true);
            BookshelfItem bookshelfItem = bookshelfItemBuilder.build();
            BookshelfManager.addItem(bookshelfItem);
        }
    }

    /**
     * Adapter over the bean's item list. Row clicks and read buttons act on the bound item and
     * dismiss the enclosing dialog.
     */
    public class AssetsListAdapter extends BaseAdapter {

        private ArrayList<GiftAssetsBean.Items> dataList;
        private Context mContect;

        public AssetsListAdapter(Context context, ArrayList<GiftAssetsBean.Items> dataList) {
            this.mContect = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            // A null list reads as empty, so the list shows no rows.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList == null ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the items carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Reuses a recycled row's holder when one is available, so views are looked up only
            // once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContect).inflate(R.layout.item_gift_assets, parent, false);
                holder.assets_iv = convertView.findViewById(R.id.assets_icon);
                holder.describe_tv = convertView.findViewById(R.id.gift_item_desc);
                holder.name_tv = convertView.findViewById(R.id.gift_item_name);
                holder.item_cl = convertView.findViewById(R.id.gift_item_root);
                holder.assets_book_iv = convertView.findViewById(R.id.assets_book_icon);
                holder.read_btn = convertView.findViewById(R.id.gift_item_read);
                holder.right_iv = convertView.findViewById(R.id.gift_item_arrow);
                holder.right_layout = convertView.findViewById(R.id.gift_item_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GiftAssetsBean.Items item = (GiftAssetsBean.Items) getItem(position);

            holder.assets_iv.getLayoutParams();

            // Defaults are reset on each bind because a recycled row may still carry book
            // settings: arrow shown, read button hidden, 15 dp right area. A book switches to the
            // read button and a 55 dp area.
            ViewGroup.LayoutParams right_lp = holder.right_layout.getLayoutParams();
            right_lp.width = Utils.toPx(mContext, 15.0F);
            holder.right_iv.setVisibility(View.VISIBLE);
            holder.read_btn.setVisibility(View.GONE);
            if (BOOK_TYPE.equals(item.getWindow_type())) {
                holder.assets_book_iv.setVisibility(View.VISIBLE);
                holder.assets_iv.setVisibility(View.GONE);
                holder.right_iv.setVisibility(View.GONE);
                holder.read_btn.setVisibility(View.VISIBLE);
                right_lp.width = Utils.toPx(mContext, 55.0F);
            } else {
                holder.assets_book_iv.setVisibility(View.GONE);
                holder.assets_iv.setVisibility(View.VISIBLE);
            }

            // Gift and coupon placeholders are type-specific; book and every other type use the
            // book placeholder.
            if (BOOK_TYPE.equals(item.getWindow_type())) {
                setCover(item.getImg(), holder.assets_book_iv, R.drawable.gift_book_default);
            } else if (GIFT_TYPE.equals(item.getWindow_type())) {
                setCover(item.getImg(), holder.assets_iv, R.drawable.gift_gift_default);
            } else if (COUPON_TYPE.equals(item.getWindow_type())) {
                setCover(item.getImg(), holder.assets_iv, R.drawable.gift_coupon_default);
            } else {
                setCover(item.getImg(), holder.assets_iv, R.drawable.gift_book_default);
            }
            holder.name_tv.setText(Utils.filterText(item.getTitle()));
            holder.describe_tv.setText(Utils.filterText(item.getDesc()));
            // The listener is replaced on each bind so that it captures this row's item. It acts
            // only when btn_url is set, and logs the window type, or "other" when that type is
            // empty or DEFAULT.
            holder.item_cl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utils.isClickAllowed(v.getId(), 500)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(item.getBtn_url())) {
                        ModuleRouter.openUrl(mContext, item.getBtn_url());
                        String type = "other";
                        if (!TextUtils.isEmpty(item.getWindow_type()) && !DEFAULT_TYPE.equals(item.getWindow_type())) {
                            type = item.getWindow_type();
                        }
                        StatHelper.recordEvent(mContext, type, assetsBean.getToast_key());
                        dismiss();
                    }
                }
            });

            // The read button is visible only for books; it opens the book with type_value as the
            // id, then dismisses.
            holder.read_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utils.isClickAllowed(v.getId(), 500)) {
                        return;
                    }
                    BookOpener.readBook(mContext, item.getType_value(), item.getTitle(), "0", "0", "", false, false);
                    dismiss();
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views in the row's tag so that rebinding skips findViewById.
         */
        public class ViewHolder {
            RoundImageView assets_iv;
            TextView describe_tv;
            TextView name_tv;
            RoundImageView assets_book_iv;
            RelativeLayout item_cl;
            Button read_btn;
            ImageView right_iv;
            RelativeLayout right_layout;
        }
    }

    @Override
    public void show() {
        // The show stat is recorded only when the dialog will actually appear, and before
        // super.show().
        if (assetsBean == null || ListUtils.size(assetsBean.getItems()) == 0) {
            return;
        }
        StatHelper.recordShow(mContext, assetsBean.getToast_key());
        super.show();
    }
}
