package com.talrobex.privacy.work.newpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.LogUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.util.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮窗界面
 */
public class ImitateNotificationActivity extends AppCompatActivity {
    /**
     * Broadcast action that finishes any registered instance of this activity.
     */
    public static final String ACTION_DESTROY_SELF = "action_destroy_self";

    private int mPushType;
    private int mPushId;

    private TextView mBtn;
    private TextView mDesc;
    private ImageView mBigImg;
    private ImageView mSmallImg;
    private ImageView mCloseImg;
    private View mRootView;

    //关闭弹框的广播
    private CloseReceiver mReceiver;

    /**
     * 设置Window
     */
    private void setWindow() {
        findViewById(R.id.title).setVisibility(View.GONE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.width = displayMetrics.widthPixels;
        // No dimming behind the window, so the app below stays fully visible.
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        //请注意以下设置是让activity能透过notificationlayout弹窗进行点击
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    public void onBackPressed() {
        // Back only closes the strong reminder; for other push ids it is ignored.
        if (mPushId == PushConfig.PUSH_ID_88005) {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindow();
        Intent intent = getIntent();
        if (intent == null) {
            LogUtils.log(PushMgr.LOG_TAG, "onCreate: intent = null");
            finish();
            return;
        }
        // -1 marks a missing id, and the activity closes without showing anything.
        mPushId = intent.getIntExtra("key_model_id", -1);
        if (mPushId == -1) {
            LogUtils.log(PushMgr.LOG_TAG, "onCreate: mPushId = -1");
            finish();
            return;
        }

        // Only push id 88005 sets a content view; other ids keep the activity open with no
        // content.
        if (mPushId == PushConfig.PUSH_ID_88005 ) {//强提醒新消息通知
                int unReadCount = intent.getIntExtra("key_unRead_count", 0);
                showStrongReminderActivity(unReadCount);
        }


        // Registered after the early returns, so onDestroy's null check covers those finish paths.
        mReceiver = new CloseReceiver(new WeakReference<>(this));
        IntentFilter intentFilter = new IntentFilter(ACTION_DESTROY_SELF);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    static class CloseReceiver extends BroadcastReceiver {
        ImitateNotificationActivity activity;

        public CloseReceiver(WeakReference<ImitateNotificationActivity> reference) {
            // The referent is read once and then held as a plain field.
            activity = reference.get();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 点击清理关闭context
     */
    private void cancelShrinkStrongReminder() {
        // finish is posted to the main thread, so it runs even if the click arrives elsewhere.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * The extra keys must match the ones onCreate reads.
     */
    public static Intent createIntentStrongReminder(Context context, int pushId, int unReadCount) {
        Intent intent = new Intent(context, ImitateNotificationActivity.class);
        intent.putExtra("key_model_id", pushId);
        intent.putExtra("key_unRead_count", unReadCount);
        return intent;
    }

    private Map<Integer, Runnable> mShrinkActivityMap = new HashMap<>();

    /**
     * 显示强提醒
     */
    public void showStrongReminderActivity(final int unReadCount) {
        mRootView = LayoutInflater.from(AppContext.get()).inflate(R.layout.layout_notification_nc_clean, null);
        // Height is 90dp converted to pixels, while the 20 margins are raw pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(90));
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = 20;
        mRootView.setLayoutParams(layoutParams);
        mRootView.setBackgroundColor(getResources().getColor(R.color.white));
        setContentView(mRootView);

        TextView unReadNumTv = findViewById(R.id.tv_notification_num);
        unReadNumTv.setText(unReadCount + "");
        TextView unReadDescTv = findViewById(R.id.tv_notification_num_desc);
        Resources resources = AppContext.get().getResources();
        unReadDescTv.setText(resources.getString(R.string.notification_new_msg));
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reminder closes only when a click intent was created; otherwise it stays on
                // screen.
                Intent intent = PushMgr.createClickIntent(unReadCount, "from_activity");
                if (intent != null) {
                    sendBroadcast(intent);
                    cancelShrinkStrongReminder();
                }
            }
        });
    }


    /**
     * Static so callers without an activity reference can close it, using the application context.
     */
    public static void destroySelf() {
        Intent destroySelf = new Intent(ACTION_DESTROY_SELF);
        AppContext.get().sendBroadcast(destroySelf);
    }

}
