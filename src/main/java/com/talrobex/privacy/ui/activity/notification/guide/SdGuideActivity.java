/*
 * Shows a guide screen that asks the user to give the app tree access to the SD card through the
 * system document picker, then reports the outcome to the activity that started it. The screen
 * plays a star animation and an animated GIF. The button label counts down once a second until it
 * reaches zero, which enables the button. A click opens the picker through DocumentsUtils, and
 * onActivityResult saves the granted tree URI and finishes with RESULT_OK only when the URI is the
 * root of a non-primary volume. One Handler carries the countdown ticks and the resume flag post,
 * and onDestroy clears it.
 */
package com.talrobex.privacy.ui.activity.notification.guide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.hide.DocumentsUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.stats.StatisticsReporter;

public class SdGuideActivity extends BaseActivity implements View.OnClickListener{
    private static final int ANIMATION_ITEM_DURATION = 250;

    /**
     * Percent-encoded colon; a tree URI that ends with it points at the root of a volume rather
     * than at a folder inside it.
     */
    private static final String SD_URI = "%3A";
    /**
     * Volume id of the built-in shared storage, used to reject grants made on internal storage.
     */
    private static final String INTER_URI = "primary";

    ImageView mIvStar1;
    ImageView mIvStar2;
    ImageView mIvStar3;
    ImageView mIvStar4;
    ImageView mIvStar5;
    ImageView mIvStar6;
    Button mSetBtn;



    /**
     * Set 250 ms after the first resume; once it is true, later resumes skip the post.
     */
    private boolean isAnimationPlayed;
    private Handler mHandler = new Handler();

    /**
     * Starts the guide for a result, so the caller gets RESULT_OK or RESULT_CANCELED back under
     * the given request code.
     */
    public static void gotoSdGuideActivity(Activity context, int requestCode) {
        Intent intent = new Intent(context, SdGuideActivity.class);
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * Seconds left before the button is enabled; it counts down to -1, where ticking stops.
     */
    private int counDownTime = 8;
    /**
     * Runs once per second on mHandler. Starting at 8, the label reads "(8)" down to "(1)" in
     * grey. At 0 the button is enabled and shows the plain label in the primary colour. The count
     * then drops to -1, and the next tick returns without posting again, which ends the loop.
     */
    private void showCountDownText() {
        if (counDownTime < 0) return;
        if (counDownTime == 0) {
            mSetBtn.setEnabled(true);
            mSetBtn.setText(getResources().getString(R.string.i_know_it));
            mSetBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            String text = String.format(getResources().getString(R.string.i_know_it) + " (%s)", String.valueOf(counDownTime));
            mSetBtn.setTextColor(getResources().getColor(R.color.color_999999));
            mSetBtn.setText(text);
        }
        --counDownTime;
        mHandler.postDelayed(this::showCountDownText, 1000L);
    }


    /**
     * Each star needs its own AnimationSet because the start offset is set per instance. The
     * random offset of 0 to 99 ms (the cast truncates) keeps the six stars from pulsing in step.
     */
    private void showStarAnimation() {
        mIvStar1.setVisibility(View.VISIBLE);
        AnimationSet animationSet1 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_star);
        animationSet1.setStartOffset((long)(100*Math.random()));
        mIvStar1.startAnimation(animationSet1);

        mIvStar2.setVisibility(View.VISIBLE);
        AnimationSet animationSet2 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_star);
        animationSet2.setStartOffset((long)(100*Math.random()));
        mIvStar2.startAnimation(animationSet2);

