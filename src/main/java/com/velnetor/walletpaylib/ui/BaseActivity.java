/*
 * Base for the wallet screens. onCreate is final and runs a fixed setup that subclasses fill in
 * through getLayoutId, initView, initListener and initData, called in that order after the layout
 * is set. Each activity is registered with CusActivityManager on create and removed on destroy.
 * Its pending OkHttpWork requests are cancelled on destroy and when the loading dialog is
 * cancelled. The static userToken is shared by all screens and is overwritten only when an
 * incoming intent carries a non-empty userToken extra.
 */
package com.velnetor.walletpaylib.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.LoadingDialogFragment;
import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.tools.interfaces.UIInterface;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.SystemBarTintManager;
import com.velnetor.walletpaylib.R;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements LoadingDialogFragment.LoadingDialogListener, UIInterface {
    /**
     * Set to this in onCreate before the init hooks run, so subclasses can use it both as a
     * Context and as the key passed to OkHttpWork.cancel.
     */
    public Activity context;
    public static String userToken;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, which is why this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        CusActivityManager.getInstance().addActivity(this);
        context = this;
        if (StringUtil.isNotEmpty(getIntent().getStringExtra("userToken"))) {
            userToken = getIntent().getStringExtra("userToken");
        }
        // Tinting follows the global JrmfClient flag, except for any class whose simple name is
        // PayTypeActivity.
        if (JrmfClient.getIsTintStatusBar() && !this.getClass().getSimpleName().equals("PayTypeActivity")) {
            tintStatusBar();
        }
        // getExtras is null when a screen is started without extras, and initData receives that
        // null unchanged.
        Bundle bundle = getIntent().getExtras();

        initView();
        initListener();
        initData(bundle);
    }

    /**
     * 沉浸式状态栏
     */
    private void tintStatusBar() {
        // Translucent status and tinting need API 19; on older versions the window is left
        // unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.jrmf_wp_status_bar_color));
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags
            // untouched.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 获取布局Id
     */
    public abstract int getLayoutId();

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 初始化监听器
     */
    public void initListener() {
    }

    /**
     * 初始化数据
     */
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpWork.getInstance().cancel(context);
        CusActivityManager.getInstance().finishActivity(this);
    }

    /**
     * 加载对话框取消事件
     */
    @Override
    public void onCancel() {
        OkHttpWork.getInstance().cancel(context);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void setClickable(View v, boolean clickable) {
        if (clickable) {
            // mutate gives this view its own copy of the drawable state, so the alpha change does
            // not reach other views that share the background. An alpha of 100 out of 255 dims the
            // disabled view.
            v.getBackground().mutate().setAlpha(255);
            v.setEnabled(true);
        } else {
            v.getBackground().mutate().setAlpha(100);
            v.setEnabled(false);
        }
    }
}
