package com.talrobex.privacy.model.calculator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 计算器的一条记录：输入表达式与计算结果
 */
public class CalculatorData implements Parcelable {

    public StringBuilder expression = new StringBuilder();
    public StringBuilder result = new StringBuilder();

    public CalculatorData() {
    }

    protected CalculatorData(Parcel in) {
        expression = new StringBuilder(in.readString());
        result = new StringBuilder(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(expression.toString());
        dest.writeString(result.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CalculatorData> CREATOR = new Creator<CalculatorData>() {
        @Override
        public CalculatorData createFromParcel(Parcel in) {
            return new CalculatorData(in);
        }

        @Override
        public CalculatorData[] newArray(int size) {
            return new CalculatorData[size];
        }
    };
}
