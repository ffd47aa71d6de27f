/*
 * Popup menu with pause, resume and delete entries that reports the tapped entry to an
 * OnActionListener as an int code, then closes.
 */
package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrobex.privacy.R;

public class DownloadMainPopWindow extends PopupWindow implements View.OnClickListener{
    private Context context;
    private TextView pauseButton;
    private TextView resumeButton;
    private TextView deleteButton;
    private OnActionListener listener;

    public DownloadMainPopWindow(Context context) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.download_main_pop_window_layout,null);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        // Outside touches plus focusability let a tap outside or Back close the popup.
        setOutsideTouchable(true);
        setContentView(contentView);
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_download_pop));
        resumeButton = contentView.findViewById(R.id.resume);
        pauseButton = contentView.findViewById(R.id.pause);
        deleteButton = contentView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap does nothing and the popup stays open.
        if(listener != null){
            // PAUSE is the fallback for any view other than the three entries; tapping delete, for
            // example, sends ACTION_DELETE = 1.
            int event = OnActionListener.ACTION_PAUSE;
            if(v == deleteButton){
                event = OnActionListener.ACTION_DELETE;
            }else if(v == pauseButton){
                event = OnActionListener.ACTION_PAUSE;
            } else if(v == resumeButton){
                event = OnActionListener.ACTION_RESUME;
            }
            listener.onAction(event);
            this.dismiss();
        }
    }

    /**
     * Callback that receives one of the three action codes from onClick.
     */
    public interface OnActionListener{
        int ACTION_DELETE = 1;
        int ACTION_RESUME = 2;
        int ACTION_PAUSE = 3;

        void onAction(int event);
    }
}
