/*
 * Runs a centred 1×1 activity that walks the user through system permission screens in the order
 * usage access, notification listener, overlay. When it is launched with a request code, it
 * instead opens a single permission screen and returns to the caller. Each step stores `step`,
 * opens the settings screen, launches PermissionSettingGuideActivity as a hint 600 ms later, and
 * starts a monitor whose success callback brings this activity back to the front. onResume then
 * reads `step` to run the next check. When nothing is left, it finishes, opening MainActivity
 * first on a first request; start() sets a PrivacySettings flag that onDestroy clears.
 */
package com.talrobex.privacy.ui.activity.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.talrobex.privacy.lib.permission.AccessChecker;
import com.talrobex.privacy.lib.util.AppNavigator;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.ui.activity.MainActivity;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.util.RequestPermissionsUtils;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.UsageAccessMonitor;
import com.talrobex.privacy.work.browser.NotificationPermissionMonitor;
import com.talrobex.privacy.work.browser.PermissionMonitor;
import com.talrobex.privacy.work.browser.UsageSettingMonitor;
import com.talrobex.privacy.work.listener.ScanResultCallback;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;

/**
 * 权限引导过渡页面，拉起系统设置并等待授权结果
 * 使用时参考
 * {@link #start(Context, boolean)} 首次权限引导。
 */
public class PermissionTransitionActivity extends Activity {
  public static final String TAG = "PermissionActivity";

  /**
   * Values of `step`, the permission asked for last; onResume reads it to pick the next check, and
   * 0 means nothing has been asked yet.
   */
  public static final int STEP_USAGE_ACCESS = 1;
  public static final int STEP_NOTIFICATION = 2;
  public static final int STEP_FLOATING_WINDOW = 3;

  /**
   * 无请求码
   */
  private static final int NO_REQUEST_CODE = -1;
  /**
   * Boolean extra read in onCreate; when true, MainActivity is opened once the flow ends.
   */
  public static final String KEY_IS_FIRST_REQUEST = "key_is_first_request";
  /**
   * 单独拉起系统权限的请求码
   */
  public static final String KEY_PERMISSION_REQUEST_CODE = "KEY_PERMISSION_REQUEST_CODE";
  
  /**
   * 使用权限监听
   */
  private UsageSettingMonitor usageAccessHelper;

  /**
   * 悬浮窗权限监听
   */
  private UsageAccessMonitor floatingWindowHelper;
  /**
   * 通知权限监听
   */
  private NotificationPermissionMonitor notificationHelper;

  /**
   * Watches the single permission opened through a request code; its success callback closes the
   * settings screen started with that code.
   */
  private PermissionMonitor resultHelper;

  /**
   * Created along with the activity, so the delayed hint launches are posted to the thread that
   * created it.
   */
  private Handler handler = new Handler();

  /**
   * 是否是首次授权
   */
  private boolean isFirstRequest;

  /**
   * 当前步骤
   */
  private int step = 0;

  /**
   * 权限申请的 code
   */
  private int requestCode = NO_REQUEST_CODE;

  /**
   * 授权提示框
   */
  private CommonPromptDialog promptDialog;

  /**
   * 权限引导. 根据手机情况依次进行 使用情况使用权授权 -> 通知权限授权 -> 悬浮窗授权
   *
   * @param isFirstRequest 是否首次请求权限
   */
  public static void start(Context context, boolean isFirstRequest) {
    // Set before launching and cleared in onDestroy, so the flag spans this activity's lifetime.
    PrivacySettings.setMainActivityAvoidGoHome(true);

    Intent intent = new Intent(context, PermissionTransitionActivity.class);
    intent.putExtra(KEY_IS_FIRST_REQUEST, isFirstRequest);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * 检查悬浮窗授权，是否授权了，如果没有授权去请求用户授权
   */
  private void checkOverlayPermission() {
    if (!AppNavigator.canDrawOverlays(this)) {
      // Called from onResume only after the notification step, so the overlay is the only
      // permission left to check.
      step = STEP_FLOATING_WINDOW;
      showFloatingWindowGuide();
    } else {
      returnToMainOrFinish();
    }
  }

  /**
   * 检查通知权限，是否授权了，如果没有授权去请求用户授权
   */
  private void checkNotificationPermission() {
    // Notification listener services exist only from API 18, so older devices go straight to the
    // overlay check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !NotificationHelper.isListenerEnabledInSystem()) {
      step = STEP_NOTIFICATION;
      showNotificationGuide();
    } else if (!AppNavigator.canDrawOverlays(this)) {
      step = STEP_FLOATING_WINDOW;
      showFloatingWindowGuide();
    } else {
      returnToMainOrFinish();
    }
  }

