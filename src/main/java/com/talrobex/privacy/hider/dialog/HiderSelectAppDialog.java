/*
 * Shows a full-screen, bottom-aligned grid of apps the user can check, keeps the title's
 * selected/total count in step with the checks, and hands the checked apps to an
 * AppSelectListener. The list selectedApps is shared with AppSelectAdapter, so setApps refills it
 * in place and then tells the adapter. Confirm splits the checked apps by
 * VirtualAppManager.isHidden, passes them on, sets the adapter's clickDisabled flag, and swaps the
 * buttons for a spinning circle; dismissal and show() undo that state. A separate loading image
 * can be spun with showLoading and hideLoading.
 */
package com.talrobex.privacy.hider.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.appselect.AppSelectAdapter;
import com.talrobex.privacy.virtual.VirtualAppManager;
import com.talrobex.framework.utils.collection.CollectionUtils;
import com.talrobex.privacy.util.inject.BindView;
import com.talrobex.privacy.util.inject.ViewInjector;

import core.data.model.app.bean.AppItem;

import java.util.ArrayList;
import java.util.List;

public class HiderSelectAppDialog extends Dialog {

    private AppSelectAdapter adapter;
    /**
     * This is the same list object given to the adapter in init. Its content is replaced but the
     * field is never reassigned, so both see the same items.
     */
    private List<AppItem> selectedApps = new ArrayList<>();
    /**
     * The flag is only stored and returned here, through setCloning and isCloning; callers decide
     * when it is set.
     */
    private boolean loading = false;
    /**
     * The count comes from adapter check events, not from scanning the list, and setApps resets it
     * to 0.
     */
    private int selectedCount = 0;
    private int totalCount = 0;

    @BindView(R.id.grid)
    GridView gridView;
    @BindView(R.id.btn_ok)
    Button confirmButton;
    @BindView(R.id.btn_cancel)
    Button cancelButton;
    @BindView(R.id.tv_title)
    TextView titleView;
    @BindView(R.id.ll_clone_tips)
    View cloneTipsView;
    @BindView(R.id.tv_clone_tips)
    TextView cloneTipsText;
    @BindView(R.id.iv_circle)
    ImageView circleView;
    @BindView(R.id.ll_btn_group)
    View buttonGroup;
    @BindView(R.id.iv_loading)
    ImageView loadingView;

    public HiderSelectAppDialog(Context context) {
        super(context, R.style.select_app_dialog);
        init(context);
    }

    public HiderSelectAppDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected HiderSelectAppDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        // setContentView comes first so the views bound by @BindView exist when
        // ViewInjector.inject runs.
        setContentView(R.layout.dialog_select_app);
        ViewInjector.inject(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        adapter = new AppSelectAdapter(context, selectedApps);
        gridView.setAdapter(adapter);
        adapter.setListener(new AppSelectAdapter.OnItemCheckListener() {
            @Override
            public void onCheckChanged(boolean checked, int total) {
                // The count steps up or down per event and is clamped at 0. For example, checking
                // two apps and then unchecking one gives 1, 2, 1. Confirm is enabled only while
                // the count is above 0, and the total shown comes from the adapter.
                selectedCount = checked ? (++selectedCount) : (--selectedCount);
                selectedCount = selectedCount < 0 ? 0 : selectedCount;
                confirmButton.setEnabled(selectedCount > 0);
                titleView.setText(getContext().getString(R.string.add_app_to_shortcut, selectedCount, total));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This sets the adapter's clickDisabled flag, which show() clears again.
                adapter.clickDisabled = true;

                List<AppItem> apps = new ArrayList<>();
                List<AppItem> hasCloned = new ArrayList<>();
                // Only checked items are taken, and each gets hidden set from isHidden. For
                // example, checked [A, B, C] with A already hidden gives [B, C, A].
                for (AppItem app : selectedApps) {
                    if (app.checked) {
                        if (VirtualAppManager.getInstance().isHidden(app.getPackageName())) {
                            app.hidden = true;
                            hasCloned.add(app);
                        } else {
                            app.hidden = false;
                            apps.add(app);
                        }
                    }
                }

                // Apps that are already hidden go to the end of the list
                apps.addAll(hasCloned);

                // When no app is checked, the dialog closes without calling the listener.
                if (CollectionUtils.isEmpty(apps)) {
                    dismiss();
                    return;
                }

                cloneTipsText.setText(PrivacySpaceApplication.instance().getString(R.string.cloning_application));

                if (!CollectionUtils.isEmpty(apps)) {
                    // The listener is called before the circle starts and the buttons hide.
                    // INVISIBLE keeps the button row's space so the layout does not shift.
                    removeApps(apps);

                    startCircleAnimation();
                    buttonGroup.setVisibility(View.INVISIBLE);
                }
            }
        });

        // This is set in init, so every constructor path resets the adapter count and stops the
        // circle on dismiss. A later setOnDismissListener call on this dialog would replace it.
        setOnDismissListener(dismissListener);
    }

