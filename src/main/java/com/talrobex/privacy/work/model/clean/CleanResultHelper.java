package com.talrobex.privacy.work.model.clean;

import android.content.Context;
import android.content.Intent;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.activity.clean.ProcessClearActivity;
import com.talrobex.privacy.ui.activity.clean.TrashClearActivity;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import java.util.concurrent.TimeUnit;

/**
 * Lazily created singleton; volatile makes the double-checked creation publish a fully built
 * instance.
 */
public class CleanResultHelper {

    private static volatile CleanResultHelper instance = null;

    public static CleanResultHelper getInstance() {
        if (instance == null) {
            synchronized (CleanResultHelper.class) {
                if (instance == null) {
                    instance = new CleanResultHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null context or item, an unhandled type, or while the timeout has not yet
     * passed.
     */
    public CleanResultWrapper<? extends BaseCleanResultItemModel> buildResultCard(Context context, BaseCleanResultItemModel item, String from) {
        if (context == null) {
            return null;
        }
        if (item == null) {
            return null;
        }

        switch (item.type) {
            case BaseCleanResultItemModel.TYPE_TRASH:
                return buildTrashCard(context, item, from);
            case BaseCleanResultItemModel.TYPE_PROCESS:
                // Process results get the boost card.
                return buildBoostCard(context, item, from);
            default:
                return null;
        }
    }

    /**
     * 是否展示垃圾卡片
     */
    private boolean isTrashTimeout(String from, BaseCleanResultItemModel item) {
        long last = PrivacySettings.getLastCleanTrashTime();
        // -1 means unset; the default of 10 minutes is written back into the caller's item.
        if (item.timeoutMinutes == -1) {
            item.timeoutMinutes = 10;
        }
        // True once enough time has passed since the last trash clean, e.g. 10 minutes is 600000
        // ms.
        return System.currentTimeMillis() - last >= TimeUnit.MINUTES.toMillis(item.timeoutMinutes);
    }

    /**
     * 是否展示加速卡片
     */
    private boolean isBoostTimeout(String from, BaseCleanResultItemModel item) {
        long last = PrivacySettings.getLastCleanProcessTime();
        // Same default as the trash card: -1 becomes 10 minutes and is stored on the item.
        if (item.timeoutMinutes == -1) {
            item.timeoutMinutes = 10;
        }
        return System.currentTimeMillis() - last >= TimeUnit.MINUTES.toMillis(item.timeoutMinutes);
    }

    private CleanResultWrapper<FunctionRecommendItemModel> buildTrashCard(Context context, BaseCleanResultItemModel item, String from) {
        if (isTrashTimeout(from,item)) {
            FunctionRecommendItemModel model = new FunctionRecommendItemModel();
            // The source type is copied so the card's intent can later be routed through
            // createIntent.
            model.type=item.type;
            model.title = context.getString(R.string.trash_clear_result_card_title);
            model.desc = context.getString(R.string.trash_clear_result_card_desc);
            model.buttonText = context.getString(R.string.txt_clean_now);
            model.iconRes = R.drawable.icon_result_clean;
            // 2 is the wrapper type used for both recommend cards.
            return new CleanResultWrapper<>(2, model);
        }
        return null;
    }

    private CleanResultWrapper<FunctionRecommendItemModel> buildBoostCard(Context context, BaseCleanResultItemModel item, String from) {
        if (isBoostTimeout(from,item)) {
            FunctionRecommendItemModel model = new FunctionRecommendItemModel();
            model.type=item.type;
            model.title = context.getString(R.string.boost_clear_result_card_title);
            model.desc = context.getString(R.string.boost_clear_result_card_desc);
            model.buttonText = context.getString(R.string.txt_scan_now);
            model.iconRes = R.drawable.icon_result_boost;
            return new CleanResultWrapper<>(2, model);
        }
        return null;
    }


    /**
     * Maps a result type to the activity that performs it; other types and a null context give
     * null.
     */
    public Intent createIntent(Context context, int type, String from) {
        if (context == null) {
            return null;
        }
        switch (type) {
            case BaseCleanResultItemModel.TYPE_TRASH:
                return TrashClearActivity.createIntent(context, from);
            case BaseCleanResultItemModel.TYPE_PROCESS:
                return ProcessClearActivity.createIntent(context, from);
            default:
                return null;
        }
    }

    private String resolveSource(String from) {
        switch (from) {
            case "trash_clean_result_page_data":
                return "from_junk_result";
            case "process_clean_result_page_data":
                return "from_process_result";
            default:
                return "";
        }
    }
}
