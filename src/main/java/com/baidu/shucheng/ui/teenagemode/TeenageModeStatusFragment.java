/*
 * Shows whether teenage mode is currently on and offers one button that leads into the password
 * flow. When the view is created, the tip text and the button label are both picked from
 * TeenageModeManager's state at that moment. A click is throttled and then handed to the host
 * activity, if onAttach found it implements OnPasswordRequestListener; otherwise
 * TeenageModePasswordActivity is started directly. The header gets a status-bar margin only when
 * the host is MainActivity.
 */
package com.baidu.shucheng.ui.teenagemode;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.Utils;

import com.baidu.shucheng.ui.frame.BaseFragment;

public class TeenageModeStatusFragment extends BaseFragment {

    // Interfaces
    public interface OnPasswordRequestListener {
        /**
         * Invoked from the button click; this fragment always passes true.
         */
        void onPasswordRequested(boolean isOpenTeenageMode);
    }

    private Button confirmButton;
    private OnPasswordRequestListener listener;

    public TeenageModeStatusFragment() {
    }

    public static TeenageModeStatusFragment newInstance() {
        Bundle arg = new Bundle();
        TeenageModeStatusFragment fragment = new TeenageModeStatusFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener stays null when the host does not implement the interface, which makes the
        // click fall back to starting the password activity itself.
        if (context instanceof OnPasswordRequestListener) {
            listener = (OnPasswordRequestListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teenager_mode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        applyStatusBarMargin(view.findViewById(R.id.layout_header));
    }

    private void initViews(View view) {
        // Tip
        TextView tipView = view.findViewById(R.id.tv_tip);
        // The mode is read only here at view creation, so the texts are not refreshed if the mode
        // changes while this view is shown.
        int tipResId = TeenageModeManager.getInstance().isTeenageModeOpen() ?
                R.string.tip_teenager_mode_opened : R.string.tip_teenager_mode_closed;
        tipView.setText(tipResId);

        // Button
        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setText(TeenageModeManager.getInstance().isTeenageModeOpen() ?
                R.string.title_teenager_password_verify : R.string.title_teenager_password_setting);
        confirmButton.setOnClickListener(v -> {
            // Drops repeat clicks on this view id that arrive within the 1000 interval handed to
            // Utils.
            if (!Utils.isViewClickAllowed(v.getId(), 1000)) {
                return;
            }

            if (listener != null) {
                listener.onPasswordRequested(true);
            } else {
                TeenageModePasswordActivity.start(getActivity());
            }
        });
    }

    private void applyStatusBarMargin(View titleLayout) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).addStatusBarHeighMargin(titleLayout);
        }
    }
}
