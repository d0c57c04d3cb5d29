/*
 * Base for settings screens. It fixes the setup order in initUi and maps preference reads and
 * writes onto app.mPreference. Its View overloads use String.valueOf(view.getTag()) as the key, so
 * the tag a subclass sets on a view selects which preference that view reads and writes.
 */
package com.ixlerio.ihome.activity.preferenceActivity;

import android.view.View;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomCornerView;
import com.ixlerio.ihome.activity.BaseActivity;

public abstract class SystemSettingImpl extends BaseActivity implements ISystemSetting {

    @Override
    public void initUi() {
        // Views must be bound before initDefaultValues reads their tags, and listeners are
        // registered last so that loading the defaults happens before any listener is in place.
        bindView();
        initDefaultValues();
        registeListener();
    }

    @Override
    public boolean isHomeIconBack() {
        return true;
    }

    protected abstract void bindView();

    @Override
    public boolean getBoolean(String key, boolean defaultBoolean) {
        return app.mPreference.getBoolean(key, defaultBoolean);
    }

    /**
     * A view with no tag produces the key "null", because String.valueOf(null) is not empty.
     */
    public boolean getBoolean(View view, boolean defaultBoolean) {
        String key = String.valueOf(view.getTag());
        return getBoolean(key, defaultBoolean);
    }

    @Override
    public void putBoolean(String key, boolean newValue) {
        app.mPreference.putBoolean(key, newValue);
    }

    /**
     * If the view is a CustomCornerView, its switch is set to the new value before the value is
     * stored under the view's tag.
     */
    public void putBoolean(View view, boolean newValue) {
        String key = String.valueOf(view.getTag());
        if (!StringUtil.isNullOrEmpty(key)) {
            if (view instanceof CustomCornerView) {
                ((CustomCornerView) view).setSwicthCheckStat(newValue);
            }
            putBoolean(key, newValue);
        }
    }

    @Override
    public String getString(String key, String defalutString) {
        return app.mPreference.getString(key, defalutString);
    }

    public String getString(View view, String defalutString) {
        String key = String.valueOf(view.getTag());
        return getString(key, defalutString);
    }

    @Override
    public void putString(String key, String newValue) {
        app.mPreference.putString(key, newValue);
    }

    protected abstract void registeListener();

    public void putString(View view, String newValue) {
        String key = String.valueOf(view.getTag());
        if (!StringUtil.isNullOrEmpty(key)) {
            putString(key, newValue);
        }
    }
}
