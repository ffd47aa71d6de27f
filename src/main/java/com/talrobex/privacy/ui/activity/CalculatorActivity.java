/*
 * Runs a working calculator whose keypad also acts as a four-digit numeric lock. Each key press
 * edits the expression in mDisplayInput and, for digits, appends to mNumberList. Pressing "="
 * evaluates the expression through CalculatorEngine and archives it in the history list. When
 * exactly four characters were entered, it hands the digits to handleInputDone. The
 * "calculator_from" extra picks the starting status: setup runs create, confirm, then verify,
 * while unlocking uses enter-app. Status, the pending code, the digits and any open expression are
 * saved in onSaveInstanceState and read back in onCreate.
 */
package com.talrobex.privacy.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.util.AppNavigator;
import com.talrobex.privacy.lib.util.PasswordCodec;
import com.talrobex.privacy.model.calculator.CalculatorData;
import com.talrobex.privacy.model.keyboard.KeyItem;
import com.talrobex.privacy.ui.CameraCapture;
import com.talrobex.privacy.ui.adapter.calculator.CalculatorInputAdapter;
import com.talrobex.privacy.ui.adapter.calculator.CalculatorKeyboardAdapter;
import com.talrobex.privacy.ui.adapter.calculator.DashLineItemDecoration;
import com.talrobex.privacy.ui.adapter.calculator.OnItemClickListener;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.ui.widget.calculator.CalculatorEditText;
import com.talrobex.privacy.ui.widget.calculator.InputTextView;
import com.talrobex.privacy.ui.widget.calculator.KeyboardLinearView;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.DeviceUtils;
import com.talrobex.privacy.util.FileNameHelper;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.calc.ScreenInputUtils;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.calc.CalculatorEngine;
import com.talrobex.privacy.work.manager.AliasComponentManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements OnKeyItemListener to receive presses from CalculatorKeyboardAdapter, and TextWatcher
 * so edits in mDisplayInput are copied into the open CalculatorData.
 */
