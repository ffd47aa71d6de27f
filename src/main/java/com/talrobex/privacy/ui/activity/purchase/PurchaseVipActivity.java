/*
 * Shows the VIP purchase screen and redraws it for the state VipPresenter reports through
 * showNotPayView, showExpiredView or showPayedView. The reuse checks in those methods pair them
 * with presenter modes 0, 2 and 1. Product rows are ProductView children of mParent, each tagged
 * with its ProductItem, so clicks, selection and lookups all read that tag. In mode 0 a tap on a
 * row buys it at once; in mode 2 a tap only selects it, and onConfirmBuy then buys or restores the
 * selection. Purchases go through the presenter and restores through ApkInstaller, and each choice
 * is reported to StatisticsReporter.
 */
package com.talrobex.privacy.ui.activity.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.subscription.PaySettings;
import com.talrobex.privacy.subscription.PayManager;
import com.talrobex.privacy.subscription.ProductItem;
import com.talrobex.privacy.subscription.VipManager;
import com.talrobex.privacy.ui.widget.ProductView;
import com.talrobex.privacy.util.DateFormatUtil;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.ApkInstaller;
import com.talrobex.privacy.util.inject.BindView;
import com.talrobex.privacy.util.inject.ViewInjector;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.contract.HiderPayContract;
import com.talrobex.privacy.work.presenter.VipPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  VIP 购买页面
 */
public class PurchaseVipActivity extends BaseActivity<VipPresenter> implements View.OnClickListener, HiderPayContract.View {
    @BindView(R.id.title)
    private TextView mTitle;
    @BindView(R.id.explain)
    private TextView mExplain;
    @BindView(R.id.confirm)
    private TextView mConfirm;
    @BindView(R.id.product_parent)
    private LinearLayout mParent;
    @BindView(R.id.expired_date)
    private TextView mExpired;

    private String mStatisticsType;

    private String mVipStatus = null;