    private DialogInterface.OnDismissListener dismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (adapter != null) {
                adapter.selectedCount = 0;
            }
            stopCircleAnimation();
        }
    };

    private void updateCountText() {
        // The total is the current list size, or 0 if the list is null.
        totalCount = selectedApps == null ? 0 : selectedApps.size();
        titleView.setText(getContext().getString(R.string.add_app_to_shortcut, selectedCount, totalCount));
    }

    @Override
    public void show() {
        // This clears the adapter's clickDisabled flag left by an earlier confirm and redraws the
        // count, so a reused dialog starts interactive again.
        super.show();
        adapter.clickDisabled = false;
        updateCountText();
        confirmButton.setEnabled(selectedCount > 0);
    }

    public boolean isCloning() {
        return loading;
    }

    public void setCloning(boolean loading) {
        this.loading = loading;
    }

    public void setCloneTipsText(String text) {
        cloneTipsText.setText(text);
    }

    /**
     * Apps are copied into the shared list instead of replacing it, so the adapter's reference
     * stays valid. The count resets to 0 and the buttons return before the adapter sees the new
     * items.
     */
    public void setApps(List<AppItem> apps) {
        selectedApps.clear();
        selectedApps.addAll(apps);

        selectedCount = 0;

        showButtonGroup();

        adapter.setApps(selectedApps);

        updateCountText();
    }

    private void removeApps(List<AppItem> apps) {
        // The counts drop only when a listener exists; with none, the apps are passed nowhere. For
        // example, 3 selected of 10, removing 3, leaves 0 and 7.
        if (listener != null) {
            selectedCount -= apps.size();
            totalCount -= apps.size();
            listener.onAppsSelected(apps);
        }
    }

    private void showButtonGroup() {
        cloneTipsView.setVisibility(View.GONE);
        buttonGroup.setVisibility(View.VISIBLE);
    }

    private void startCircleAnimation() {
        cloneTipsView.setVisibility(View.VISIBLE);
        Animation rotateAnimation = createRotateAnimation();
        circleView.startAnimation(rotateAnimation);
    }

    private void stopCircleAnimation() {
        if (circleView != null) {
            circleView.clearAnimation();
        }
        if (cloneTipsView != null) {
            cloneTipsView.setVisibility(View.GONE);
        }
    }

    @NonNull
    private Animation createRotateAnimation() {
        // One full turn per second around the view's centre, restarting forever at constant speed,
        // so it spins until clearAnimation is called.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000L);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        return rotateAnimation;
    }

    /**
     * This is independent of the circle shown on confirm and runs on loadingView until
     * hideLoading.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setImageResource(R.drawable.clone_circle_anim);
        Animation animation = createRotateAnimation();
        loadingView.startAnimation(animation);
    }

    public void hideLoading() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Receives the checked apps, with apps that are not hidden first and hidden ones after.
     */
    public interface AppSelectListener{
        void onAppsSelected(List<AppItem> apps);
    }

    AppSelectListener listener;

    public void setListener(AppSelectListener listener) {
        this.listener = listener;
    }

}