public class CalculatorActivity extends BaseActivity implements KeyboardLinearView.OnKeyItemListener,
        TextWatcher, View.OnClickListener {
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate and initCalculatorView;
     * temp and history are only written while an expression is open.
     */
    private static final String KEY_SAVE_TEMP = "key_save_temp";
    private static final String KEY_SAVE_HISTORY = "key_history";
    private static final String KEY_SAVE_STATUS = "key_status";
    private static final String KEY_SAVE_CREATE_PWD = "key_create_pwd";
    private static final String KEY_SAVE_NUMBERS = "key_numbers";
    // 当前状态 创建
    public static final int STATUS_PWD_CREATE = 1;
    // 当前状态 确认
    public static final int STATUS_PWD_CONFIRM = 2;
    // 当前状态 输入密码 开启锁
    public static final int STATUS_PWD_VERIFY = 3;
    // 当前状态 输入密码 进入应用
    public static final int STATUS_PWD_ENTER_APP = 4;

    /**
     * Intent extra whose value initFrom maps to a starting status; splash and base also hide the
     * explanation text.
     */
    public static final String CALCULATOR_FROM = "calculator_from";
    public static final String CALCULATOR_FROM_CREATE = "from_create";
    public static final String CALCULATOR_FROM_GUIDE = "from_guide";
    public static final String CALCULATOR_FROM_SPLASH = "from_splash";
    public static final String CALCULATOR_FROM_BASE = "from_base";
    /**
     * Stays at enter-app when the extra is missing or matches none of the known sources.
     */
    private int mCurrentStatus = CalculatorActivity.STATUS_PWD_ENTER_APP;
    private TextView mDisguiseExplanTv;
    private CalculatorEditText mDisplayInput;
    private InputTextView mResultTv;
    private RecyclerView mInputContainer;
    private RecyclerView mKeyboardRv;
    // 输入框数据显示列表
    private ArrayList<CalculatorData> mInputList = new ArrayList<>();
    // 当前编辑的数据
    private CalculatorData mCurrentDisplayData;
    // 数据显示列表adapter
    private CalculatorInputAdapter mInputAdapter;
    private String mFrom;
    /**
     * Opaque black; after "=" the result takes this colour and the input turns grey, and
     * notifyDisplayDataChanged swaps them back.
     */
    private int mColorFocus = 0xff000000;
    private int mColorUnfocus = ContextCompat.getColor(PrivacySpaceApplication.context(), R.color.color_999999);
    // 密码位数
    public static final int MAX_PASSWORD_COUNT = 4;
    // 尝试错误次数达到 3 次之后 Forget ？？ 的UI显示
    public static final int MAX_VERIFY_COUNT = 3;
    /**
     * Counted wrong or right attempts in verify and enter-app; showForgetDialog resets it to 0,
     * and it is not saved, so recreation also restarts it.
     */
    private int mVerifyTime;
    // 是否禁用无用的按键，创建密码和新手引导时使用
    private boolean mDisableNoUseItem;
    // 验证成功后是否进入首页
    private boolean mIsStartMainActivity;
    // 上一次点击的是否是clear
    private boolean isLastClickClean = false;

    /**
     * Encoded code from the first entry in create, compared in confirm; verify and enter-app
     * overwrite it with the latest attempt, which guideVerifySuccess then stores.
     */
    private String mCreatePwd;

    // 输入的数字
    private List<Integer> mNumberList = new LinkedList<>();

    /**
     * Preview surface for the intruder camera capture; its holder is only attached when initView
     * finds the setting on and a camera present.
     */
    protected SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private CameraCapture mSurfaceHolderCallback;

    /**
     * The caller receives RESULT_OK when guided setup succeeds and RESULT_CANCELED when back is
     * pressed outside enter-app.
     */
    public static void start(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, CalculatorActivity.class);
        intent.putExtra(CALCULATOR_FROM, from);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts in a new task without a result, so only the unlock path makes sense here.
     */
    public static void start(Activity activity, String from) {
        Intent intent = new Intent(activity, CalculatorActivity.class);
        intent.putExtra(CALCULATOR_FROM, from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calculator;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; every step of the flow lives in this activity.
        return null;
    }

    @Override
    protected void initView() {
        initToolbar();
        mSurfaceView = findViewById(R.id.surface_view);
        // When the setting is off or no camera is found, mSurfaceHolder stays null, and
        // showForgetDialog checks for null before taking a picture.
        if (PrivacySettings.getIntruderSelfieSwitch()
                && DeviceUtils.isCameraAvailable(false)) {
            if (DeviceUtils.hasCamera(AppContext.get())) {
                mSurfaceHolder = mSurfaceView.getHolder();
                mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                mSurfaceHolderCallback = new CameraCapture(this);
                mSurfaceHolder.addCallback(mSurfaceHolderCallback);
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.na_back);
        TextView tv = toolbar.findViewById(R.id.text_title);
        tv.setText(getString(R.string.calculator));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回键
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);//隐藏默认的Title
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In enter-app no result is set; in the setup statuses the caller gets RESULT_CANCELED.
        if (mCurrentStatus == STATUS_PWD_ENTER_APP) {
        } else {
            setResult(RESULT_CANCELED);
        }
        // Outside the create and guide flows, back also goes home through AppNavigator.goHome.
        if (TextUtils.equals(mFrom, CALCULATOR_FROM_CREATE)
                || TextUtils.equals(mFrom, CALCULATOR_FROM_GUIDE)
        ) {
        } else {
            AppNavigator.goHome(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initFrom must run before initCalculatorView, because the keyboard adapter is built with
        // mDisableNoUseItem and the explanation visibility depends on mFrom; a saved status then
        // overrides the one initFrom chose.
        initFrom();
        if (savedInstanceState != null) {
            mCurrentStatus = savedInstanceState.getInt(KEY_SAVE_STATUS, mCurrentStatus);
            mCreatePwd = savedInstanceState.getString(KEY_SAVE_CREATE_PWD);
            ArrayList<Integer> numbers = savedInstanceState.getIntegerArrayList(KEY_SAVE_NUMBERS);
            if (numbers != null) {
                mNumberList.clear();
                mNumberList.addAll(numbers);
            }
        }
        initCalculatorView(savedInstanceState);
        // The prompt only depends on whether a code is stored, so a screen restored mid-confirm
        // gets the confirm prompt written over it.
        updateDisguiseExplanText();
        if (mCurrentStatus == STATUS_PWD_CONFIRM) {
            mDisguiseExplanTv.setText(getString(R.string.disguised_enter_again_to_conform));
        }
    }

    private void initCalculatorView(Bundle savedInstanceState) {
        mDisguiseExplanTv = findViewById(R.id.disguise_explan);
        // Hidden when unlocking from splash or base; shown for create, guide and any other or
        // missing source.
        if (TextUtils.equals(CALCULATOR_FROM_SPLASH, mFrom)
                || TextUtils.equals(CALCULATOR_FROM_BASE, mFrom)
        ) {
            mDisguiseExplanTv.setVisibility(View.GONE);
        } else {
            mDisguiseExplanTv.setVisibility(View.VISIBLE);
        }

        mKeyboardRv = findViewById(R.id.key_board_rv);
        mKeyboardRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mKeyboardRv.setAdapter(new CalculatorKeyboardAdapter(getContext(), mDisableNoUseItem, this));
        // 按页吸附滚动
        new PagerSnapHelper().attachToRecyclerView(mKeyboardRv);

        mInputContainer = findViewById(R.id.input_container);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        // Stacking from the end keeps the newest history entries at the bottom, next to the input
        // line.
        layoutManager.setStackFromEnd(true);
        mInputContainer.setLayoutManager(layoutManager);
        mInputAdapter = new CalculatorInputAdapter(mInputList, getContext());
        mInputAdapter.setOnItemClickListener(new OnItemClickListener<CalculatorData>() {
            @Override
            public void onItemClick(CalculatorData calculatorData, int position) {
            }
        });
        mInputContainer.setAdapter(mInputAdapter);
        DashLineItemDecoration dashLineItemDecoration = new DashLineItemDecoration(ContextCompat.getColor(getContext(), R.color.color_20_black), DensityUtils.dp2px(getContext(), 1.0F));
        mInputContainer.addItemDecoration(dashLineItemDecoration);
        mDisplayInput = findViewById(R.id.edt_input);
        mResultTv = findViewById(R.id.tv_output);
        // 禁用自带的键盘
        ScreenInputUtils.hideSoftKeyboard(mDisplayInput);
        // 内容实时改变
        mDisplayInput.addTextChangedListener(this);
        mResultTv.setText("0");
        if (savedInstanceState != null) {
            // Restores the open expression and recomputes its result through instantEval; history
            // is only present in the bundle if an expression was open when it was saved.
            mCurrentDisplayData = savedInstanceState.getParcelable(CalculatorActivity.KEY_SAVE_TEMP);
            instantEval();
            ArrayList<CalculatorData> history = savedInstanceState.getParcelableArrayList(CalculatorActivity.KEY_SAVE_HISTORY);
            if (history != null) {
                mInputList.clear();
                mInputList.addAll(history);
                mInputAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initFrom() {
        mFrom = getIntent().getStringExtra(CALCULATOR_FROM);
        // Defaults to true, so a successful unlock opens MainActivity unless the caller passes
        // false.
        mIsStartMainActivity = getIntent().getBooleanExtra("is_start_main_activity", true);
        if (CALCULATOR_FROM_CREATE.equals(mFrom)) {
            mDisableNoUseItem = true;
            mCurrentStatus = STATUS_PWD_CREATE;
        } else if (CALCULATOR_FROM_GUIDE.equals(mFrom)) {
            mDisableNoUseItem = true;
            mCurrentStatus = STATUS_PWD_VERIFY;
        } else if (CALCULATOR_FROM_SPLASH.equals(mFrom) || TextUtils.equals(CALCULATOR_FROM_BASE, mFrom)) {
            mCurrentStatus = STATUS_PWD_ENTER_APP;
        }
    }


    @Override
    public void onKeyItemClick(View view, KeyItem keyItem) {
        String text = keyItem.getText();
        boolean isEqualClick = "=".equals(text);

        // Outside enter-app, once four characters are shown only "=" and "BACK" pass; for example
        // after "1234", pressing "5" or "Clear" only shows the toast. Long-pressing BACK still
        // clears everything.
        if (mCurrentStatus != STATUS_PWD_ENTER_APP
                && !isEqualClick
                && !"BACK".equals(text)
                && mDisplayInput.getCleanText().length() >= MAX_PASSWORD_COUNT
        ) {
            // 不是直接进入应用
            // 这里说明已经输入了4个数字，需要按等于结束或者清空
            ToastHelper.showToast(getString(R.string.disguised_fail_toast));
            return;
        }
        if (mCurrentStatus == STATUS_PWD_ENTER_APP) {
            mResultTv.setText("0");
        }
        // 记录输入了 一个新的数据
        if (mCurrentDisplayData == null) {
            // 表达式数据
            // 更新最新的列表
            mInputAdapter.notifyDataSetChanged();
            mCurrentDisplayData = new CalculatorData();
            mDisplayInput.clear();
            if (mInputAdapter.getItemCount() > 0) {
                mInputContainer.smoothScrollToPosition(mInputAdapter.getItemCount() - 1);
            }
        }
        switch (text) {
            case "Clear":
                // 清空历史记录
                if (isLastClickClean) {
                    clearHistory();
                    isLastClickClean = false;
                    return;
                }
                mResultTv.setText("0");
                mDisplayInput.clear();
                mNumberList.clear();
                break;
            case "=":
                onEqualClick();
                break;
            case "BACK":
                // backspace returns the erased character, and a digit is popped only when that
                // character was a digit; for example erasing "+" from "12+" leaves the list at [1,
                // 2].
                String lastCharIfErase = mDisplayInput.backspace();
                if (!mNumberList.isEmpty()) {
                    if (FileNameHelper.isNumber(lastCharIfErase)) {
                        mNumberList.remove(mNumberList.size() - 1);
                    }
                }
                break;
            default:
                // Only digits are recorded, so "7×5" keeps [7, 5] while the expression keeps all
                // three characters.
                if (FileNameHelper.isNumber(text)) {
                    mNumberList.add(Integer.valueOf(text));
                }
                mDisplayInput.insert(text);
        }
        // Recomputed on every press that gets this far, so any other key between two Clears breaks
        // the double-Clear gesture.
        isLastClickClean = "Clear".equals(keyItem.getText());
    }

    private void clearHistory() {
        mInputList.clear();
        mInputAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyItemLongClick(View view, KeyItem keyItem) {
        String text = keyItem.getText();
        // Long-pressing BACK empties both the input and the digit list and consumes the event;
        // other keys fall through to normal handling.
        if ("BACK".equals(text)) {
            mDisplayInput.clear();
            mNumberList.clear();
            return true;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Edits made while no expression is open are ignored, such as the "0" written by
        // clearInputText after "=" has already nulled the entry.
        if (mCurrentDisplayData == null) {
            return;
        }
        // onEqualClick reads this copy, so the saved expression always matches the clean text on
        // screen.
        mCurrentDisplayData.expression = new StringBuilder(mDisplayInput.getCleanText());
        checkInputStatus();
    }

    private void checkInputStatus() {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * 常规的表式表达计算
     */
    public void onEqualClick() {
        // onKeyItemClick always creates mCurrentDisplayData before calling here; pwd is the whole
        // expression, operators included, not just the digits.
        String pwd = mCurrentDisplayData.expression.toString();
        // In the setup statuses a short entry only shows a toast and stays open for more input.
        if (mCurrentStatus != STATUS_PWD_ENTER_APP && pwd.length() < MAX_PASSWORD_COUNT) {
            ToastHelper.showToast(getString(R.string.txt_enter_min_size));
            return;
        }
        // 空数据不记录
        if (TextUtils.isEmpty(pwd)) {
            mNumberList.clear();
            return;
        }
        // Shows the result with a leading "=", or the error state if evaluation throws; the entry
        // is archived either way.
        try {
            String result = CalculatorEngine.getInstance().evaluate(pwd);
            mResultTv.setText("=" + result);
        } catch (Exception e) {
            mResultTv.error();
        }
        instantEval();
        // 计算完成后加入历史列表
        if (!mInputList.contains(mCurrentDisplayData)) {
            mInputList.add(mCurrentDisplayData);
        }
        // Closing the entry here makes the next key press start a new expression, and makes the
        // text changes from clearInputText below be ignored.
        mCurrentDisplayData = null;
        mResultTv.setTextColor(mColorFocus);
        mDisplayInput.setTextColor(mColorUnfocus);
        // 输入满 4 位时进入密码流程
        if (pwd.length() == MAX_PASSWORD_COUNT) {
            handleInputDone();
        } else {
            inputError(Html.fromHtml(getString(R.string.disguised_enter_error)));
            mNumberList.clear();
        }
    }

    /**
     * Stores the evaluated result into the open entry; a failed evaluation leaves the previous
     * result in place, and an empty expression counts as "0".
     */
    private void instantEval() {
        if (mCurrentDisplayData != null
                && mCurrentDisplayData.expression != null
        ) {
            if (TextUtils.isEmpty(mCurrentDisplayData.expression.toString())) {
                // 空表达式，相当于不计算
                mCurrentDisplayData.result = new StringBuilder("0");
            } else {
                try {
                    String result = CalculatorEngine.getInstance().evaluate(mCurrentDisplayData.expression.toString());
                    mCurrentDisplayData.result = new StringBuilder(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyDisplayDataChanged() {
        if (mCurrentDisplayData != null) {
            // A "0" result shows dimmed with the input in focus colour; otherwise the expression
            // is evaluated again, and an empty expression leaves the display untouched.
            if ("0".equals(mCurrentDisplayData.result.toString())) {
                mResultTv.setText(mCurrentDisplayData.result.toString(), mColorUnfocus);
                mDisplayInput.setTextColor(mColorFocus);
                return;
            }
            String expression = mCurrentDisplayData.expression.toString();
            if (TextUtils.isEmpty(expression)) {
                return;
            }
            try {
                String result = CalculatorEngine.getInstance().evaluate(expression);
                mResultTv.setText(result, mColorUnfocus);
                mDisplayInput.setTextColor(mColorFocus);
            } catch (Exception e) {
                mResultTv.error();
            }
        }
    }

    private void inputError(Spanned message) {
        // Ignored in enter-app so a wrong unlock looks like ordinary calculator use; in the other
        // statuses it shows the message and resets the input.
        if (mCurrentStatus == STATUS_PWD_ENTER_APP) {
            return;
        }
        mDisguiseExplanTv.setText(message);
        clearInputText();
    }

    private void clearInputText() {
        mNumberList.clear();
        mDisplayInput.setText("0");
        mResultTv.setText("0");
    }

    /**
     * 输入 4位 密码之后下一步操作
     */
    private void handleInputDone() {
        // Each branch compares PasswordCodec encodings of mNumberList, never the raw expression
        // text.
        String pwd;
        switch (mCurrentStatus) {
            case STATUS_PWD_CREATE:
                // 第一步：密码首次输入 ，保存，并且进入清空 并且文案动态变化
                mCreatePwd = PasswordCodec.encode(mNumberList);
                // Moves to confirm without storing anything; the first entry lives only in
                // mCreatePwd until it is repeated.
                mCurrentStatus = STATUS_PWD_CONFIRM;
                clearInputText();
                mDisguiseExplanTv.setText(getString(R.string.disguised_enter_again_to_conform));
                break;
            case STATUS_PWD_CONFIRM:
                // 第二步： 密码确认，保存，并且进入到判断流程
                pwd = PasswordCodec.encode(mNumberList);
                clearInputText();
                // A match stores the code and moves to verify, so the user enters it once more; a
                // mismatch keeps the confirm status and the first entry.
                if (TextUtils.equals(mCreatePwd, pwd)) {
                    AppLockDataManager.getInstance().setNumberPwd(mCreatePwd);
                    mCurrentStatus = STATUS_PWD_VERIFY;
                    mDisguiseExplanTv.setText(Html.fromHtml(getString(R.string.disguised_enter_success)));
                } else {
                    inputError(Html.fromHtml(getString(R.string.disguised_enter_error)));
                }
                break;
            case STATUS_PWD_VERIFY:
                // 第三部：新建密码，重置密码， 验证密码
                String savePwd = AppLockDataManager.getInstance().getNumberPwd();
                String verifyPwdCurrent = PasswordCodec.encode(mNumberList);
                // Keeping the attempt here means guideVerifySuccess stores exactly the value that
                // just matched.
                mCreatePwd = verifyPwdCurrent;
                mVerifyTime++;
                if (TextUtils.equals(verifyPwdCurrent, savePwd)) {
                    guideVerifySuccess();
                } else {
                    // The forget dialog only appears once three attempts have been counted; the
                    // error message is shown on every miss.
                    showForgetDialog();
                    inputError(Html.fromHtml(getString(R.string.disguised_enter_error)));
                }
                break;
            case STATUS_PWD_ENTER_APP:
                // 第四步：密码常规验证
                String currentVerifyPwd = AppLockDataManager.getInstance().getNumberPwd();
                String numberPwdInput = PasswordCodec.encode(mNumberList);
                mCreatePwd = numberPwdInput;
                // Only four plain digits count as an attempt; for example "1234" counts, "12+3"
                // does not.
                if (FileNameHelper.isNumber(mDisplayInput.getCleanText())
                        && mDisplayInput.getCleanText().length() == MAX_PASSWORD_COUNT
                ) {
                    mVerifyTime++;
                }
                if (TextUtils.equals(numberPwdInput, currentVerifyPwd)) {
                    AppLockDataManager.getInstance().setReady(false);
                    verifySuccess();
                } else {
                    showForgetDialog();
                    // A wrong code only drops the digits, with no message, keeping the calculator
                    // disguise intact.
                    mNumberList.clear();
                }
                break;
            default:
                break;
        }
    }

    private void guideVerifySuccess() {
        // Stores the code, sets the lock type to 2, enables the disguise and swaps the launcher
        // icon, then finishes after one second so the success text stays visible.
        mDisguiseExplanTv.setText(R.string.disguised_setup_successfull);
        AppLockDataManager.getInstance().setNumberPwd(mCreatePwd);
        AppLockDataManager.getInstance().setPwdType(2);
        PrivacySettings.setEnableDisguise(true);
        PrivacySettings.setDisguiseBefore(true);
        // 使用计算器伪装
        replaceIcon();
        setResult(RESULT_OK);
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000L);
    }

    private void verifySuccess() {
        // When the extra was false it only finishes, returning to whatever started the unlock.
        if (mIsStartMainActivity) {
            // 只有启动main界面的时候，需要进行统计
            StatisticsReporter.getInstance().sendStatisticWithExtra("main_lock",
                    "main_unclock_suc", "calculator_password", false);
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * forget dialog
     */
    private void showForgetDialog() {
        // Below three counted attempts nothing happens; resetting the counter below means the
        // dialog returns after another three.
        if (mVerifyTime < MAX_VERIFY_COUNT) {
            return;
        }
        // 抓拍照片
        if (mSurfaceHolder != null && PrivacySettings.getIntruderSelfieSwitch()
                && DeviceUtils.hasCamera(AppContext.get())) {
            if (mCurrentStatus == STATUS_PWD_ENTER_APP) {
                mSurfaceHolderCallback.takePicture();
            }
        }
        mVerifyTime = 0;
        CommonPromptDialog commonPromptDialog = new CommonPromptDialog.Builder(this)
                .setCancelOnTouchOutside(false)
                .setTitleText(getString(R.string.forget_password_title))
                .setTitleGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setConfirmButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In setup, "yes" restarts at create with a cleared input; while unlocking
                        // it opens RetrievePwdActivity instead.
                        if (mCurrentStatus != STATUS_PWD_ENTER_APP) {
                            mCurrentStatus = STATUS_PWD_CREATE;
                            clearInputText();
                            mDisguiseExplanTv.setText(Html.fromHtml(getString(R.string.disguised_enter_new)));
                        } else {
                            retrievePwdByEmail();
                        }
                        StatisticsReporter.getInstance().sendStatistic("app_lock",
                                "lock_click_forget_password", false);
                        StatisticsReporter.getInstance().sendStatistic("dlg_action",
                                "forget_pwd_ok", false);
                    }
                })
                .setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsReporter.getInstance().sendStatistic("dlg_action",
                                "forget_pwd_close", false);
                    }
                })
                .create();
        commonPromptDialog.show();
        StatisticsReporter.getInstance().sendStatistic("dlg_action",
                "forget_pwd_show", false);
    }

    /**
     * retrieve pwd by email
     */

    private void retrievePwdByEmail() {
        AppLockDataManager.getInstance().setReady(false);
        startActivity(new Intent(this, RetrievePwdActivity.class));
    }

    /**
     * 使用计算器伪装
     */
    private void replaceIcon() {
        // Disables every alias component, then enables the one at index 1, which assumes at least
        // two entries, and calls killLauncherProcesses.
        for (ComponentName name : AliasComponentManager.getInstance().getComponents()) {
            AliasComponentManager.getInstance().disableComponent(name);
        }
        AliasComponentManager.getInstance().enableComponent(AliasComponentManager.getInstance().getComponents().get(1));
        AliasComponentManager.getInstance().killLauncherProcesses();
        Toast.makeText(AppContext.get(), getString(R.string.toast_icon_replaced), Toast.LENGTH_SHORT).show();
    }

    private void updateDisguiseExplanText() {
        // An empty stored code means none has been set yet, so the new-code prompt is shown
        // instead of the try prompt.
        if (TextUtils.isEmpty(AppLockDataManager.getInstance().getNumberPwd())) {
            mDisguiseExplanTv.setText(Html.fromHtml(getString(R.string.disguised_enter_new)));
        } else {
            mDisguiseExplanTv.setText(Html.fromHtml(getString(R.string.disguised_try)));
        }
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Requests the home ad on every resume, including returns from RetrievePwdActivity.
        AdManager.getInstance().loadHomeAd(this);
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SAVE_STATUS, mCurrentStatus);
        outState.putString(KEY_SAVE_CREATE_PWD, mCreatePwd);
        outState.putIntegerArrayList(KEY_SAVE_NUMBERS, new ArrayList<>(mNumberList));
        // History is saved only together with an open expression, so history shown right after
        // "=", with no key pressed since, is not restored.
        if (mCurrentDisplayData != null) {
            outState.putParcelable(CalculatorActivity.KEY_SAVE_TEMP, mCurrentDisplayData);
            outState.putParcelableArrayList(CalculatorActivity.KEY_SAVE_HISTORY, mInputList);
        }
    }
}