    /**
     * Rebuilds the list from scratch, one ProductView per item with a 10 dp top gap, each tagged
     * with its ProductItem so clicks and lookups can get the item back; an empty list leaves the
     * container empty.
     */
    private void addProductView(final List<ProductItem> data) {
        if (mParent.getChildCount() > 0) {
            mParent.removeAllViews();
        }
        for (int i = 0; i < data.size(); i++) {
            ProductItem item = data.get(i);
            ProductView productView = new ProductView(this);
            productView.setData(item);
            productView.setTag(item);
            productView.setOnClickListener(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DensityUtils.dp2px(this, 10.0F);
            mParent.addView(productView, layoutParams);
        }
    }

    /**
     * 升级订阅时，已经购买过时限短的订阅了，这时就不能购买比那个时限短(月数少)的产品来覆盖了。
     * 所以，如果用户当前订阅过月数少的产品，本地就不去匹配了。
     *
     */
    private String findBestOrderId() {
        String skuStored = PaySettings.getSubscribeNotAd();
        List<Integer> orderedMonths = new ArrayList<>();
        if (!TextUtils.isEmpty(skuStored)) {
            int max = -1;
            for (int i = 0; i < VipManager.SKU_BY_MONTHS.size(); ++i) {
                int key = VipManager.SKU_BY_MONTHS.keyAt(i);
                orderedMonths.add(key);
                if (TextUtils.equals(skuStored, VipManager.SKU_BY_MONTHS.valueAt(i))) {
                    max = key;
                }
            }
            if (max >= 0) {
                orderedMonths.remove(max);
            }
            int maxMonthAllowed = Collections.max(orderedMonths);
            return VipManager.SKU_BY_MONTHS.get(maxMonthAllowed);
        }
        // When no subscription is stored, the 12-month SKU is returned.
        return VipManager.getInstance().getSkuByMonths(String.valueOf(12));
    }

    /**
     * 根据产品id寻找产品ui。
     *
     */
    private ProductView findProductViewById(String productId) {
        // Matches rows by the sku of their tagged ProductItem; an empty id or no match returns
        // null.
        if (TextUtils.isEmpty(productId)) return null;
        for (int i = 0; i < mParent.getChildCount(); i++) {
            View view = mParent.getChildAt(i);
            if (view instanceof ProductView) {
                if (view.getTag() != null && TextUtils.equals(((ProductItem) view.getTag()).sku, productId)) {
                    return (ProductView) view;
                }
            }
        }
        return null;
    }

    private String getNotPayPolicyStatement() {
        // The three explanation strings are joined with a newline padded by spaces.
        return getString(R.string.label_pay_explain) + " \n " + getString(R.string.vip_explain_3) + " \n " + getString(R.string.vip_explain_4);
    }

    /**
     * Starts without a new-task flag, so the context passed in should be an Activity.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PurchaseVipActivity.class));
    }

    private void subscribe(ProductItem item) {
        if(item == null) return;
        // The presenter carries out the purchase; a null item is ignored.
        presenter.setPayInfo(item);
    }

    /**
     * Marks only v as selected and sets the confirm label: restore when v's product is the last
     * subscribed SKU and PayManager still reports a held subscription, subscribe otherwise. A null
     * v changes nothing.
     */
    private void updateSelected(View v) {
        if (v == null) {
            return;
        }
        String currentSku = PaySettings.getLastGoogleSubscribeId();
        for (int i = 0; i < mParent.getChildCount(); i++) {
            // The cast relies on addProductView having filled the container with ProductView rows
            // only.
            ProductView view = (ProductView) mParent.getChildAt(i);
            view.selectItem(v == view);
        }
        Object tag = v.getTag();
        if (tag instanceof ProductItem && TextUtils.equals(((ProductItem) tag).sku, currentSku) && PayManager.getInstance().isSubscriptionHeld()) {
            mConfirm.setText(getString(R.string.label_restore));
        } else {
            mConfirm.setText(getString(R.string.button_subscribe));
        }
    }
    /**
     * Closes through finish(), so the fade-out applies here too.
     */
    public void closeDialog(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close fades out with anim_alpha_out, matching the fade-in set in onCreate.
        overridePendingTransition(0, R.anim.anim_alpha_out);
    }

    @Override
    protected void initView() {
        // Lets the explanation text scroll when it is longer than its view.
        mExplain.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof ProductView)) {
            return;
        }
        // In mode 0 (not paid) a tap buys at once; in mode 2 (expired) a tap only selects the row
        // and leaves the purchase to the confirm button; other modes ignore taps.
        if (presenter.getCurrentMode() == 0) {
            ProductItem tag = (ProductItem) v.getTag();
            subscribe(tag);
            if (tag != null) {
                StatisticsReporter.getInstance()
                                  .sendStatisticWithExtra("vip", "vip_subscribe_click",tag.configKey, false);
            }

        } else if (presenter.getCurrentMode() == 2) {
            updateSelected(v);
        }
    }

    public void onConfirmBuy(View v) {

        // Uses the first selected row; with no rows or nothing selected, it does nothing.
        if (mParent.getChildCount() <= 0) {
            return;
        }

        ProductView selectedProductView = null;
        for (int i = 0; i < mParent.getChildCount(); i++) {
            ProductView view = (ProductView) mParent.getChildAt(i);
            if (view != null && view.getTag() instanceof ProductItem && view.isSelectedItem()) {
                selectedProductView = view;
                break;
            }
        }

        if (selectedProductView == null) {
            // 没有选中的则直接返回
            return;
        }

        ProductItem tag = (ProductItem) selectedProductView.getTag();
        if (tag == null) {
            return;
        }
        String confirmType = "subscribe";
        // Uses the same test as updateSelected, so the action matches the button label: restore
        // the last subscribed product, or buy the one chosen.
        if (TextUtils.equals(tag.sku, PaySettings.getLastGoogleSubscribeId()) && PayManager.getInstance().isSubscriptionHeld()) {
            // 选中产品为过期产品
            // 还可以恢复则进行恢复操作
            ApkInstaller.restorePurchase(this, tag.sku);
            confirmType = "restore";
        } else {
            // 选中新的产品信息，直接购买
            subscribe(tag);
        }

        // 统计确认按钮状态
        StatisticsReporter.getInstance().sendStatisticWithExpands("vip", "vip_restore_click", new String[]{tag.configKey, confirmType}, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades in with anim_alpha_in and gives the screen underneath no exit animation.
        overridePendingTransition(R.anim.anim_alpha_in, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the override flag in PrivacySettings when the screen is destroyed.
        PrivacySettings.setFlagOverride(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs right after the layout is set, so the @BindView fields stay null until
        // setContentView has run.
        ViewInjector.inject(this);
    }

    @Override
    public void showExpiredView() {
        mTitle.setText(getString(R.string.title_subscribe_expired));
        mConfirm.setVisibility(View.VISIBLE);
        mExplain.setVisibility(View.VISIBLE);
        mExplain.setText(getString(R.string.label_restore_explain));

        long expiry = PaySettings.getUserSubscribeExpiredDate();
        // The expiry line is shown only for a positive stored date.
        if (expiry > 0) {
            mExpired.setVisibility(View.VISIBLE);
            mExpired.setText(getString(R.string.label_expired_date, DateFormatUtil.format(expiry)));
        }
        // Rows already built in expired mode are kept, which also keeps the user's current
        // selection.
        if (mParent.getChildCount() > 0 && presenter.getCurrentMode() == 2) {
            //还是同一个状态，不需要重新生成
        } else {
            addProductView(presenter.getPayItems(true));
        }
        // Preselects the last subscribed product; if it is not listed, updateSelected gets null
        // and the rows and button label stay as they were.
        updateSelected(findProductViewById(PaySettings.getLastGoogleSubscribeId()));
    }

    @Override
    public void showNotPayView() {
        mConfirm.setVisibility(View.GONE);
        mExplain.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.title_remove_ads));
        mExplain.setText(getNotPayPolicyStatement());
        // INVISIBLE rather than GONE keeps the space of the expiry line.
        mExpired.setVisibility(View.INVISIBLE);
        if (mParent.getChildCount() > 0 && presenter.getCurrentMode() == 0) {
            //还是同一个状态，不需要重新生成
        } else {
            addProductView(presenter.getPayItems(false));

            // The 12-month product gets its own background, price and title colour and a free
            // label, but only when the rows are rebuilt.
            ProductView viewFor1Y = findProductViewById(VipManager.getInstance().getSkuByMonths(String.valueOf(12)));
            if (viewFor1Y != null) {
                //高亮1年
                viewFor1Y.setBackground(R.drawable.bg_purchase_rectangle_shape);
                viewFor1Y.setPriceColor(getResources().getColor(R.color.color_784024));
                viewFor1Y.setTitleTextColor(getResources().getColor(R.color.color_784024));
                viewFor1Y.showFreeLabel();
            }
        }
    }

    @Override
    public void showPayedView() {
        mConfirm.setVisibility(View.GONE);
        mExplain.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.title_all_ads_removed));
        long expiry = PaySettings.getUserSubscribeExpiredDate();
        if (expiry > 0) {
            mExpired.setVisibility(View.VISIBLE);
            mExpired.setText(getString(R.string.label_expired_date, DateFormatUtil.format(expiry)));
        }

        if (mParent.getChildCount() > 0 && presenter.getCurrentMode() == 1) {
            //还是同一个状态，不需要重新生成
            return;
        }
        // Shows only the row for the stored subscription SKU; the break keeps the first match, and
        // with no match the container ends up empty.
        List<ProductItem> list = presenter.getPayItems(true);
        List<ProductItem> userList = new ArrayList<>();
        for (ProductItem item : list) {
            if (TextUtils.equals(PaySettings.getSubscribeNotAd(), item.sku)) {
                userList.add(item);
                break;
            }
        }
        addProductView(userList);
        ProductView view = findProductViewById(PaySettings.getSubscribeNotAd());
        if (view != null) {
            view.showUserPayed();
        }
    }

    @Override
    protected VipPresenter createPresenter() {
        return new VipPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_vip_center_layout;
    }
}
