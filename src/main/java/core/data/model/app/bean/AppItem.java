package core.data.model.app.bean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.work.model.BaseAppInfo;

import java.io.Serializable;

/**
 * One app of the app hider: a phone app that can be hidden, a hidden (virtual) app, or the
 * placeholder "add" item at the end of the grid.
 */
public class AppItem extends BaseAppInfo {

    public String label;

    /**
     * apk path of a phone app; the package name of an app known only by its package
     */
    public String path;

    public boolean hidden;

    public boolean installed;

    public boolean recommended;

    public boolean placeholder;

    /**
     * only runs with the 32-bit plugin
     */
    public boolean invalid;

    public boolean needDownload;

    public Object savedState;

    public AppItem() {
    }

    public AppItem(PackageInfo info, boolean hidden) {
        ApplicationInfo ai = info.applicationInfo;
        this.packageName = info.packageName;
        this.path = ai.publicSourceDir != null ? ai.publicSourceDir : ai.sourceDir;
        this.hidden = hidden;
        load(ai);
    }

    public AppItem(String packageName, boolean installed) {
        this.packageName = packageName;
        this.path = packageName;
        this.label = this.appName = packageName;
        this.installed = installed;
        try {
            load(AppContext.getContext().getPackageManager().getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException ignored) {
            // only in the virtual engine: its saved icon is shown
        }
    }

    private void load(ApplicationInfo ai) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        this.label = this.appName = ai.loadLabel(pm).toString();
        this.icon = ai.loadIcon(pm);
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Dual: the app is also installed on the phone; otherwise it is hidden.
     */
    public boolean isDualApp() {
        try {
            AppContext.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public VirtualAppSnapshot toSerializable() {
        VirtualAppSnapshot snapshot = new VirtualAppSnapshot();
        snapshot.pkgName = packageName;
        snapshot.installed = installed;
        return snapshot;
    }

    /**
     * What is saved of a hider app between runs.
     */
    public static class VirtualAppSnapshot implements Serializable {

        private static final long serialVersionUID = 1L;

        public String pkgName;

        public boolean installed;
    }
}
