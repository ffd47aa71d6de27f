/*
 * Guides the user to grant notification-listener access for private-message hiding. After the
 * first resume it plays a one-time chain of view animations: three sample message cards drop in
 * one after another, then rise into a header whose count goes 1, 2, 3, and six stars twinkle at
 * the end. Each step is started from onAnimationEnd, which compares the finished animation with
 * the stored AnimationSet fields. The set button either turns the service on at once and opens
 * NotificationSettingActivity, or sends the user to system settings and watches with a
 * NotificationSettingMonitor until access is granted. onResume forwards to
 * NotificationSettingActivity whenever the listener reports ready.
 */
package com.talrobex.privacy.ui.activity.notification.guide;

import com.talrobex.privacy.ui.activity.permission.PermissionSettingGuideActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.notification.builder.NotificationSettingMonitor;
import com.talrobex.privacy.notification.filter.NotificationFilterHolder;
import com.talrobex.privacy.ui.activity.notification.message.NotificationSettingActivity;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.listener.OperationCallback;
import com.talrobex.privacy.work.manager.AppListManager;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import com.talrobex.privacy.work.presenter.EmptyPresenter;

/**
 * @Description 消息通知隐藏功能引导页
 */
public class NotificationPrivateMsgGuideActivity extends BaseActivity implements Animation.AnimationListener, View.OnClickListener {
    /**
     * Delay in milliseconds between the first onResume and the start of the card animation.
     */
    private static final int ANIMATION_ITEM_DURATION = 250;

    RelativeLayout mRlHead;
    FrameLayout mFlHead;
    TextView mTvIconCount;
    View mIvIcon1;
    View mIvIcon2;
    View mIvIcon3;
    LinearLayout mLlItems;
    LinearLayout mLlItem1;
    LinearLayout mLlItem2;
    LinearLayout mLlItem3;

    /**
     * onAnimationEnd tells these sets apart by identity, so each field must hold its own instance.
     * The three DownIn sets load the same resource separately, which gives three distinguishable
     * objects.
     */
    AnimationSet mAnimHead;
    AnimationSet mAnimHeadBack;
    AnimationSet mAnimHeadContent;

    AnimationSet mAnimItemDownIn1;
    AnimationSet mAnimItemDownIn2;
    AnimationSet mAnimItemDownIn3;
    AnimationSet mAnimItemUpOut2;
    AnimationSet mAnimItemUpOut3;

    ImageView mIvStar1;
    ImageView mIvStar2;
    ImageView mIvStar3;
    ImageView mIvStar4;
    ImageView mIvStar5;
    ImageView mIvStar6;
    private AnimationSet mAnimBtnCleanMask;

    Button mSetBtn;
    /**
     * Created lazily on a press without access. It is stopped and cleared in onResume and
     * onDestroy.
     */
    private NotificationSettingMonitor mMonitor;
    /**
     * Set only when the delayed startAnim run happens, so later resumes, such as returning from
     * system settings, do not replay the chain.
     */
    private boolean isAnimationPlayed;

    /**
     * Built with the activity on the main thread, so the runnables posted to it run on that
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Caller tag from the launching intent. It is copied into the intent for
     * NotificationSettingActivity only when it is non-empty.
     */
    private String from;

