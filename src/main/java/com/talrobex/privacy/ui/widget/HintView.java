/*
 * Shows a loading spinner or an error page over content, chosen by HintState. setStateWithMessages
 * records the state and texts and cancels any pending post. LOADING and the hidden state take
 * effect at once. The three error states are posted after a short delay to methods that stop the
 * spinner and fill the message, tips and image views with the given texts or default strings. Taps
 * anywhere on the view reach the retry listener only in the error states.
 */
package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrobex.privacy.R;

public class HintView extends LinearLayout implements View.OnClickListener {

    /**
     * HINDDEN hides the view; the three error values show a page after the delay.
     */
    public enum HintState {
        LOADING, NETWORK_ERROR, HINDDEN, DATA_ERROR, NO_DATA;
    }

    /**
     * Error and no-data states are shown after this delay. The handler binds to the Looper of the
     * thread that constructs the view. Any state set within the delay cancels the pending page.
     */
    private final int delayMillis = 100;
    private final Handler handler = new Handler();
    /**
     * Background image for the spinner; a changed value is used only by later LOADING states,
     * since initViews has already started the first animation.
     */
    int loadingImageRes = R.drawable.loading;
    /**
     * Background image for every error page; a change affects pages posted afterwards.
     */
    int errorImageRes = R.drawable.error;
    Context context;
    private TextView errorMessageView = null;
    private TextView errorTipsView = null;
    private ImageView errorImageView = null;
    /**
     * Empty means use the default string; both texts are replaced on each setStateWithMessages
     * call.
     */
    private String errorMessage = "";
    private String errorTips = "";
    private TextView explanationView = null;
    private HintState state = HintState.LOADING;
    /**
     * Set by setExplanation; each state change hides the explanation first, and only the
     * DATA_ERROR page shows it again.
     */
    private boolean explanationVisible = false;

    public HintView(Context context) {
        super(context, null);
        this.context = context;
        initViews();
    }


