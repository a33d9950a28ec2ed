/*
 * Serves as a base activity that, after each layout-id setContentView, fills fields marked with
 * ViewInject from the window's views and wires named click and item-click methods by reflection.
 * injectViews is static so other hosts can pass themselves and their own root view. It walks the
 * class chain, looks up each annotated id, assigns the view, then binds handlers found by
 * findMethod and called through invoke. The remaining methods report device facts: a screen-size
 * class, the OS release, a device identifier and the screen width. An opt-in StrictMode hook runs
 * in onCreate.
 */
package com.zenronix.core;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.cache.PreferencesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Activity 基类：setContentView 之后按 {@link ViewInject} 注入控件并绑定点击方法，
 * 另提供终端类型、系统版本、设备标识等请求公共参数。
 */
public class FinalActivity extends FragmentActivity {

    private static final String TAG = "FinalActivity";
    private static final String KEY_DEVICE_ID = "final_device_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Policies are installed before super.onCreate so disk or network access during base-class
        // creation is logged too.
        if (debugForStrictMode()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
        super.onCreate(savedInstanceState);
    }

    /** 返回 true 时在 onCreate 中打开 StrictMode 检查（仅打印日志）。 */
    protected boolean debugForStrictMode() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The decor view is used as root so ids anywhere in the window are found; only this
        // layout-id overload is overridden here, so setContentView(View) injects nothing.
        injectViews(this, getWindow().getDecorView());
    }

    /** 标题栏返回按钮的默认处理：关闭当前界面。 */
    public void goBack(View view) {
        finish();
    }

    /** @return 大屏设备为 "Pad"，否则为 "Phone" */
    public String getTabletDevice() {
        // Masks the size bits of screenLayout: LARGE and XLARGE give "Pad", while NORMAL, being
        // below LARGE, gives "Phone".
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Pad" : "Phone";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return ANDROID_ID；取不到时为首次生成并保存下来的随机标识
     */
    public String getDeviceId_2() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        // The empty default makes a missing key take the generate branch below.
        id = PreferencesUtils.getString(this, KEY_DEVICE_ID, "");
        if (id.length() == 0) {
            // A random UUID without dashes is 32 hex characters; storing it makes later calls
            // return the same value until the preferences are cleared.
            id = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtils.putString(this, KEY_DEVICE_ID, id);
        }
        return id;
    }

    /** @return 屏幕宽度（像素） */
    public int getPhoneWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 在 root 中查找 target（及其父类）上 {@link ViewInject} 标注的控件并赋值，
     * 同时把 click / itemClick 绑定到 target 中同名的方法。Fragment 等非 Activity 宿主也可调用。
     */
    public static void injectViews(Object target, View root) {
        Class<?> clazz = target.getClass();
        // Walks from the runtime class upward so inherited annotated fields are injected too,
        // stopping at Object or any android.* class so framework fields are not scanned.
        while (clazz != null && clazz != Object.class && !clazz.getName().startsWith("android.")) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.id());
                // A missing id is logged and skipped instead of aborting injection of the
                // remaining fields.
                if (view == null) {
                    Log.w(TAG, target.getClass().getSimpleName() + "." + field.getName() + ": view not found");
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (Exception e) {
                    Log.e(TAG, "inject " + field.getName() + " failed: " + e);
                    continue;
                }
                // Handlers are bound only after the field was set successfully; an empty click
                // name means no listener.
                if (inject.click().length() > 0) {
                    bindClick(target, view, inject.click());
                }
                // itemClick is ignored for views that are not AdapterViews.
                if (inject.itemClick().length() > 0 && view instanceof AdapterView) {
                    bindItemClick(target, (AdapterView<?>) view, inject.itemClick());
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static void bindClick(final Object target, View view, String methodName) {
        // The method is resolved once at bind time and must take exactly one View parameter; if
        // none is found, the view gets no listener.
        final Method method = findMethod(target.getClass(), methodName, View.class);
        if (method == null) {
            Log.w(TAG, "click method not found: " + methodName);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoke(method, target, v);
            }
        });
    }

    private static void bindItemClick(final Object target, AdapterView<?> view, String methodName) {
        // The handler signature must be exactly (AdapterView, View, int, long), matching
        // onItemClick, so the listener's arguments pass straight through.
        final Method method = findMethod(target.getClass(), methodName,
                AdapterView.class, View.class, int.class, long.class);
        if (method == null) {
            Log.w(TAG, "itemClick method not found: " + methodName);
            return;
        }
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                invoke(method, target, parent, v, position, id);
            }
        });
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>... types) {
        // Searches the most derived class first, so an override wins over a base method;
        // setAccessible lets private handlers be called.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
                // 继续在父类中查找
            }
        }
        return null;
    }

    private static void invoke(Method method, Object target, Object... args) {
        try {
            method.invoke(target, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwraps the handler's own exception so runtime exceptions and errors surface
            // unchanged, while checked ones are wrapped once.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
