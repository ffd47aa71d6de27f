/*
 * Shows the calculator's history rows, each with an expression and its formatted result. The
 * adapter reads straight from the list it was given and formats each result through
 * CalculatorEngine when a row is bound. A click on a row's container view passes the row's
 * CalculatorData and position to the listener set with setOnItemClickListener.
 */
package com.talrobex.privacy.ui.adapter.calculator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.model.calculator.CalculatorData;
import com.talrobex.privacy.ui.widget.calculator.InputTextView;
import com.talrobex.privacy.work.calc.CalculatorEngine;

import java.util.List;

public class CalculatorInputAdapter extends RecyclerView.Adapter<CalculatorInputAdapter.ViewHolder> {
    /**
     * List of calculator entries to display in the RecyclerView.
     */
    private List<CalculatorData> inputStrings;

    /**
     * 列表点击事件
     */
    OnItemClickListener<CalculatorData> mOnItemClickListener;

    /**
     * Context of the activity in which the adapter is created.
     */
    private Context mContext;


    public CalculatorInputAdapter(List<CalculatorData> inputStrings, Context context) {
        // The list is kept as given, not copied, so the owner's edits show up once it notifies the
        // adapter; it must not be null, since getItemCount calls size() on it.
        this.inputStrings = inputStrings;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return inputStrings.size();
    }


    public void setOnItemClickListener(OnItemClickListener<CalculatorData> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final CalculatorData data = inputStrings.get(position);
        // The click listener is on the container child, not on itemView, and is replaced on each
        // bind so it carries this row's data and position.
        holder.itemView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener)
                    mOnItemClickListener.onItemClick(data, position);
            }
        });
        holder.mInputTv.setText(data.expression);
        // The result is formatted on each bind; no formatted value is cached.
        holder.mOutputTv.setText(CalculatorEngine.getInstance().formatResult(data.result.toString()));
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflates with the constructor's Context rather than the parent's.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_calculator_input, parent, false);

        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        InputTextView mInputTv;
        InputTextView mOutputTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mInputTv = itemView.findViewById(R.id.tv_input);
            mOutputTv = itemView.findViewById(R.id.tv_output);
        }
    }

}
