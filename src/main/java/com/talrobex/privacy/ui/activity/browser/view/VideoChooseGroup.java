/*
 * Shows a vertical list of video options, one row per label, keeps at most one row checked, and
 * reports a newly checked row to a listener. setLabels must run first: it rebuilds the rows, the
 * label list and a position-to-url map in the same order, so a row's child index, its checkbox tag
 * and its label index are always the same number. Later, updateItemStatus finds a row by url and
 * stops its loading spinner. It then shows the file size, an existing-task note or a link error,
 * and writes size and downloaded back into that label.
 */
package com.talrobex.privacy.ui.activity.browser.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrobex.privacy.R;
import com.talrobex.privacy.util.FileNameHelper;
import com.talrobex.privacy.work.browser.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoChooseGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    /**
     * Key is the row position and value is the label url; keys run 0..n-1 with no gaps, so an
     * index into this array equals its key.
     */
    private SparseArray<String> urls = new SparseArray<>();
    private List<VideoLabel> labels = new ArrayList<>();
    private OnLabelCheckedListener changedListener;

    public VideoChooseGroup(Context context) {
        this(context, null);
    }

    /**
     * Relies on child i and labels.get(i) describing the same row; returns null when no box is
     * checked, which can happen because tapping the checked row toggles it off.
     */
    public VideoLabel getCheckLabel() {
        for (int i = 0; i < getChildCount(); i++) {
            VideoItemView childAt = (VideoItemView) getChildAt(i);
            if (childAt.checkBox.isChecked()) {
                return labels.get(i);
            }
        }
        return null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = (int) buttonView.getTag();
        // Unchecking does nothing here, so the setChecked(false) calls below re-enter this method
        // and end without further work; the loop visits only rows already added as children.
        if (isChecked) {
            for (int i = 0; i < getChildCount(); i++) {
                VideoItemView childAt = (VideoItemView) getChildAt(i);
                if (i == position) {
                    if (changedListener != null) {
                        changedListener.onLabelChecked(i, labels.get(i));
                    }
                } else {
                    childAt.checkBox.setChecked(false);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (int i = 0; i < getChildCount(); i++) {
            VideoItemView childAt = (VideoItemView) getChildAt(i);
            if (childAt != null) {
                childAt.loadingView.clearAnimation();
            }
        }

    }

    public void setChangedListener(OnLabelCheckedListener changedListener) {
        this.changedListener = changedListener;
    }

    public interface OnLabelCheckedListener {
        void onLabelChecked(int position, VideoLabel label);
    }

    public VideoChooseGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLabels(List<VideoLabel> labels) {
        removeAllViews();
        this.labels.clear();
        this.urls.clear();
        if (labels != null) {
            this.labels.addAll(labels);
            int i = 0;
            for (VideoLabel label : labels) {
                VideoItemView videoItemView = new VideoItemView(getContext());
                videoItemView.checkBox.setOnCheckedChangeListener(this);
                // Tapping anywhere on the row flips its checkbox, which then goes through
                // onCheckedChanged.
                videoItemView.setOnClickListener(v -> videoItemView.checkBox.toggle());
                videoItemView.checkBox.setTag(i);
                Animation loadingAni = AnimationUtils.loadAnimation(getContext(), R.anim.common_loading_rotate);
                videoItemView.loadingView.startAnimation(loadingAni);
                videoItemView.titleView.setText(label.title);
                // The first row starts checked, but this runs before addView, so getChildCount()
                // is still 0 in onCheckedChanged and the listener is not told about this default
                // choice; for later rows setChecked(false) changes nothing and fires nothing.
                videoItemView.checkBox.setChecked(i == 0);
                urls.put(i, label.url);
                addView(videoItemView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                i++;
            }
        }
    }

    public void updateItemStatus(String url, long length, boolean isExistsTask) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // indexOfValue gives -1 for an unknown url; getChildAt(-1) then returns null and the
        // method exits at the null check below.
        int index = urls.indexOfValue(url);
        if (index >= getChildCount()) {
            return;
        }
        View view = getChildAt(index);
        if (view == null) {
            return;
        }
        VideoItemView itemView = ((VideoItemView) view);
        itemView.loadingView.clearAnimation();
        itemView.loadingView.setVisibility(GONE);
        // The size is stored whatever its value, including zero or negative.
        labels.get(index).size = length;
        if (isExistsTask) {
            labels.get(index).downloaded = true;
            itemView.sizeView.setText(getContext().getString(R.string.label_task_exits));
            itemView.sizeView.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            // Example: length 1048576 marks the label downloaded and shows the formatted size in
            // grey, while length 0 or -1 marks it not downloaded and shows the link error in red.
            labels.get(index).downloaded = length > 0;
            if (length > 0) {
                itemView.sizeView.setTextColor(getResources().getColor(R.color.color_999999));
                itemView.sizeView.setText(FileNameHelper.formatFileSize(length));
            } else {
                itemView.sizeView.setTextColor(Color.RED);
                itemView.sizeView.setText(getContext().getString(R.string.label_link_error));
            }
        }
        // Every branch that reaches this point shows the size line, after the spinner has been
        // hidden.
        itemView.sizeView.setVisibility(View.VISIBLE);
    }


    public static class VideoItemView extends LinearLayout {
        CheckBox checkBox;
        TextView titleView;
        TextView sizeView;
        ImageView loadingView;

        public VideoItemView(Context context) {
            this(context, null);
        }

        public VideoItemView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            View view = LayoutInflater.from(context).inflate(R.layout.video_list_item_layout, this, true);
            checkBox = view.findViewById(R.id.item_check);
            titleView = view.findViewById(R.id.label_title);
            sizeView = view.findViewById(R.id.video_size);
            loadingView = view.findViewById(R.id.iv_loading);
        }

    }


    public static class VideoLabel {
        public String title;
        public long size;
        public Map<String, String> headers;
        public String note;
        public String url;
        public boolean downloaded = false;

        /**
         * Returns an empty string when there are no headers; otherwise returns the map serialised
         * as JSON by GsonUtils.
         */
        public String getHeaderText() {
            if (headers == null) {
                return "";
            }
            return GsonUtils.toJson(headers);
        }
    }
}
