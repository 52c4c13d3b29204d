package com.system.shield.fragments;

import android.widget.TextView;

import butterknife.Unbinder;

import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.system.shield.R;

@SuppressWarnings("unused")
public class DeviceInfoFragmentUnbinder<T extends DeviceInfoFragment> implements Unbinder {

    protected T target;

    public DeviceInfoFragmentUnbinder(T target, butterknife.internal.Finder finder, Object source) {
        this.target = target;
        target.pb_cpu = finder.findRequiredViewAsType(source, R.id.pb_cpu, "field 'pb_cpu'", MagicProgressBar.class);
        target.pb_ram = finder.findRequiredViewAsType(source, R.id.pb_ram, "field 'pb_ram'", MagicProgressBar.class);
        target.pb_storage = finder.findRequiredViewAsType(source, R.id.pb_storage, "field 'pb_storage'", MagicProgressBar.class);
        target.tvIMEI = finder.findRequiredViewAsType(source, R.id.tv_imei, "field 'tvIMEI'", TextView.class);
        target.tv_basic_information = finder.findRequiredViewAsType(source, R.id.tv_basic_information, "field 'tv_basic_information'", TextView.class);
        target.tv_title_cpu = finder.findRequiredViewAsType(source, R.id.tv_title_cpu, "field 'tv_title_cpu'", TextView.class);
        target.tv_title_imei = finder.findRequiredViewAsType(source, R.id.tv_title_imei, "field 'tv_title_imei'", TextView.class);
        target.tv_title_ram = finder.findRequiredViewAsType(source, R.id.tv_title_ram, "field 'tv_title_ram'", TextView.class);
        target.tv_title_root_state = finder.findRequiredViewAsType(source, R.id.tv_title_root_state, "field 'tv_title_root_state'", TextView.class);
        target.tv_title_storage = finder.findRequiredViewAsType(source, R.id.tv_title_storage, "field 'tv_title_storage'", TextView.class);
        target.tv_title_system_os_version = finder.findRequiredViewAsType(source, R.id.tv_title_system_os_version, "field 'tv_title_system_os_version'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.pb_cpu = null;
        target.pb_ram = null;
        target.pb_storage = null;
        target.tvIMEI = null;
        target.tv_basic_information = null;
        target.tv_title_cpu = null;
        target.tv_title_imei = null;
        target.tv_title_ram = null;
        target.tv_title_root_state = null;
        target.tv_title_storage = null;
        target.tv_title_system_os_version = null;

        this.target = null;
    }
}
