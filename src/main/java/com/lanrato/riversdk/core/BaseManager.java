/*
 * Abstract base for SDK managers. Subclasses supply init, show, hide and destroy, and the base
 * keeps one RoleData that callers set and read back.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

public abstract class BaseManager {
    public static final String MANAGER_TAG = "IManager";

    /**
     * Null until setRoleData is called; the setter stores the reference as given.
     */
    protected RoleData roleData;

    public abstract void destroy();

    public abstract void show(Activity activity);

    public abstract void init(Context context);

    public abstract void hide(Activity activity);

    /**
     * 保存角色数据
     */
    public void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }

    /**
     * 获取角色数据
     */
    public RoleData getRoleData() {
        return roleData;
    }
}
