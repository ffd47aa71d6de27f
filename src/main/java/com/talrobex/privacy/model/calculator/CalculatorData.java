package com.talrobex.privacy.model.calculator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One calculation: the typed expression and its result; kept across recreation in the history.
 */
public class CalculatorData implements Parcelable {
    public StringBuilder expression = new StringBuilder();
    public StringBuilder result = new StringBuilder("0");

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