        mIvStar3.setVisibility(View.VISIBLE);
        AnimationSet animationSet3 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_star);
        animationSet3.setStartOffset((long)(100*Math.random()));
        mIvStar3.startAnimation(animationSet3);

        mIvStar4.setVisibility(View.VISIBLE);
        AnimationSet animationSet4 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_star);
        animationSet4.setStartOffset((long)(100*Math.random()));
        mIvStar4.startAnimation(animationSet4);

        mIvStar5.setVisibility(View.VISIBLE);
        AnimationSet animationSet5 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_star);
        animationSet5.setStartOffset((long)(100*Math.random()));
        mIvStar5.startAnimation(animationSet5);

        mIvStar6.setVisibility(View.VISIBLE);
        AnimationSet animationSet6 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_star);
        animationSet6.setStartOffset((long)(100*Math.random()));
        mIvStar6.startAnimation(animationSet6);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; this screen keeps its logic in its own callbacks.
        return null;
    }

    @Override
    public void initView() {
        mIvStar1 = findViewById(R.id.iv_star1);
        mIvStar2 = findViewById(R.id.iv_star2);
        mIvStar3 = findViewById(R.id.iv_star3);
        mIvStar4 = findViewById(R.id.iv_star4);
        mIvStar5 = findViewById(R.id.iv_star5);
        mIvStar6 = findViewById(R.id.iv_star6);
        mSetBtn = findViewById(R.id.btn_settings_set);
        mSetBtn.setOnClickListener(this);

        showStarAnimation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sd_guide;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled is set first so that every path missing the success branch reports a cancel;
        // RESULT_OK overwrites it below.
        setResult(Activity.RESULT_CANCELED);
        // Only results for DocumentsUtils.OPEN_TREE_REQUEST_CODE are handled; any other result
        // leaves the activity open and cancelled.
        if (requestCode == DocumentsUtils.OPEN_TREE_REQUEST_CODE) {
            // A null intent or a null URI means no folder was picked.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                Logger.log("onActivityResult-----", uri.toString());

                // Only a non-primary volume root counts as the SD card
                if (uri.toString().endsWith(SD_URI) && !uri.toString().contains(INTER_URI)) {
                    DocumentsUtils.INSTANCE.saveTreeUri(this, SpaceStorage.INSTANCE.getSpaceRoot(), uri);
                    setResult(Activity.RESULT_OK);
                    StatisticsReporter.getInstance().sendStatisticWithExtra("space_import", "import_move_sdcard_permit", "suc", false);
                    Logger.log("onActivityResult-----", "拥有权限————yes——————————");
                    // Finishing here hands RESULT_OK back to the caller only after the URI has
                    // been saved.
                    finish();
                } else {
                    // A wrong folder or internal storage leaves the guide open, so the user can
                    // tap the button and pick again.
                    ToastHelper.showToastAsync(getResources().getString(R.string.sd_authorization_failed));
                    Logger.log("onActivityResult-----", "拥有权限————no——————————" + uri.toString());
                }
            } else {
                ToastHelper.showToastAsync(getString(R.string.message_sdcard_permission_not_granted));
                StatisticsReporter.getInstance().sendStatisticWithExtra("space_import", "import_move_sdcard_permit", "fail", false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.btn_settings_set == view.getId()) {
            // The picker's answer comes back through onActivityResult above.
            DocumentsUtils.INSTANCE.requestTreeAccess(this, SpaceStorage.INSTANCE.getSpaceRoot());
            StatisticsReporter.getInstance().sendStatistic("space_import","import_move_sdcard_tech_click",false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView iv_ll_items = findViewById(R.id.ll_items);


        // Glide decodes the drawable as an animated GIF; DiskCacheStrategy.SOURCE caches the
        // original resource data rather than transformed output.
        Glide.with(this).load(Integer.valueOf(R.drawable.sd_guide)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_ll_items);

        // Shows the first countdown label at once; each later tick is posted one second apart.
        showCountDownText();
        StatisticsReporter.getInstance().sendStatistic("space_import", "import_move_sdcard_tech_show", false);
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks and the flag post so they cannot touch the views after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isAnimationPlayed) {
            mHandler.postDelayed(() -> isAnimationPlayed = true , ANIMATION_ITEM_DURATION);
        }
    }
}
