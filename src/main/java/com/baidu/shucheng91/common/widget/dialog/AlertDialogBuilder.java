/*
 * Builds an app-styled alert dialog in two steps. The Builder collects texts, views, list items,
 * button texts, listeners and dialog options; create() passes the options to a new dialog, which
 * keeps a reference to the Builder itself. The content is made only when getCustomView or
 * getButton is first called. At that point buildView reads the Builder's fields, stacks title, top
 * views, message, custom view, list and button row into a rounded white card, and stores each
 * button in the dialog's buttons array. Changes to the Builder after create() still show if they
 * come before that first call.
 */
package com.baidu.shucheng91.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's alert dialog: a title, a message or a custom view, a list, and up to three buttons on
 * a white card. It is built by its Builder. A button runs its listener and then closes the
 * dialog; a list item of setItems closes it too, one of setSingleChoiceItems does not.
 */
public class AlertDialogBuilder extends CustomDialog {

    /**
     * The Builder that made this dialog; its fields are read when the view is built, not copied at
     * create().
     */
    private final Builder params;
    /**
     * Slots 0 positive, 1 negative, 2 neutral; a slot stays null when its button has no text.
     */
    private final Button[] buttons = new Button[3];
    /**
     * The built card, or null until it is first asked for; built once and then reused.
     */
    private View content;

    private AlertDialogBuilder(Context context, Builder params) {
        super(context);
        this.params = params;
    }

    /** The button of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, once shown. */
    public Button getButton(int which) {
        // BUTTON_POSITIVE maps to 0, BUTTON_NEGATIVE to 1, and any other value, not only
        // BUTTON_NEUTRAL, maps to 2.
        int index = which == DialogInterface.BUTTON_POSITIVE ? 0 : which == DialogInterface.BUTTON_NEGATIVE ? 1 : 2;
        if (content == null) {
            // Builds the card if needed, because the buttons array is filled only while building.
            getCustomView();
        }
        return buttons[index];
    }