    /**
     * Runs for NO_DATA: stops the spinner and shows the tips and message views, replacing their
     * text only when the stored inputs are non-empty, so earlier text stays otherwise.
     */
    private void showDataError() {
        clearLoadingAnimation();
        setVisibility(View.VISIBLE);
        postInvalidate();

        getErrorTipsTextView().setVisibility(View.VISIBLE);
        getErrorImageView().setBackgroundResource(errorImageRes);
        if (!TextUtils.isEmpty(errorMessage)) {
            setErrorTipsMsg(errorMessage);
        }
        errorMessageView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(errorTips)) {
            setErrorMessage(errorTips);
        }
    }

    /**
     * DATA_ERROR goes to showErrorView, which also handles a null tips string.
     */
    private void postDataError() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showErrorView();
            }
        }, delayMillis);
    }

    private void postNetworkError() {

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showNetworkError();
            }
        }, delayMillis);

    }

    /**
     * NO_DATA goes to showDataError.
     */
    private void postNoData() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showDataError();
            }
        }, delayMillis);
    }

    private ImageView getErrorImageView()
    {
        return errorImageView;
    }

    private TextView getErrorTipsTextView()
    {
        return errorTipsView;
    }

    private void clearLoadingAnimation() {
        getErrorImageView().clearAnimation();
    }

    public TextView getErrorTextView() {
        return errorMessageView;
    }

    /**
     * Loading and hidden states ignore taps; the three error states pass the tapped view to the
     * retry listener when one is set.
     */
    @Override
    public void onClick(View v) {

        switch (state) {

            case LOADING:
                break;
            case NETWORK_ERROR:
                if (retryListener != null) {
                    retryListener.onClick(v);
                }

                break;
            case HINDDEN:
                break;
            case DATA_ERROR:
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
                break;
            case NO_DATA:
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }

    public void setErrorBgColor(int color) {

        setBackgroundColor(color);
    }

    public void setErrorImageResourceId(int resid) {
        errorImageRes = resid;
    }

    public void setErrorListener(OnClickListener listener) {
        retryListener = listener;
    }

    public void setErrorMessage(int errorMsgId) {
        errorMessageView.setText(errorMsgId);
    }

    public void setErrorMsgColor(int color) {
        errorMessageView.setTextColor(color);
    }

    public void setErrorTipsMsg(int tipid) {

        errorTipsView.setText(tipid);
    }

    /**
     * Null or empty text hides the explanation and clears the flag; any other text shows it.
     */
    public void setExplanation(String txt) {
        explanationVisible = !TextUtils.isEmpty(txt);
        explanationView.setVisibility(explanationVisible ? VISIBLE : GONE);
        explanationView.setText(txt);
    }

    public void setExplanationListener(OnClickListener listener) {
        explanationView.setOnClickListener(listener);
    }

    public void setLoadingImage(int resourceID) {
        loadingImageRes = resourceID;
    }

    /**
     * Turns the image's background a full circle every 2000 ms about its center, at constant speed
     * and without end, until clearLoadingAnimation.
     */
    private void startLoadingAnimation(int resourceID) {
        getErrorImageView().setBackgroundResource(resourceID);
        Animation circle_anim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        circle_anim.setDuration(2000);
        circle_anim.setRepeatMode(Animation.RESTART);
        circle_anim.setRepeatCount(Animation.INFINITE);
        LinearInterpolator interpolator = new LinearInterpolator();
        circle_anim.setInterpolator(interpolator);
        getErrorImageView().startAnimation(circle_anim);
    }

    private OnClickListener retryListener;

    /**
     * Builds the DATA_ERROR page: an empty message falls back to the loading-error string, null
     * tips hide the tips view, and empty tips use the reload string.
     */
    private void showErrorView() {
        clearLoadingAnimation();
        setVisibility(View.VISIBLE);
        postInvalidate();
        if(explanationVisible) {
            explanationView.setVisibility(View.VISIBLE);
        }
        getErrorTipsTextView().setVisibility(View.VISIBLE);
        getErrorImageView().setBackgroundResource(errorImageRes);
        errorMessageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(errorMessage)) {
            setErrorMessage(errorMessage);
        } else {
            setErrorMessage(R.string.network_loading_error);
        }

        if (errorTips == null) {
            getErrorTipsTextView().setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(errorTips)) {
            setErrorTipsMsg(errorTips);
        } else {
            setErrorTipsMsg(R.string.re_load);
        }
    }

    /**
     * Builds the NETWORK_ERROR page with the same fallbacks, except that null tips count as empty
     * and show the reload string, since TextUtils.isEmpty treats null as empty.
     */
    private void showNetworkError() {
        clearLoadingAnimation();
        setVisibility(View.VISIBLE);
        postInvalidate();
        getErrorTipsTextView().setVisibility(View.VISIBLE);
        getErrorImageView().setBackgroundResource(errorImageRes);
        errorMessageView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(errorMessage)) {
            setErrorMessage(errorMessage);
        } else {
            setErrorMessage(R.string.network_loading_error);
        }

        if (!TextUtils.isEmpty(errorTips)) {
            setErrorTipsMsg(errorTips);
        } else {
            setErrorTipsMsg(R.string.re_load);
        }
    }

    public void setErrorMessage(String txt) {
        errorMessageView.setText(txt);
    }

    public void setErrorTipsMsg(String tips) {
        errorTipsView.setText(tips);
    }

    /**
     * Passes empty texts, so every page shows its default strings.
     */
    public void setState(HintState status) {
        setStateWithMessages(status, "", "");
    }


    /**
     * The handler is emptied before the new texts are stored, and the explanation is hidden before
     * the branch, so each state starts from the same page.
     */
    public void setStateWithMessages(HintState status, String errorMessage,
                                     String errorTips) {
        state = status;
        handler.removeCallbacksAndMessages(null);
        this.errorMessage = errorMessage;
        this.errorTips = errorTips;
        explanationView.setVisibility(GONE);
        switch (status) {
            // Loading is shown at once: spinner started, tips hidden and the message set to the
            // given text or the loading string.
            case LOADING:
                setVisibility(View.VISIBLE);
                postInvalidate();
                startLoadingAnimation(loadingImageRes);
                getErrorTipsTextView().setVisibility(View.GONE);

                if (!TextUtils.isEmpty(errorMessage)) {
                    setErrorMessage(errorMessage);
                } else {
                    setErrorMessage(R.string.loadding);
                }
                errorMessageView.setVisibility(View.VISIBLE);
                break;
            case NETWORK_ERROR:
                postNetworkError();
                break;
            case DATA_ERROR:
                postDataError();
                break;
            // Hiding only changes visibility; the spinner and texts stay as they were.
            case HINDDEN:
                setVisibility(View.GONE);
                break;
            case NO_DATA:
                postNoData();
                break;
            default:
                break;
        }
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the page into this layout, caches its views and starts the spinner, so a new view
     * starts in LOADING with the default image before any state is set.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.err_page, this, true);
        errorMessageView = (TextView) findViewById(R.id.errorMessage);
        errorTipsView = (TextView) findViewById(R.id.errorTips);
        errorImageView = (ImageView) findViewById(R.id.iv_hint_icon);
        explanationView = findViewById(R.id.detailed_explanation);
        this.setBackgroundResource(R.color.loading_bg);
        this.setOnClickListener(this);
        this.startLoadingAnimation(loadingImageRes);
    }
}
