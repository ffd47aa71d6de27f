/*
 * Parcelable holder for a list of strings, an integer type and an extra value. writeToParcel and
 * the Parcel constructor must handle items, type and extra in the same order, because Parcel
 * fields are read by position.
 */
package com.talrobex.webview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Action implements Parcelable {
    public static final transient int TYPE_ONE = 1;
    public static final transient int TYPE_TWO = 2;
    public static final transient int TYPE_THREE = 3;
    public static final transient int TYPE_FOUR = 4;

    private ArrayList<String> items = new ArrayList<>();
    private int type;
    private int extra;  //额外内容

    public Action() {

    }

    /**
     * Stores the caller's list itself, not a copy. getItems returns that same list, so a change
     * made through either reference shows up in the other.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public int getExtra() {
        return extra;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.items);
        dest.writeInt(this.type);
        dest.writeInt(this.extra);
    }

    // 用给定数组创建类型为TYPE_ONE的action
    public static Action fromArray(String[] items) {
        Action action = new Action();
        action.setType(TYPE_ONE);
        // Arrays.asList is fixed-size and backed by items. Copying it into an ArrayList makes the
        // list resizable and independent of the array. A null array throws.
        List<String> list = Arrays.asList(items);
        action.setItems(new ArrayList<>(list));
        return action;
    }

    /**
     * Copies the array into a new ArrayList, unlike the ArrayList overload, so later changes to
     * the array do not reach this action.
     */
    public void setItems(String[] items) {
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    protected Action(Parcel in) {
        this.items = in.createStringArrayList();
        this.type = in.readInt();
        this.extra = in.readInt();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns this so the call can be chained after construction or after setType.
     */
    public Action setExtra(int extra) {
        this.extra = extra;
        return this;
    }

    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel source) {
            return new Action(source);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };
}