    @Override
    public View getCustomView() {
        if (content == null) {
            // buildView also fills this dialog's buttons array.
            content = params.buildView(this);
        }
        return content;
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private int titleColorResId;
        private View customTitle;
        private CharSequence message;
        private int customLayoutId;
        private View view;
        /**
         * Left, top, right, bottom padding to put on the custom view; null keeps the view's own
         * padding.
         */
        private int[] viewPadding;
        /**
         * Added in order, each under the title and above the message.
         */
        private final List<View> topViews = new ArrayList<>();
        private CharSequence[] items;
        /**
         * Index checked at first in a single-choice list; -1 checks none.
         */
        private int checkedItem = -1;
        /**
         * Chooses the list's row layout and choice mode, and whether a tap closes the dialog.
         */
        private boolean singleChoice;
        private DialogInterface.OnClickListener itemListener;
        /**
         * Indexed like the dialog's buttons: 0 positive, 1 negative, 2 neutral; a null text means
         * no button.
         */
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnDismissListener onDismissListener;
        private DialogInterface.OnKeyListener onKeyListener;
        /**
         * 0 means not set; only a positive value reaches the dialog.
         */
        private float widthScale;
        /**
         * null means not set, which keeps the dialog's default.
         */
        private DialogWidthMode widthMode;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** The title's colour: a colour resource. */
        public Builder setTitleColor(int colorResId) {
            this.titleColorResId = colorResId;
            return this;
        }

        public Builder setCustomTitle(View customTitle) {
            this.customTitle = customTitle;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessageId(int messageId) {
            return setMessage(messageId);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** A layout whose first TextView shows the message; the rest of the card stays as built. */
        public Builder setCustomLayout(int layoutId) {
            this.customLayoutId = layoutId;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            // A view set without padding keeps its own padding, even if an earlier call gave
            // padding.
            this.viewPadding = null;
            return this;
        }

        public Builder setView(View view, int left, int top, int right, int bottom) {
            this.view = view;
            this.viewPadding = new int[]{left, top, right, bottom};
            return this;
        }

        /** = setContentView(view). */
        public Builder setContent(View view) {
            return setContentView(view);
        }

        public Builder setCustomView(View view) {
            // Unlike setView(view), this sets the view's padding to zero on every side.
            return setView(view, 0, 0, 0, 0);
        }

        public Builder setContentView(View view) {
            return setView(view);
        }

        public Builder setContentView(View view, int left, int top, int right, int bottom) {
            return setView(view, left, top, right, bottom);
        }

        /** A view above the message, under the title. */
        public Builder addTopView(View view) {
            topViews.add(view);
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(context.getResources().getTextArray(itemsId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            // Turns single choice off in case setSingleChoiceItems was called before; only the
            // last list call counts.
            this.singleChoice = false;
            return this;
        }

        public Builder setItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            // Passing a checked index makes this a single-choice list.
            return setSingleChoiceItems(itemsId, checkedItem, listener);
        }

        public Builder setSingleChoiceArray(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(itemsId, checkedItem, listener);
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(context.getResources().getTextArray(itemsId), checkedItem, listener);
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            this.checkedItem = checkedItem;
            this.singleChoice = true;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(2, context.getText(textId), listener);
        }

        private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            // A second call for the same button replaces both its text and its listener.
            buttonTexts[index] = text;
            buttonListeners[index] = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.onKeyListener = listener;
            return this;
        }

        /** The dialog's width as a share of the screen's width. */
        public Builder setWidthScale(float widthScale) {
            this.widthScale = widthScale;
            return this;
        }

        /** The callers' style number; the dialogs here have one look, so it changes nothing. */
        public Builder setStyle(int style) {
            return this;
        }

        public Builder setWidthMode(DialogWidthMode widthMode) {
            this.widthMode = widthMode;
            return this;
        }

        public Builder setWidthType(DialogWidthMode widthMode) {
            return setWidthMode(widthMode);
        }

        public Builder setLayoutMode(DialogWidthMode widthMode) {
            return setWidthMode(widthMode);
        }

        public Builder setSize(DialogWidthMode widthMode) {
            return setWidthMode(widthMode);
        }

        public AlertDialogBuilder create() {
            AlertDialogBuilder dialog = new AlertDialogBuilder(context, this);
            // Options go to the dialog here. Listeners and width settings are passed only when
            // set, so otherwise the dialog's defaults hold.
            dialog.setCancelable(cancelable);
            if (onCancelListener != null) {
                dialog.setOnCancelListener(onCancelListener);
            }
            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }
            if (onKeyListener != null) {
                dialog.setOnKeyListener(onKeyListener);
            }
            if (widthScale > 0) {
                dialog.setWidthScale(widthScale);
            }
            if (widthMode != null) {
                dialog.setWidthMode(widthMode);
            }
            return dialog;
        }

        public AlertDialogBuilder show() {
            AlertDialogBuilder dialog = create();
            // Returns the dialog so callers can dismiss it or look up its buttons.
            dialog.show();
            return dialog;
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }

        View buildView(final AlertDialogBuilder dialog) {
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(6));
            card.setBackground(background);
            // A custom title replaces the plain title; the title text and colour are then ignored.
            if (customTitle != null) {
                // The view is detached first because addView throws when a view already has a
                // parent, as it does when the same Builder builds a second dialog.
                card.addView(detach(customTitle));
            } else if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                // Without a colour resource the title is black.
                titleView.setTextColor(titleColorResId != 0 ? context.getResources().getColor(titleColorResId) : Color.BLACK);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(dp(16), dp(16), dp(16), dp(8));
                card.addView(titleView);
            }
            for (View top : topViews) {
                card.addView(detach(top));
            }
            if (customLayoutId != 0) {
                // Inflated against the card so its layout parameters suit the card, but not
                // attached; the addView below attaches it.
                View layout = LayoutInflater.from(context).inflate(customLayoutId, card, false);
                // Depth-first search: the first TextView found may be the layout itself or any
                // TextView subclass, such as a Button.
                TextView text = findText(layout);
                // With a custom layout the message appears only inside it, and nothing shows when
                // the layout has no TextView.
                if (text != null && message != null) {
                    text.setText(message);
                }
                card.addView(layout);
            } else if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextColor(Color.DKGRAY);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                messageView.setPadding(dp(20), dp(8), dp(20), dp(16));
                card.addView(messageView);
            }
            if (view != null) {
                View custom = detach(view);
                if (viewPadding != null) {
                    // Replaces all four sides of the view's padding.
                    custom.setPadding(viewPadding[0], viewPadding[1], viewPadding[2], viewPadding[3]);
                }
                card.addView(custom);
            }
            if (items != null) {
                card.addView(buildList(dialog));
            }
            LinearLayout buttonRow = new LinearLayout(context);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            // Negative on the left, neutral in the middle, positive on the right.
            int[] order = {1, 2, 0};
            // Maps a slot index to the DialogInterface constant passed to its listener, so the
            // row's order does not change what the listener is told.
            int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
            for (final int index : order) {
                // Buttons without text are left out. The others share the row equally through
                // weight 1 and width 0; two buttons get half the row each.
                if (buttonTexts[index] == null) {
                    continue;
                }
                final int whichButton = which[index];
                Button button = new Button(context);
                button.setText(buttonTexts[index]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs first and the dialog then closes whether or not a
                        // listener was set, so a listener cannot keep it open.
                        if (buttonListeners[index] != null) {
                            buttonListeners[index].onClick(dialog, whichButton);
                        }
                        dialog.dismiss();
                    }
                });
                // Makes the button reachable through getButton.
                dialog.buttons[index] = button;
                buttonRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            // With no buttons the row is left out, so no empty strip is shown.
            if (buttonRow.getChildCount() > 0) {
                card.addView(buttonRow);
            }
            return card;
        }

        private ListView buildList(final AlertDialogBuilder dialog) {
            ListView list = new ListView(context);
            // Single-choice rows show a radio mark; plain items use the simple one-line row.
            int layout = singleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
            list.setAdapter(new ArrayAdapter<>(context, layout, items));
            if (singleChoice) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // A negative checkedItem leaves every row unchecked.
                if (checkedItem >= 0) {
                    list.setItemChecked(checkedItem, true);
                }
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (itemListener != null) {
                        // The tapped row's position is passed as the which argument.
                        itemListener.onClick(dialog, position);
                    }
                    // A single-choice list stays open after a tap so the choice can still be
                    // changed; a plain list closes.
                    if (!singleChoice) {
                        dialog.dismiss();
                    }
                }
            });
            return list;
        }

        private static View detach(View view) {
            // A view held by the Builder may still sit in an earlier card; taking it out lets it
            // move into the new one.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }

        private static TextView findText(View view) {
            if (view instanceof TextView) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    TextView found = findText(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            // null when the tree holds no TextView.
            return null;
        }
    }
}
