package com.talrobex.privacy.recommend.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrobex.privacy.R;
import com.talrobex.privacy.recommend.RecommendManager;
import com.talrobex.privacy.recommend.RecommendPrefs;
import com.talrobex.privacy.recommend.RecommendScene;
import com.talrobex.privacy.ui.dialog.BaseDialog;
import com.talrobex.privacy.util.RequestPermissionsUtils;
import com.talrobex.privacy.util.SdkVersion;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

/**
 * Dialog for one recommend scene, picked by the "recommend_type" string that setScene stores in
 * the argument bundle before the dialog is shown.
 */
public class RecommendDialog extends BaseDialog {
    public final static String TAG = "RecommendDialog";
    private TextView mTitle;
    private TextView mDesc;
    private TextView mCancel;
    private TextView mConfirm;
    private ImageView mIcon;
    private String mRecommendType;
    private View.OnClickListener mCancelListener;

    @Override
    protected void initView(View root) {
        mTitle = root.findViewById(R.id.title);
        mDesc = root.findViewById(R.id.desc);
        mCancel = root.findViewById(R.id.cancel);
        mConfirm = root.findViewById(R.id.confirm);
        mIcon = root.findViewById(R.id.image);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        dialog.setCancelable(false);
        // Back is consumed and the dialog is not cancelable, so it closes only through confirm or
        // whatever mCancelListener does; the cancel button itself never dismisses.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        // Runs on every dismissal, including the early ones below for a missing type or scene.
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                PrivacySettings.setFlagOverride(false);
            }
        });
        // An empty or missing type dismisses at once, before anything is recorded or reported.
        mRecommendType = getSafeBundle().getString("recommend_type");
        if (TextUtils.isEmpty(mRecommendType)) {
            dismiss();
            return;
        }
        //保存最后一次展示的弹窗
        RecommendPrefs.setLastShowScene(mRecommendType);

        //场景
        RecommendScene scene = RecommendManager.getScene(mRecommendType);
        // The type has already been saved as the last shown scene even if no scene matches and the
        // dialog dismisses here.
        if (scene == null) {
            dismiss();
            return;
        }
        RecommendScene.SceneContent sc = scene.getContent(getContext(), RecommendManager.DisplayPosition.DIALOG);

        mTitle.setText(sc.title);
        mConfirm.setText(sc.buttonText);
        mDesc.setText(sc.description);

        mIcon.setImageResource(RecommendManager.getScene(mRecommendType).getIcon());

        StatisticsReporter.getInstance().sendStatisticWithExtra("recommend", "recommend_exit_popup_show",
                sc.sceneKey, false);

        mCancel.setOnClickListener(v -> {
            if (null != mCancelListener) {
                mCancelListener.onClick(v);
            }
            StatisticsReporter.getInstance().sendStatisticWithExtra("recommend", "recommend_exit_popup_close",
                    sc.sceneKey, false);

        });
        // On Android R and later, confirm returns without launching or dismissing while
        // requestWritePermissions reports false; 10000 is the request code passed along.
        mConfirm.setOnClickListener(v -> {
            if (SdkVersion.isAtLeastR() && !RequestPermissionsUtils.requestWritePermissions(requireActivity(), 10000, true)) {
                // 没有写文件权限
                return;
            }
            RecommendManager.getScene(mRecommendType).launch(getContext());
            dismiss();
            StatisticsReporter.getInstance().sendStatisticWithExtra("recommend", "recommend_exit_popup_open",
                    sc.sceneKey, false);
        });
    }


    public void setCancelListener(View.OnClickListener l) {
        mCancelListener = l;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.recommend_dialog_layout;
    }

    /**
     * Must be called before onActivityCreated, which reads this key once.
     */
    public void setScene(String scene) {
        getSafeBundle().putString("recommend_type", scene);
    }
}
