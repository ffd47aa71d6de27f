package com.talrobex.privacy.lib.core.dispatch;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The monitor service's events (as MonitorAppService and PackageChangedReceiver build
 * them) go through DispatchContentProvider to the listeners registered on MonitorDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    static class Recorder implements MonitorListener {
        final List<String> events = new ArrayList<>();

        public void onStartMonitor() { events.add("start"); }
        public void onResumeMonitor() { events.add("resume"); }
        public void onPauseMonitor() { events.add("pause"); }
        public void onUsageStatsPermissionDenied() { events.add("denied"); }
        public void onDestroyMonitor() { events.add("destroy"); }
        public void onSwitchApp(ComponentName pre, ComponentName top) { events.add("switch " + pre.getPackageName() + ">" + top.getPackageName()); }
        public void onPackageChanged(String action, String pkgName) { events.add(action + " " + pkgName); }
        public void onPushReminderCheck(int pushId) { events.add("reminder " + pushId); }
        public void onScreenChanged(String action) { events.add(action); }
        public void onStartService(String channel, boolean isSticky) { events.add("service " + channel + " " + isSticky); }
    }

    @Test
    public void serviceEventsReachTheListeners() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(DispatchContentProvider.class).create(DispatchContentProvider.getUri(app).getAuthority());
        Recorder recorder = new Recorder();
        MonitorDispatcher.getInstance().addCallback(recorder);
            Bundle sw = new Bundle();
            sw.putParcelable("key_pre_component_name", new ComponentName("com.android.launcher", "Home"));
            sw.putParcelable("key_current_component_name", new ComponentName("com.whatsapp", "Main"));
            sw.putString("key_action", "android.action.service.switch.app");
            DispatchContentProvider.dispatch(app, sw);

            Bundle pkg = new Bundle();
            pkg.putString("key_action", "android.action.service.package.changed");
            pkg.putString("key_package_action", Intent.ACTION_PACKAGE_ADDED);
            pkg.putString("key_package_name", "com.example.newapp");
            DispatchContentProvider.dispatch(app, pkg);

            Bundle screen = new Bundle();
            screen.putString("key_action", "android.action.service.screen.changed");
            screen.putString("key_screen_status", Intent.ACTION_SCREEN_OFF);
            DispatchContentProvider.dispatch(app, screen);

            Bundle unknown = new Bundle();
            unknown.putString("key_action", "android.action.unknown");
            DispatchContentProvider.dispatch(app, unknown);

            assertEquals(3, recorder.events.size());
            assertEquals("switch com.android.launcher>com.whatsapp", recorder.events.get(0));
            assertEquals(Intent.ACTION_PACKAGE_ADDED + " com.example.newapp", recorder.events.get(1));
            assertEquals(Intent.ACTION_SCREEN_OFF, recorder.events.get(2));
    }
}
