/*
 * Captures a posted notification as a comparable, parcelable record of package, tag, id, title,
 * description, post time and content intent. Both constructors fill the identity fields and then
 * call parseContent. parseContent first scans the notification's RemoteViews through extractTexts,
 * then prefers the extras title and text, falling back to the scanned texts and the ticker.
 * extractTexts also sets hasProgress, which makes parseContent stop early and isBlank report true.
 * equals and hashCode compare package, tag and id; isSameContent also compares text and time;
 * compareTo puts the newest first.
 */
package com.talrobex.privacy.work.model;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.talrobex.framework.utils.ReflectUtils;
import com.talrobex.privacy.notification.builder.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationWrapper implements Parcelable, Comparable<NotificationWrapper> {
    /**
     * 通知的包名
     */
    public String packageName;
    /**
     * 通知的tag
     */
    public String tag;
    /**
     * 通知的ID
     */
    public int notificationId;
    /**
     * 通知的Key
     */
    public String uniqueKey;

    /**
     * 正常的通知
     */
    public int kind = KIND_DEFAULT;
    /**
     * 通知展示的时间戳
     */
    public long postTime;
    /**
     * 通知展示的描述
     */
    public String description;
    /**
     * 点击通知内容的Intent
     */
    public PendingIntent contentIntent;
    /**
     * 通知展示的标题
     */
    public String title;
    /**
     * 是否包含进度条（加载中的那个）
     */
    private boolean hasProgress = false;

    /**
     * 默认通知
     */
    public static final int KIND_DEFAULT = 1;

    /**
     * 通知包名与发送方包名不一致
     */
    public static final int KIND_FOREIGN = 2;
    /**
     * 匹配18:59格式
     */
    private static final String TIME_PATTERN = "([01][0-9]|[2][0-3]):[0-5][0-9]$";


    /**
     * Used when only the raw Notification is available: kind stays KIND_DEFAULT and uniqueKey
     * stays null, unlike with the StatusBarNotification constructor.
     */
    public NotificationWrapper(String packageName, Notification notification, String tag, int notificationId) {
        this.packageName = packageName;
        this.tag = tag;
        this.notificationId = notificationId;
        parseContent(notification);
    }

    @TargetApi(value = Build.VERSION_CODES.KITKAT)
    private void parseContent(Notification n) {
        // Runs first because it sets hasProgress; the texts it returns serve only as fallbacks for
        // the extras read below.
        List<String> texts = extractTexts(n.contentView);
        // Returning here leaves title, description, postTime and contentIntent unset, so isBlank
        // is true for such a wrapper.
        if (hasProgress) {
            //带进度的通知不处理
            return;
        }

        // "android.title" and "android.text" are the extras keys Notification uses for its title
        // and body text; extras exists from KitKat, which matches the TargetApi.
        if (n.extras != null && n.extras.containsKey("android.title")) {
            CharSequence cs = n.extras.getCharSequence("android.title");
            if (cs != null) {
                title = cs.toString();
            }
        }

        if (n.extras != null && n.extras.containsKey("android.text")) {
            CharSequence cs = n.extras.getCharSequence("android.text");
            if (cs != null) {
                description = cs.toString();
            }
        }

        // Fallback order: the first scanned text becomes the title, the second the description,
        // and only then the ticker, which is used only when it is a plain String rather than, for
        // example, spanned text.
        if (TextUtils.isEmpty(title) && texts.size() > 0) {
            title = texts.get(0);
        }

        if (TextUtils.isEmpty(description)) {
            if (texts.size() > 1) {
                description = texts.get(1);
            } else if (n.tickerText != null && n.tickerText instanceof String) {
                description = (String) n.tickerText;
            }
        }

        // A when of 0 means no time was set, so the current time is used instead and sorting by
        // postTime still places the notification.
        this.postTime = n.when;
        if (postTime == 0) {
            this.postTime = System.currentTimeMillis();
        }

        this.contentIntent = n.contentIntent;
    }

    /**
     * 是否是空通知或带进度的通知
     */
    public boolean isBlank() {
        // hasProgress is not parcelled, so a copy read from a Parcel decides on the two texts
        // alone.
        return (TextUtils.isEmpty(description) && TextUtils.isEmpty(title)) || hasProgress;
    }

    /**
     * 是否是没有tag的whatsapp通知
     */
    public boolean isWhatsAppUntagged() {
        // Returns false below Lollipop; otherwise true only for one fixed package whose tag is
        // empty or null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return "com.whatsapp".equals(packageName) && TextUtils.isEmpty(tag);
    }

    public boolean isForeign() {
        return kind == KIND_FOREIGN;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a subclass instance never equals a NotificationWrapper.
        // packageName must be non-null here, because it is dereferenced.
        if (o == null || NotificationWrapper.class != o.getClass()) return false;

        NotificationWrapper that = (NotificationWrapper) o;
        if (notificationId != that.notificationId) return false;
        if (!packageName.equals(that.packageName)) return false;
        return tag != null ? tag.equals(that.tag) : that.tag == null;

    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals compares. Example: package hash h, a null
        // tag and id 7 give 31*(31*h+0)+7.
        int result = packageName.hashCode();
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + notificationId;
        return result;
    }

    @Override
    public String toString() {
        return "NotificationWrapper{" +
                "pkg='" + packageName + '\'' +
                ", tag='" + tag + '\'' +
                ", id=" + notificationId +
                ", des='" + description + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public NotificationWrapper(StatusBarNotification sbn) {
        // NotificationHelper decides which package the notification is attributed to; when that
        // differs from the posting package, the wrapper is marked KIND_FOREIGN.
        this.packageName = NotificationHelper.getNotificationPackage(sbn);
        this.notificationId = sbn.getId();
        this.tag = sbn.getTag();
        if (!packageName.equals(sbn.getPackageName())) {
            kind = KIND_FOREIGN;
        }
        // Joins package and kind. Example: package "a.b" with KIND_FOREIGN gives "a.b2", so
        // foreign and default notifications of one package get different keys.
        this.uniqueKey = packageName + kind;
        parseContent(sbn.getNotification());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order packageName, tag, uniqueKey, notificationId, kind, description, title,
        // postTime, contentIntent must match the Parcel constructor below.
        dest.writeString(this.packageName);
        dest.writeString(this.tag);
        dest.writeString(this.uniqueKey);
        dest.writeInt(this.notificationId);
        dest.writeInt(this.kind);
        dest.writeString(this.description);
        dest.writeString(this.title);
        dest.writeLong(this.postTime);
        dest.writeParcelable(this.contentIntent, flags);
    }

    protected NotificationWrapper(Parcel in) {
        this.packageName = in.readString();
        this.tag = in.readString();
        this.uniqueKey = in.readString();
        this.notificationId = in.readInt();
        this.kind = in.readInt();
        this.description = in.readString();
        this.title = in.readString();
        this.postTime = in.readLong();
        // Passing the PendingIntent class loader lets the parcelable be instantiated on read.
        this.contentIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    public boolean isSameContent(NotificationWrapper nw) {
        // A null argument fails equals and returns false before any field is read.
        if (!this.equals(nw)) {
            return false;
        }
        if (!TextUtils.equals(this.title, nw.title)) {
            return false;
        }
        if (!TextUtils.equals(this.description, nw.description)) {
            return false;
        }

        return this.postTime == nw.postTime;
    }

    public static final Parcelable.Creator<NotificationWrapper> CREATOR = new Parcelable.Creator<NotificationWrapper>() {
        @Override
        public NotificationWrapper createFromParcel(Parcel source) {
            return new NotificationWrapper(source);
        }

        @Override
        public NotificationWrapper[] newArray(int size) {
            return new NotificationWrapper[size];
        }
    };

    /**
     * 按照时间排序 新的往前排
     */
    @Override
    public int compareTo(NotificationWrapper nw) {
        // A null argument sorts after this one.
        if (nw == null) {
            return -1;
        }
        // Sorts descending by postTime. Example: a wrapper posted at 200 compared with one at 100
        // returns -1, so the newer comes first; equal times compare as 0.
        if (this.postTime == nw.postTime) {
            return 0;
        }
        if (this.postTime < nw.postTime) {
            return 1;
        }
        return -1;
    }

    /**
     * Reads the private action list of RemoteViews by reflection and collects, in action order,
     * the values of at most two text-setting actions.
     */
    private List<String> extractTexts(RemoteViews views) {
        List<String> texts = new ArrayList<>();
        // A notification without a content view yields an empty list.
        if (views == null) {
            return texts;
        }
        // Any RuntimeException from reflection or casting is caught below, which ends the scan
        // with the texts gathered so far.
        try {
            List actions = (List) ReflectUtils.getFieldValue(views, "mActions");
            // If the "mActions" field holds null, no texts are found.
            if (actions == null) {
                return texts;
            }

            for (Object action : actions) {
                Object methodNameObj = ReflectUtils.getFieldValue(action, "methodName");
                String methodName;
                if (methodNameObj == null) {
                    methodName = "";
                } else if (methodNameObj instanceof String) {
                    methodName = (String) methodNameObj;
                } else {
                    methodName = methodNameObj.toString();
                }

                //如果是进度,直接丢弃已取到的文字
                if ("setProgress".equals(methodName)) {
                    // A progress action discards earlier texts and ends the scan, which tells
                    // parseContent to skip this notification's content.
                    hasProgress = true;
                    texts.clear();
                    return texts;
                }

                if ("setText".equals(methodName)) {
                    Integer viewId = null;
                    try {
                        viewId = (Integer) ReflectUtils.getFieldValue(action, "viewId");
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    // Actions whose viewId is missing or not an Integer are skipped.
                    if (viewId == null) {
                        continue;
                    }
                    // 这里只取前两个文字 一般前两行显示的是title和content
                    if (texts.size() >= 2) {
                        // This check comes after the viewId test, so once two texts are held the
                        // scan ends at the next setText action with a view id. Actions after it,
                        // including any setProgress, are not examined.
                        break;
                    }
                    String text = "";
                    Object textObj = ReflectUtils.getFieldValue(action, "value");
                    if (textObj != null) {
                        if (textObj instanceof String) {
                            text = (String) textObj;
                        } else {
                            text = textObj.toString();
                        }
                    }
                    // Empty or null values do not take up one of the two slots.
                    if (TextUtils.isEmpty(text)) {
                        continue;
                    }
                    // 当text是 18:59 这种格式时，过滤掉
                    if (!text.matches(TIME_PATTERN)) {
                        // TIME_PATTERN must match the whole string and accepts 00:00 to 23:59. So
                        // "18:59" or "07:05" is dropped, while "24:00" or "at 18:59" is kept.
                        texts.add(text);
                    }
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return texts;
    }

}
