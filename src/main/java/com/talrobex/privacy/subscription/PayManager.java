/*
 * Wraps the billing client in a lazily created singleton. startConnection builds the client once,
 * or asks an existing unconnected client to reconnect. The client's callbacks drive everything
 * else: a() marks setup finished and requests subscription sku details, which SkuDetailsCallback
 * passes back to setSkuDetails. a(int, List) filters purchases to the configured skus and hands
 * them to VipManager. b(int, List) reports a purchase result with a toast and a listener call.
 * getProductItems joins the month list from PaySettings with the loaded sku details.
 */
package com.talrobex.privacy.subscription;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.util.ApkInstaller;
import com.talrobex.privacy.util.DebugUtils;
import com.talrobex.privacy.work.browser.ServerTalkHelper;

import java.util.ArrayList;
import java.util.List;

public class PayManager implements com.google.billing.a.l_2 {  //计费回调方法实现

    public static final String TAG = "PayManager";
    //订阅支付管理类，单例
    private static volatile PayManager instance;
    private Context appContext;
    private com.google.billing.c_2 billingConfig;
    private com.google.billing.a billingClient;

    /**
     * getProductItems and setSkuDetails lock on this list; its contents are replaced as a whole
     * whenever a non-empty detail list arrives.
     */
    private final List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * addListener adds a listener only if it is not already present, so each listener is called
     * once per event.
     */
    private List<PayStateListener> listeners = new ArrayList<>();
    private boolean skusLoaded;
    private boolean setupFinished = false; //默认初始化失败

    public interface PayStateListener {
        void onVipStateChanged(boolean isVip);

        void onPurchaseFinished(boolean succ);
    }

    private PayManager() {

    }

    public static PayManager getInstance() {
        if (instance == null) {     //判断 instance 是否为空
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    public void addListener(PayStateListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(PayStateListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * For each month count in the show list, in order, the count is mapped to a sku through
     * VipManager, and the first loaded detail with that sku becomes a ProductItem. Counts with no
     * sku or no loaded detail are skipped. With the default "1,3,6,12" and details loaded only for
     * the 1 and 12 month skus, two items result.
     */
    public List<ProductItem> getProductItems() {
        List<ProductItem> productList = new ArrayList<>();
        String[] showIdList = PaySettings.getSubscribeShowIdList();
        if (showIdList != null) {
            for (String durationMonths : showIdList) {
                String sku = VipManager.getInstance().getSkuByMonths(durationMonths);  //通过月份获取sku
                if (!TextUtils.isEmpty(sku)) {
                    synchronized (skuDetailsList) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (TextUtils.equals(skuDetails.getSku(), sku)) {
                                productList.add(new ProductItem(durationMonths, skuDetails));
                                break;
                            }
                        }
                    }
                }
            }
        }
        return productList;
    }

    /**
     * Returns true only when the user is not VIP now, a previous subscription id and token are
     * both stored, auto-renew is on, and the stored hold flag (set for notificationType 5) is
     * true.
     */
    public boolean isSubscriptionHeld() {
        if (isVipPurchased()) {
            return false;
        }

        String lastSubscribeId = PaySettings.getLastGoogleSubscribeId();     //上一次订阅id
        String googleTokenMd5 = PaySettings.getGoogleTokenMd5();
        if (TextUtils.isEmpty(lastSubscribeId) || TextUtils.isEmpty(googleTokenMd5)) {   //为空，返回否
            Logger.info(TAG, "没有上次的订阅信息");
            return false;
        }
        if (!PaySettings.isGoogleSubscribeAutoRenewing()) {
            Logger.info(TAG, "订阅不是自动续订，可能已经取消");
            return false;
        } else {
            return PaySettings.isGoogleSubscribeHoldAccount();  //是否处于账户保留状态
        }
    }

    public boolean isSkusLoaded() {
        return skusLoaded;
    }

    public boolean isBillingReady() {
        if (billingClient != null) {
            return billingClient.e();
        }
        return false;
    }

    /**
     * A purchase can be offered once billing is connected and the sku details have arrived.
     */
    public boolean canPurchase() {
        // isBillingReady alone is not enough, because the sku details arrive later through
        // SkuDetailsCallback.
        return isBillingReady() && isSkusLoaded();
    }

    public boolean isVipPurchased() {
        boolean st = VipManager.getInstance().isReady();
        Logger.info(TAG, "isVipPurchased " + st);
        return st;
    }

    public void endBillingConnection() {
        if (billingClient != null) {
            billingClient.b();
        }
    }

    public void queryPurchases() {
        if (billingClient != null && billingClient.c() == 0) {
            billingClient.g();
        }
    }

    public boolean isSetupFinished() {
        return setupFinished;
    }


    //开始连接
    public void startConnection(Context context) {
        // Returns at once when DebugUtils has subscriptions disabled or when billing is already
        // ready. A null context is rejected only after the enabled check.
        if (!DebugUtils.isSubscribeEnabled()) {  //如果订阅未启用
            return; //返回
        }
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        if (isBillingReady()) {
            return;
        }

        // The application context is kept, so the stored reference does not hold on to any
        // activity passed in; the toasts in b(int, List) use it.
        appContext = context.getApplicationContext();
        // The first call constructs the client with this object and a new BillingConfig; later
        // calls take the else branch and try to reconnect.
        if (billingClient == null) {
            billingConfig = new BillingConfig();
            billingClient = new com.google.billing.a(this.appContext, this, this.billingConfig);
        } else {
            if (!isBillingReady() && !billingClient.f()) {  //客户端存在但未连接
                Logger.debug("PayManager", "the pay service is not connect, try connect again");
                // When the reconnect succeeds, the lambda calls a() itself, which queries sku
                // details again, and then g(); when it fails, control goes to b().
                billingClient.a(() -> {  //如果连接成功的回调方法
                    a();         //连接成功
                    Logger.debug("PayManager", "the pay try connect again is success, query purchase");
                    billingClient.g();  //查询购买
                }, this::b);    //连接失败
            }
        }
    }

    @Override  //连接失败
    public void b() {
        // A setup failure is handled like an OK query with no purchases: VipManager receives an
        // empty list and the listeners hear the current VIP state.
        Logger.info(TAG, "onBillingClientSetupError");
        setupFinished = false;
        a(0, null);  //按无订单处理
    }

    @Override //购买完成
    public void b(int result, List<Purchase> purchases) {
        // On OK, the purchases go through the same filter as a query, via a(int, List), and the
        // server is told of the subscription. Every result code, OK or not, ends with
        // onPurchaseFinished on each listener.
        Logger.info(TAG, "onPurchasesFinished code " + result + " list " + purchases);
        if (result == BillingClient.BillingResponseCode.OK) {
            Toast.makeText(appContext, appContext.getString(R.string.subscribe_success), Toast.LENGTH_SHORT).show();
            a(result, purchases);
            ServerTalkHelper.reportVipSubscribe();
        } else if (result == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(appContext, appContext.getString(R.string.subscribe_failure), Toast.LENGTH_SHORT).show();//用户已取消
        } else {
            Toast.makeText(appContext, appContext.getString(R.string.subscribe_failure), Toast.LENGTH_SHORT).show();//其他错误
        }
        for (PayStateListener listener : this.listeners) {
            listener.onPurchaseFinished(result == BillingClient.BillingResponseCode.OK);  //如果返回码==ok
        }
    }

    @Override//连接成功     设置完成
    public void a() {
        Logger.info(TAG, "onBillingClientSetupFinished");
        // The flag is set before the sku query returns, so isSetupFinished can be true while
        // details are still loading; canPurchase also checks skusLoaded.
        setupFinished = true;
        //去重新获取商品数据
        getInstance().querySkuDetails(BillingClient.SkuType.SUBS,
                VipManager.getInstance().getSkus(), new SkuDetailsCallback());
    }

    //通过sku获取价格文本
    public String getPriceForSku(String sku) {
        // Searches the current product items, so only a sku that is in the show list and has
        // loaded details returns a price; every other sku, and an empty one, gives null.
        if (TextUtils.isEmpty(sku)) {
            return null;
        }
        List<ProductItem> list = PayManager.getInstance().getProductItems();
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            ProductItem item = list.get(i);
            if (item != null && sku.equals(item.sku)) {
                return item.price;
            }
        }
        return null;
    }


    // 订阅确认
    @Override
    public void a(String token, int response) {
        Logger.info(TAG, "onBillingClientSetupFinished token " + token + " result " + response);

    }

    @Override
    public void a(int code, List<Purchase> list) {
        Logger.info(TAG, "onQueryPurchasesFinished " + list);
        // A non-OK query result changes nothing and notifies no listener.
        if (code != BillingClient.BillingResponseCode.OK) {
            return;
        }
        List<Purchase> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (Purchase purchase : list) {
                // A purchase is kept only if every sku in it is among BillingConfig's skus; a
                // purchase with one listed and one unlisted sku is dropped.
                if (billingConfig.c().containsAll(purchase.getSkus())) {
                    result.add(purchase);
                }
            }
            // Both branches pass the filtered list, possibly empty, so VipManager is updated even
            // when nothing was bought.
            VipManager.getInstance().onPurchasesUpdated(result);//vip订单更新
        } else {
            VipManager.getInstance().onPurchasesUpdated(result);
        }
        for (PayStateListener listener : this.listeners) {//通知Vip状态改变
            // isVipPurchased reads VipManager.isReady after the update above, so listeners see the
            // new state.
            listener.onVipStateChanged(isVipPurchased());  //改变
        }
    }