  /**
   * 停止权限结果监听并关闭当前页面
   */
  private void stopHelperAndFinish() {
    // Stops and drops the result monitor so its callback no longer runs once the page closes.
    if (resultHelper != null) {
      resultHelper.stop();
      resultHelper = null;
    }

    finishSilently();
  }

  /**
   * 静默关闭当前页面，没有回退动画
   */
  private void finishSilently() {
    finish();
    // Passing 0 and 0 removes the exit animation; the call has to follow finish() directly to take
    // effect.
    overridePendingTransition(0, 0);
  }

  /**
   * 依次检查使用权、通知、悬浮窗权限
   */
  private void checkUsageAccess() {
    if (!AccessChecker.hasUsageAccess(this)) {
      step = STEP_USAGE_ACCESS;
      // On devices without a usage-access settings screen the flow ends here, without opening
      // MainActivity even on a first request.
      if (AccessChecker.isUsageAccessSupported(this)) {
        showUsageAccessGuide();
      } else {
        // 有些平台没有使用权的activity，无法处理
        Log.e(TAG, "device not support UsageStats");
        finish();
      }
    } else {
      //检查通知权限
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !NotificationHelper.isListenerEnabledInSystem()) {
        step = STEP_NOTIFICATION;
        showNotificationGuide();
      } else //检查悬浮窗权限
        if (!AppNavigator.canDrawOverlays(this)) {
          step = STEP_FLOATING_WINDOW;
          showFloatingWindowGuide();
        } else {
          returnToMainOrFinish();
        }
    }
  }

  /**
   * 悬浮窗授权的引导
   */
  private void showFloatingWindowGuide() {
    // Opens the overlay settings screen first; the hint is posted 600 ms later, so it is launched
    // after that screen.
    AppNavigator.openOverlaySettings(this);
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        PermissionSettingGuideActivity.start(PermissionTransitionActivity.this, PermissionSettingGuideActivity.TYPE_FLOATING_WINDOW);
        StatisticsReporter.getInstance().sendStatistic("first_guide", "floatwindow_permission_show", false);
      }
    }, 600);

    // One monitor is kept per permission; on a repeat call it is stopped before start is called
    // again with a new callback.
    if (floatingWindowHelper == null) {
      floatingWindowHelper = new UsageAccessMonitor();
    } else {
      floatingWindowHelper.stop();
    }
    floatingWindowHelper.start(new ScanResultCallback() {
      @Override
      public void success() {
        StatisticsReporter.getInstance().sendStatistic("first_guide", "floatwindow_permission_done", false);
        Intent intent = new Intent();
        intent.setClass(PermissionTransitionActivity.this, PermissionTransitionActivity.class);
        //清除旧活动并回到本页面，onResume可以重新检测数据
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Once this activity is back in front, onResume sees step 3 and ends the flow through
        // continueAfterResume.
        startActivity(intent);
      }

      @Override
      public void failure() {
      }
    });
  }

  /**
   * 通知权限授权处理
   */
  private void showNotificationGuide() {
    // Follows the same pattern as the overlay step: the settings screen, a delayed hint, then a
    // monitor.
    NotificationHelper.openNotificationSettings(this);
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        PermissionSettingGuideActivity.start(PermissionTransitionActivity.this, PermissionSettingGuideActivity.TYPE_NOTIFICATION);
        StatisticsReporter.getInstance().sendStatistic("first_guide", "notification_permission_show", false);
      }
    }, 600);

    if (notificationHelper == null) {
      notificationHelper = new NotificationPermissionMonitor();
    } else {
      notificationHelper.stop();
    }

    notificationHelper.start(new ScanResultCallback() {
      @Override
      public void success() {
        // 尚未配置时按默认配置初始化通知服务开关
        if (!NotificationServiceConfigManager.isPrivateMsgEnableAutomatic()) {
          // This block runs only while the automatic flag reads false; a true default sets the
          // flag, so later grants skip the block.
          NotificationServiceConfigManager.setPrivateMsgEnableAutomatic(PrivacySettings.getPrivateMsgTipsOpen());
          // When the default is off, only the automatic flag is written. The system-app and
          // hidden-app switches stay untouched.
          if (PrivacySettings.getPrivateMsgTipsOpen()) {
            NotificationServiceConfigManager.setSystemAppPrivateMsgEnabledManually(true);
            NotificationServiceConfigManager.setHideAppPrivateMsgEnabledManually(true);
          }
        }
        // 清除旧的activity 回到目标页面
        Intent intent = new Intent();
        intent.setClass(PermissionTransitionActivity.this, PermissionTransitionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // onResume then finds step 2 and moves on to the overlay check.
        startActivity(intent);
        StatisticsReporter.getInstance().sendStatistic("first_guide", "notification_permission_done", false);
      }

      @Override
      public void failure() {
      }
    });
  }

  /**
   * 返回前台或者退出当前页面
   */
  private void returnToMainOrFinish() {
    // Only a first-time request lands on MainActivity; other callers just see this activity close.
    if (isFirstRequest) {
      startActivity(new Intent(this, MainActivity.class));
    }
    finish();
  }

  /**
   *  使用权权限的引导页面
   */
  private void showUsageAccessGuide() {
    // Below API 21 it returns without opening settings or starting a monitor; step stays 1, so the
    // next onResume moves on to the notification check.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    AccessChecker.openUsageAccessSettings(this);
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        PermissionSettingGuideActivity.start(PermissionTransitionActivity.this, PermissionSettingGuideActivity.TYPE_USAGE_SETTING);
        StatisticsReporter.getInstance().sendStatistic("first_guide", "usage_access_show", false);
      }
    }, 600);
    if (usageAccessHelper == null) {
      usageAccessHelper = new UsageSettingMonitor();
    } else {
      usageAccessHelper.stop();
    }
    usageAccessHelper.start(new ScanResultCallback() {
      @Override
      public void success() {
        Intent intent = new Intent();
        intent.setClass(PermissionTransitionActivity.this, PermissionTransitionActivity.class);
        //清除旧活动并回到本页面，onResume可以重新检测数据
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // onResume then finds step 1 and moves on to the notification check.
        startActivity(intent);
        StatisticsReporter.getInstance().sendStatistic("first_guide", "usage_access_done", false);
      }
      @Override
      public void failure() {
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // When a screen started with one of the codes 10000 to 10012 returns, the result monitor is
    // stopped and this activity closes without animation, which hands control back to the caller.
    switch (requestCode) {
      case 10000:
      case 10001:
      case 10002:
      case 10003:
      case 10004:
      case 10005:
      case 10006:
      case 10007:
      case 10008:
      case 10009:
      case 10010:
      case 10011:
      case 10012: {
        stopHelperAndFinish();
        break;
      }
      default:
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    Window mWindow = getWindow();

    // A centred window of 1 by 1 pixel keeps this activity nearly invisible while the settings
    // screens open over it.
    mWindow.setGravity(Gravity.CENTER);

    WindowManager.LayoutParams params = mWindow.getAttributes();

    params.x = 0;

    params.y = 0;

    params.width = 1;

    params.height = 1;

    mWindow.setAttributes(params);

    // Both extras are read once here; from them, onResume chooses between the single-request path
    // and the step flow.
    isFirstRequest = getIntent().getBooleanExtra(KEY_IS_FIRST_REQUEST, false);
    requestCode = getIntent().getIntExtra(KEY_PERMISSION_REQUEST_CODE, NO_REQUEST_CODE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the flag set in start() and stops every monitor that may still be waiting.
    PrivacySettings.setMainActivityAvoidGoHome(false);
    if (usageAccessHelper != null) {
      usageAccessHelper.stop();
      usageAccessHelper = null;
    }
    if (floatingWindowHelper != null) {
      floatingWindowHelper.stop();
      floatingWindowHelper = null;
    }

    if (notificationHelper != null) {
      notificationHelper.stop();
      notificationHelper = null;
    }

    if (resultHelper != null) {
      resultHelper.stop();
      resultHelper = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Request codes 116 and 10000 to 10012 are above 3, so they take the single-request path,
    // while NO_REQUEST_CODE (-1) falls through to the step flow; for example, step 2 on resume
    // runs the overlay check.
    if (requestCode > STEP_FLOATING_WINDOW) {
      handleRequestCode(requestCode);
    } else {
      switch (step) {
        case 0:
          checkUsageAccess();
          break;
        case STEP_USAGE_ACCESS:
          checkNotificationPermission();
          break;
        case STEP_NOTIFICATION:
          checkOverlayPermission();
          break;
        case STEP_FLOATING_WINDOW:
          continueAfterResume();
          break;
      }
    }
  }

  /**
   * 处理请求码
   *
   * @param requestCode 请求码
   */
  private void handleRequestCode(int requestCode) {
    switch (requestCode) {
      case 10000:
      case 10001:
      case 10002:
      case 10003:
      case 10004:
      case 10005:
      case 10006:
      case 10007:
      case 10008:
      case 10009:
      case 10010:
      case 10011:
      case 10012: {
        // While a request is still pending, it returns and keeps requestCode, so the next onResume
        // tries again.
        if (RequestPermissionsUtils.hasPendingRequest(this)) {
          return;
        }
        handleSystemPermissionRequest(requestCode);

        // Cleared after launching, so a later onResume does not open the settings screen a second
        // time.
        this.requestCode = NO_REQUEST_CODE;
        break;
      }
      // Code 116 toggles a prompt: a resume with no dialog open shows it, and the next resume
      // dismisses it. Because requestCode is not cleared here, every resume repeats the toggle.
      case 116: {
        if (promptDialog != null) {
          promptDialog.dismiss();
          promptDialog = null;
        } else {
          promptDialog = RequestPermissionsUtils.INSTANCE.openPermissionTipDialog(this, () -> {
            // Confirming returns 116 as the result code and closes without animation; the null
            // return satisfies the callback's return type.
            setResult(requestCode);
            finishSilently();
            return null;
          });
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * 请求系统权限
   *
   * @param activity    拉起请求的页面Activity
   * @param requestCode 单独拉起系统权限的请求码
   */
  public static void startForResult(Activity activity, int requestCode) {
    // The code is passed both as an extra, read in onCreate, and as the activity request code, so
    // the caller's onActivityResult receives it.
    Intent intent = new Intent(activity, PermissionTransitionActivity.class);
    intent.putExtra(KEY_PERMISSION_REQUEST_CODE, requestCode);
    activity.startActivityForResult(intent, requestCode);
    activity.overridePendingTransition(0, 0);
  }

  /**
   * 授权权限，并注册监听
   *
   * @param requestCode 请求码
   */
  private void handleSystemPermissionRequest(final int requestCode) {
    // Uses the same request code that the monitor's success callback passes to finishActivity, so
    // that call closes this settings screen.
    com.talrobex.framework.utils.permission.PermissionSettingsLauncher.startForResult(this, requestCode);
    if (resultHelper == null) {
      resultHelper = new PermissionMonitor();
    } else {
      resultHelper.stop();
    }
    resultHelper.start(new ScanResultCallback() {
      @Override
      public void success() {
        // 结束以该请求码拉起的设置页面
        finishActivity(requestCode);
      }

      @Override
      public void failure() {

      }
    });
  }

  /**
   * 所有权限引导完成后的处理
   */
  private void continueAfterResume() {
    // Step 3 means the overlay step was the last one, so this only ends the flow.
    returnToMainOrFinish();
  }
}