    /**
     * Builds the fade-out-and-rise used to fold card 2 or 3 into the header. The Y move ends at
     * -(position - 1) of the card's own height: position 2 ends one height higher and position 3
     * ends two heights higher. The set lasts 400 ms on an accelerating curve, and callers add a
     * 200 ms start offset.
     */
    private AnimationSet createItemUpAnim(int position) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -(position - 1));
        set.addAnimation(alpha);
        set.addAnimation(trans);
        set.setDuration(400);
        set.setInterpolator(new AccelerateInterpolator());
        set.setAnimationListener(this);
        return set;
    }

    /**
     * Clears every animated view and hides all icons and cards, so each run starts from the same
     * blank state. Only card 1 is started here; the rest of the chain follows from onAnimationEnd.
     */
    private void startAnim() {
        mRlHead.clearAnimation();
        mFlHead.clearAnimation();
        mLlItems.clearAnimation();
        mIvIcon1.clearAnimation();
        mIvIcon1.setVisibility(View.INVISIBLE);
        mIvIcon2.clearAnimation();
        mIvIcon2.setVisibility(View.INVISIBLE);
        mIvIcon3.clearAnimation();
        mIvIcon3.setVisibility(View.INVISIBLE);

        // init
        mLlItem1.clearAnimation();
        mLlItem1.setVisibility(View.INVISIBLE);
        mLlItem2.clearAnimation();
        mLlItem2.setVisibility(View.INVISIBLE);
        mLlItem3.clearAnimation();
        mLlItem3.setVisibility(View.INVISIBLE);


        mLlItem1.startAnimation(mAnimItemDownIn1);
        mLlItem1.setVisibility(View.VISIBLE);
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen has no presenter logic of its own.
        return new EmptyPresenter();
    }

    @Override
    public void initView() {
        mRlHead = findViewById(R.id.rl_head);
        mFlHead = findViewById(R.id.fl_head);
        // 头部动画
        mAnimHead = (AnimationSet) AnimationUtils.loadAnimation(
                this, R.anim.nc_guide_head);
        mAnimHead.setAnimationListener(this);
        mAnimHeadBack = (AnimationSet) AnimationUtils.loadAnimation(
                this, R.anim.nc_guide_head_back);
        mAnimHeadBack.setAnimationListener(this);
        mAnimHeadContent = (AnimationSet) AnimationUtils
                .loadAnimation(this, R.anim.nc_guide_head_content);
        mAnimHeadContent.setAnimationListener(this);
        mTvIconCount = findViewById(R.id.tv_icon_count);
        mIvIcon1 = findViewById(R.id.iv_head_icon1);
        mIvIcon2 = findViewById(R.id.iv_head_icon2);
        mIvIcon3 = findViewById(R.id.iv_head_icon3);
        // 消息动画
        mLlItems = findViewById(R.id.ll_items);
        mLlItem1 = findViewById(R.id.ll_item1);
        // The three cards share one item layout, so their child views are found inside each card
        // rather than through the activity.
        ImageView iv1 = mLlItem1.findViewById(R.id.iv_image);
        TextView tvTitle1 = mLlItem1.findViewById(R.id.tv_title);
        TextView tvDesc1 = mLlItem1.findViewById(R.id.tv_desc);
        tvTitle1.setText(getString(R.string.notification_guide_messenger_title));
        tvDesc1.setText(getString(R.string.notification_guide_messenger_desc));
        iv1.setImageResource(R.drawable.icon_nc_guide_messenger);
        mAnimItemDownIn1 = (AnimationSet) AnimationUtils.loadAnimation(
                this, R.anim.nc_guide_item_down_in);
        mAnimItemDownIn1.setAnimationListener(this);

        mLlItem2 = findViewById(R.id.ll_item2);
        ImageView iv2 = mLlItem2.findViewById(R.id.iv_image);
        TextView tvTitle2 = mLlItem2.findViewById(R.id.tv_title);
        TextView tvDesc2 = mLlItem2.findViewById(R.id.tv_desc);
        iv2.setImageResource(R.drawable.icon_nc_guide_whatsapp);
        tvTitle2.setText(getString(R.string.notification_guide_whatsapp_title));
        tvDesc2.setText(getString(R.string.notification_guide_whatsapp_desc));
        // Cards 2 and 3 each get a drop-in set and a rise-out set. The 200 ms start offsets leave
        // a pause between steps.
        mAnimItemUpOut2 = createItemUpAnim(2);
        mAnimItemUpOut2.setStartOffset(200);
        mAnimItemUpOut2.setAnimationListener(this);
        mAnimItemDownIn2 = (AnimationSet) AnimationUtils.loadAnimation(
                this, R.anim.nc_guide_item_down_in);
        mAnimItemDownIn2.setStartOffset(200);
        mAnimItemDownIn2.setAnimationListener(this);

        mLlItem3 = findViewById(R.id.ll_item3);
        ImageView iv3 = mLlItem3.findViewById(R.id.iv_image);
        TextView tvTitle3 = mLlItem3.findViewById(R.id.tv_title);
        TextView tvDesc3 = mLlItem3.findViewById(R.id.tv_desc);
        iv3.setImageResource(R.drawable.icon_nc_guide_fb);
        tvTitle3.setText(getString(R.string.notification_guide_fb_title));
        tvDesc3.setText(getString(R.string.notification_guide_fb_desc));
        mAnimItemUpOut3 = createItemUpAnim(3);
        mAnimItemUpOut3.setStartOffset(200);
        mAnimItemUpOut3.setAnimationListener(this);
        mAnimItemDownIn3 = (AnimationSet) AnimationUtils.loadAnimation(
                this, R.anim.nc_guide_item_down_in);
        mAnimItemDownIn3.setStartOffset(200);
        mAnimItemDownIn3.setAnimationListener(this);
        // 清理中动画
        mIvStar1 = findViewById(R.id.iv_star1);
        mIvStar2 = findViewById(R.id.iv_star2);
        mIvStar3 = findViewById(R.id.iv_star3);
        mIvStar4 = findViewById(R.id.iv_star4);
        mIvStar5 = findViewById(R.id.iv_star5);
        mIvStar6 = findViewById(R.id.iv_star6);
        mAnimBtnCleanMask = (AnimationSet) AnimationUtils.loadAnimation(
                this, R.anim.nc_guide_btn_mask_out);
        mAnimBtnCleanMask.setAnimationListener(this);
        // 底部按钮
        mSetBtn = findViewById(R.id.btn_settings_set);
        // Presses are handled by this activity in onClick.
        mSetBtn.setOnClickListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == mAnimItemDownIn1) {
            mLlItem1.clearAnimation();
            mLlItem2.setVisibility(View.VISIBLE);
            mLlItem2.startAnimation(mAnimItemDownIn2);
        } else if (animation == mAnimItemDownIn2) {
            mLlItem2.clearAnimation();
            mLlItem3.setVisibility(View.VISIBLE);
            mLlItem3.startAnimation(mAnimItemDownIn3);
        } else if (animation == mAnimItemDownIn3) {
            mLlItem3.clearAnimation();
            mFlHead.startAnimation(mAnimHead);
        } else if (animation == mAnimHead) {
            // Card 1 leaves with its own dismiss animation instead of a rise-out set. The count
            // shows 1 and the first icon appears while the header content plays.
            mLlItem1.clearAnimation();
            mLlItem1.startAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.nc_guide_item_head_dismiss));
            mTvIconCount.setText(String.format(getString(R.string.new_message), "1"));
            mIvIcon1.setVisibility(View.VISIBLE);
            mRlHead.setVisibility(View.VISIBLE);
            mRlHead.startAnimation(mAnimHeadContent);
        } else if (animation == mAnimHeadContent) {
            mLlItem2.startAnimation(mAnimItemUpOut2);
        } else if (animation == mAnimItemUpOut2) {
            // Each rise-out ends by hiding its card and revealing the next header icon. The count
            // goes to 2 here, then to 3 in the next branch.
            mLlItem2.clearAnimation();
            mLlItem2.setVisibility(View.INVISIBLE);
            mIvIcon2.setVisibility(View.VISIBLE);
            mTvIconCount.setText(String.format(getString(R.string.new_message), "2"));
            mLlItem3.startAnimation(mAnimItemUpOut3);
        } else if (animation == mAnimItemUpOut3) {
            mLlItem3.clearAnimation();
            mLlItem3.setVisibility(View.INVISIBLE);
            mIvIcon3.setVisibility(View.VISIBLE);
            mTvIconCount.setText(String.format(getString(R.string.new_message), "3"));
            // The header returning is the last step that drives the chain; the star animations
            // carry no listener.
            mFlHead.startAnimation(mAnimHeadBack);
        } else if (animation == mAnimHeadBack) {
            // Each star gets a freshly loaded set with a random start offset. (long) (100 *
            // Math.random()) yields 0 to 99 ms, so the stars do not twinkle in unison.
            mIvStar1.setVisibility(View.VISIBLE);
            AnimationSet set1 = (AnimationSet) AnimationUtils.loadAnimation(this,
                    R.anim.nc_guide_star);
            set1.setStartOffset((long) (100 * Math.random()));
            mIvStar1.startAnimation(set1);

            mIvStar2.setVisibility(View.VISIBLE);
            AnimationSet set2 = (AnimationSet) AnimationUtils.loadAnimation(this,
                    R.anim.nc_guide_star);
            set2.setStartOffset((long) (100 * Math.random()));
            mIvStar2.startAnimation(set2);

            mIvStar3.setVisibility(View.VISIBLE);
            AnimationSet set3 = (AnimationSet) AnimationUtils.loadAnimation(this,
                    R.anim.nc_guide_star);
            set3.setStartOffset((long) (100 * Math.random()));
            mIvStar3.startAnimation(set3);

            mIvStar4.setVisibility(View.VISIBLE);
            AnimationSet set4 = (AnimationSet) AnimationUtils.loadAnimation(this,
                    R.anim.nc_guide_star);
            set4.setStartOffset((long) (100 * Math.random()));
            mIvStar4.startAnimation(set4);

            mIvStar5.setVisibility(View.VISIBLE);
            AnimationSet set5 = (AnimationSet) AnimationUtils.loadAnimation(this,
                    R.anim.nc_guide_star);
            set5.setStartOffset((long) (100 * Math.random()));
            mIvStar5.startAnimation(set5);

            mIvStar6.setVisibility(View.VISIBLE);
            AnimationSet set6 = (AnimationSet) AnimationUtils.loadAnimation(this,
                    R.anim.nc_guide_star);
            set6.setStartOffset((long) (100 * Math.random()));
            mIvStar6.startAnimation(set6);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_settings_set == v.getId()) {
            // The click statistic is sent on every press, before the access check.
            StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_guide_click", false);
            // If access is already granted, the service is turned on and the user moves straight
            // to the settings screen.
            if (NotificationHelper.isListenerEnabledInSystem()) {
                NotificationServiceConfigManager.setSystemAppPrivateMsgEnabledManually(true);
                NotificationFilterHolder.getFilter().enableService();
                Intent intent = new Intent("action_enable_notification");
                intent.putExtra("key_enable_notification", true);
                // The default chosen apps are written first, so the sweep of the status bar that
                // the broadcast starts moves their messages too.
                ThreadUtils.runInBackground(() -> {
                    AppListManager.getInstance().refreshAppList();
                    sendBroadcast(intent, "com.talrobex.privacy.notification.permission.COMMON");
                });
                Intent nIntent = new Intent(NotificationPrivateMsgGuideActivity.this, NotificationSettingActivity.class);
                if (!TextUtils.isEmpty(from)) {
                    nIntent.putExtra("from", from);
                }
                startActivity(nIntent);

                finishActivity();
            } else {
                // Without access, system settings open first, and 600 ms later the permission
                // guide is started with NEW_TASK.
                NotificationHelper.openNotificationSettings(this);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(NotificationPrivateMsgGuideActivity.this, PermissionSettingGuideActivity.class);
                        intent.putExtra(PermissionSettingGuideActivity.KEY_TYPE, PermissionSettingGuideActivity.TYPE_NOTIFICATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, 600);

                // One monitor is reused across presses; stopping it before start keeps only a
                // single watch running.
                if (mMonitor == null) {
                    mMonitor = new NotificationSettingMonitor();
                } else {
                    mMonitor.stop();
                }
                mMonitor.start(new OperationCallback() {
                    @Override
                    public void success() {
                        StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_notification_permission_open", false);
                        // The three flags are written only the first time automatic enabling
                        // happens; after that they are left as they are.
                        if (!NotificationServiceConfigManager.isPrivateMsgEnableAutomatic()) {
                            NotificationServiceConfigManager.setPrivateMsgEnableAutomatic(true);
                            NotificationServiceConfigManager.setSystemAppPrivateMsgEnabledManually(true);
                            NotificationServiceConfigManager.setHideAppPrivateMsgEnabledManually(true);
                        }

                        NotificationFilterHolder.getFilter().enableService();

                        Intent guideIntent = new Intent();
                        // SINGLE_TOP with CLEAR_TOP brings the existing guide back to the front
                        // and clears the activities above it, instead of stacking a new copy. Its
                        // onResume then checks the listener and forwards once it reports ready.
                        guideIntent.setClass(NotificationPrivateMsgGuideActivity.this, NotificationPrivateMsgGuideActivity.class);
                        guideIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(guideIntent);

                        Intent intent = new Intent("action_enable_notification");
                        intent.putExtra("key_enable_notification", true);
                        // This uses the same refresh-then-broadcast order as the granted branch,
                        // in the background.
                        ThreadUtils.runInBackground(() -> {
                            AppListManager.getInstance().refreshAppList();
                            sendBroadcast(intent, "com.talrobex.privacy.notification.permission.COMMON");
                        });
                    }

                    @Override
                    public void failure() {
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // from is read only here, on creation.
        from = intent.getStringExtra("from");
        StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_guide_show", false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any watch still running when the screen is destroyed.
        if (mMonitor != null) {
            mMonitor.stop();
            mMonitor = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation plays only once, 250 ms after the first resume.
        if (!isAnimationPlayed) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnim();
                    isAnimationPlayed = true;
                }
            }, ANIMATION_ITEM_DURATION);
        }
        // Any watch is dropped on each resume; the readiness check below decides whether the guide
        // stays.
        if (mMonitor != null) {
            mMonitor.stop();
            mMonitor = null;
        }
        // When the listener reports ready, for example after access was granted in system
        // settings, the guide is replaced by NotificationSettingActivity and carries along from.
        if (NotificationHelper.isListenerReady()) {
            Intent nIntent = new Intent(NotificationPrivateMsgGuideActivity.this, NotificationSettingActivity.class);
            if (!TextUtils.isEmpty(from)) {
                nIntent.putExtra("from", from);
            }
            startActivity(nIntent);

            finishActivity();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_guide;
    }
}