    //发起购买请求
    public void launchPurchaseFlow(Activity activity, String sku, String oldSku) {
        // findSkuDetails returns null for an empty or unknown sku, and that value is passed on to
        // the client unchanged.
        if (billingClient != null) {
            SkuDetails skuDetails = findSkuDetails(sku);
            billingClient.a(activity, skuDetails, oldSku);
        }
    }
    //展示订阅界面
    public void openManageSubscription(Activity activity) {
        ApkInstaller.openSubscriptionManager(activity, PaySettings.getLastGoogleSubscribeId());
    }



    public SkuDetails findSkuDetails(String sku) {   //通过sku获取商品详情
        // Linear search of the loaded details: the first match wins, and an empty sku or no match
        // gives null.
        if (TextUtils.isEmpty(sku)) {
            return null;
        }
        for (SkuDetails skuDetails : skuDetailsList) {
            if (TextUtils.equals(skuDetails.getSku(), sku)) {
                return skuDetails;
            }
        }
        return null;
    }

    //获取sku详情
    public void querySkuDetails(String type, List<String> skuList, SkuDetailsResponseListener listener) {
        if (billingClient != null) {
            billingClient.a(type, skuList, listener);
        }
    }

    //刷新数据
    public void setSkuDetails(List<SkuDetails> skuDetailsList) {
        // A null or empty result keeps the previous details and leaves skusLoaded as it was, so a
        // failed refresh does not clear products already shown.
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            return;
        }
        synchronized (this.skuDetailsList) {
            this.skuDetailsList.clear();
            this.skuDetailsList.addAll(skuDetailsList);
            this.skusLoaded = true;
        }
    }

    public String getDeveloperPayload() {
        return "";
    }

    public boolean isSubscriptionSupported() {
        return false;
    }

}
