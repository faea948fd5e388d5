/*
 * Base activity that the app's screens extend. On creation it registers itself in
 * ActivityUtil.activitys, writes screen and status bar sizes into the static DeviceInfo fields,
 * picks a status bar style by comparing its simple class name against fixed lists, and plays a
 * slide transition. The presenter in mPresenter is attached through handleActivityAnimation and
 * onResume, and detached in onDestroy. The static isActive flag is shared by all instances: onStop
 * clears it when the app process is no longer foreground, and the next onResume sets it and may
 * record a visit.
 */
package com.minonix.iportal;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.minonix.iportal.presenters.NetBasePresenter;
import com.minonix.iportal.skin.StatusBarUtil;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.ActivityUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.DeviceInfo;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.List;

/**
 * Activity基类：状态栏样式、切换动画、Presenter的绑定与解绑以及权限处理
 */
public class SudyActivity<V, T extends NetBasePresenter<V>> extends InitToolbarActivity {
    public String TAG = toString();
    /**
     * Points at this instance. handleActivityAnimation reads it, so it must be assigned before
     * that method runs, as onCreate does.
     */
    public SudyActivity activity;

    /**
     * Null unless a subclass assigns it. Every use checks for null: it is attached in
     * handleActivityAnimation and onResume and detached in onDestroy, so attachView may run
     * several times on one presenter.
     */
    public T mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. The check looks for the class name inside the toString()
        // text, so that login screen skips the translucent call.
        if (!toString().contains("RelativelyLoginActivity")){
            StatusBarUtil.setTranslucent(this);
        }
        super.onCreate(savedInstanceState);
        activity = this;
        // Added to the shared list here and removed in onDestroy; the add and remove must stay
        // paired or finished screens remain referenced.
        ActivityUtil.activitys.add(this);
        handleActivityAnimation();

        // These static DeviceInfo fields are overwritten each time any screen is created, so the
        // most recently created activity's measurements win.
        DeviceInfo.screenWidth = SeuMobileUtil.getScreenWidth(this);
        DeviceInfo.screenHeight = SeuMobileUtil.getScreenHeight(this);
        // Subtracts a fixed 25 dp from the screen height rather than the measured status bar
        // height stored on the next line.
        DeviceInfo.displayHeight =DeviceInfo.screenHeight - UICommonUtil.dp2px(activity, 25);
        DeviceInfo.statusHeight = getStatusBarHeight();

        // Only when SeuMobileUtil.isDefault is set is the bar styled by class name. The profile
        // and login group gets a transparent bar in light mode, the scanner screen gets a black
        // bar in dark mode, the long listed group is left unchanged, and every other name gets a
        // white bar in light mode. Otherwise, on API 23 and above, all system UI flags are
        // cleared.
        if (SeuMobileUtil.isDefault){
            if (activity.getClassName().equals("OauthLoginActivity") ||
                    activity.getClassName().equals("EditUserDetailActivity")|| activity.getClassName().equals("UserDetailActivity")
                    ||activity.getClassName().equals("RelativelyLoginActivity")|| activity.getClassName().equals("ContactUserDetailActivity")){
                StatusBarUtil.setColor(activity,Color.TRANSPARENT,0);
                StatusBarUtil.setLightMode(activity);
            }else if(activity.getClassName().equals("MipcaActivityCapture")){
                StatusBarUtil.setColor(activity, Color.BLACK);
                StatusBarUtil.setDarkMode(activity);
            }else if (activity.getClassName().equals("MainActivity")|| activity.getClassName().equals("RelativelyLoginActivity")
                    ||activity.getClassName().equals("IndexSearchActivity")||activity.getClassName().equals("SingleSearchActivity")
                    ||activity.getClassName().equals("MsgFriendsAddActivity")||activity.getClassName().equals("ContactActivity")




                    ||activity.getClassName().equals("MsgConversationSearchActivity")||activity.getClassName().equals("MsgContactsSearchActivity")
                    ||activity.getClassName().equals("MsgClusterMemberSearchActivity")||activity.getClassName().equals("SearchContactActivity")




                    ||activity.getClassName().equals("MoreOperationAboutFriendActivity")||activity.getClassName().equals("DialogPersonActivity")||activity.getClassName().equals("GroupMsgSelectRolesActivity")
                    ||activity.getClassName().equals("GroupMsgActivity")||activity.getClassName().equals("GroupMsgOrgContactActivity")||activity.getClassName().equals("GroupMsgEditContentActivity")
                    ||activity.getClassName().equals("GroupMsgSelectReceiverActivity")||activity.getClassName().equals("LoginActivity")||activity.getClassName().equals("MsgLinkUrlsActivity")



                    ||activity.getClassName().equals("MsgClusterActivity")||activity.getClassName().equals("DialogClusterActivity")||activity.getClassName().equals("MsgClusterSettingActivity")
                    ||activity.getClassName().equals("MsgClusterMembersActivity")||activity.getClassName().equals("MsgClusterManagerSetActivity")||activity.getClassName().equals("GroupMsgSelectRolesActivity")
                    ||activity.getClassName().equals("DialogFileDetailActivity")||activity.getClassName().equals("DialogRefSelectConvActivity")||activity.getClassName().equals("DialogClusterNoticeReadDetailActivity")
                    ||activity.getClassName().equals("DialogClusterNoticeAddActivity")||activity.getClassName().equals("DialogClusterNoticeDetailActivity")||activity.getClassName().equals("DialogClusterAlbumListActivity")
                    ||activity.getClassName().equals("DialogClusterAlbumUploadActivity")||activity.getClassName().equals("DialogClusterAlbumPictureActivity")
                    ||activity.getClassName().equals("DialogClusterAlbumPictureActivity")||activity.getClassName().equals("DialogPersonDetailActivity")||activity.getClassName().equals("MsgGroupManageActivity")
                    ||activity.getClassName().equals("MsgFriendsAddConfirmActivity")||activity.getClassName().equals("DialogMapDetailActivity")



                    ||activity.getClassName().equals("GroupMsgDetailActivity")||activity.getClassName().equals("DialogRequestActivity")||activity.getClassName().equals("DialogPersonDetailActivity")
                    ||activity.getClassName().equals("DealFriendRequestActivity")||activity.getClassName().equals("AcceptFriendRequestActivity")||activity.getClassName().equals("FriendRequestStateActivity")



                    ||activity.getClassName().equals("DialogFileNetDetailActivity")||activity.getClassName().equals("DialogFileNativeDetailActivity")
                    ||activity.getClassName().equals("DialogLinkActivity")||activity.getClassName().equals("DialogMapActivity")




                    ||activity.getClassName().equals("MsgFriendsSearchActivity")||activity.getClassName().equals("MsgCluster2MemberSearchActivity")
                    ||activity.getClassName().equals("ProcessedActivity")||activity.getClassName().equals("FlowPathActivity")||activity.getClassName().equals("MsgFileSelectActivity")





                    ||activity.getClassName().equals("MineActivity")||activity.getClassName().equals("GroupMsgOrgUserSearchActivity")||activity.getClassName().equals("SelectFriendFromGroupActivity")
                    ||activity.getClassName().equals("ArticleFileDownLoadActivity")||activity.getClassName().equals("SudaMessageActivity")||activity.getClassName().equals("SudaAllMsgActivity")
                    ||activity.getClassName().equals("MyQRCodeActivity")


                    ||activity.getClassName().equals("MsgMainActivity")||activity.getClassName().equals("NewIndexSearchActivity")||activity.getClassName().equals("SingleNewSearchActivity")
                    ||activity.getClassName().equals("IntegralActivity")||activity.getClassName().equals("IntegralDetailActivity")||activity.getClassName().equals("IntegralObtainActivity")
                    ||activity.getClassName().equals("MyCodeActivity")){
                // 这些页面保留各自的状态栏样式
            }else {
                StatusBarUtil.setColor(activity,  Color.WHITE,0);
                StatusBarUtil.setLightMode(activity);
            }

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Setting 0 clears every visibility flag, including SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * Called from onCreate, finish and onBackPressed. It sets the slide transition unless the
     * simple name is in the exclusion list, then attaches the presenter if one is present.
     */
    private void handleActivityAnimation(){
        Log.e("anim_debug","activty name" + activity.getClassName());
        if (!activity.getClassName().equals("WelcomeActivity") && !activity.getClassName().equals("MainActivity")
                && !activity.getClassName().equals("SelectPicPopupWindow") && !activity.getClassName().equals("SelectArticlePicWindow")
                && !activity.getClassName().equals("CallMsgPopupWindow") && !activity.getClassName().equals("RelativelyLoginActivity")
                && !activity.getClassName().equals("FingerprintIdentificationActivity") && !activity.getClassName().equals("AdvertActivity")
                && !activity.getClassName().equals("SelectTypeSharePopupWindow") && !activity.getClassName().equals("FileChooseActivity")) {

            // The scanner slides in from the bottom unless Urls.TargetType equals
            // ConfigConstant.ClientType_seu. In that case it falls through to the side slide used
            // by every other screen.
            if(activity.getClassName().equals("MipcaActivityCapture") && Urls.TargetType!=ConfigConstant.ClientType_seu) {
                overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
            }else if(activity.getClassName().equals("MsgMainActivity")){
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }else {
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }

        }
        if (mPresenter != null) {
            mPresenter.attachView(this, this);
        }
    }

    /**
     * Sets only the light status bar flag on API 23 and above, replacing any other system UI flags
     * at the same time.
     */
    private void changeStatusBarTextColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Shared click handler that goes through the overridden finish, so the exit transition still
     * applies.
     */
    protected View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 判断权限
     */
    public boolean checkPermissions(String[] permissions) {
        // Null or empty input counts as all granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        boolean read = true;
        for (String permission : permissions) {
            // Uses &= rather than &&, so every permission is still queried. Example: one granted
            // and one denied gives true & false = false.
            read &= ContextCompat.checkSelfPermission(this, permission) ==  PackageManager.PERMISSION_GRANTED;
        }
        return read;
    }

    /**
     * 接收权限处理结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the results to super first, then folds grantResults into one flag: all granted
        // gives true, any denied gives false, and an empty array leaves it true.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermission = true;
        for (int grantResult : grantResults) {
            isPermission &= grantResult ==  PackageManager.PERMISSION_GRANTED;
        }
        onRequestPermissionResult(requestCode, isPermission);
    }

    /**
     * 权限请求结果回调，isSuccess表示是否全部授予
     */
    protected void onRequestPermissionResult(int requestCode, boolean isSuccess) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mPresenter!=null){
            mPresenter.attachView(this,this);
        }
        // isActive is static, so this block runs once per return from background. It also runs on
        // the first resume after process start, because the flag starts false.
        if(!isActive){
            isActive = true;
            Log.i("ACTIVITY", "程序从后台唤醒");
            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(activity);
            long savetime = preferenceUtil.queryPersistSysLong(SettingManager.getAppVisit);
            long nowtime = System.currentTimeMillis();
            // savetime is the millisecond time onStop stored when the app left the foreground. A
            // visit is recorded through saveUserMobileVisit unless DateUtil.isInSeconds reports
            // that time and now within 30.
            if(!DateUtil.isInSeconds(savetime,nowtime,30)){
                SeuMobileUtil.saveUserMobileVisit(activity);
            }
        }
    }


    @Override
    protected void onStop() {
        // Checked before super.onStop. When another activity of this app takes over, the process
        // is still foreground and nothing is saved, so only a move of the whole app to background
        // clears isActive and stores the time.
        if(!isAppOnForeground()){
            isActive = false;
            Log.i("ACTIVITY", "程序进入后台");
            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(activity);
            preferenceUtil.savePersistSys(SettingManager.getAppVisit, System.currentTimeMillis());
        }
        super.onStop();
    }


    /**
     * Static and shared by every screen, so it describes the whole app rather than one activity.
     */
    public static boolean isActive = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance from both shared lists before detaching the presenter.
        ActivityUtil.activitys.remove(this);
        ActivityUtil.pswactivitys.remove(this);
        if(mPresenter!=null){
            mPresenter.detachView();
        }
    }

    public void toast(String msg) {
        ToastUtil.show(msg);
    }

    public String getClassName() {
        // getSimpleName drops the package, so every name check in this class matches subclass
        // simple names. Renaming a subclass silently changes its status bar style and transition.
        return getClass().getSimpleName();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension named status_bar_height; getIdentifier returns 0 when no
        // such resource exists.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen","android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        // A zero result falls back to 25 dp converted by UICommonUtil.dp2px, so callers never
        // receive 0.
        return result == 0?UICommonUtil.dp2px(this,25):result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the transition is set once the back handling has
        // started finishing the activity.
        handleActivityAnimation();
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as background.
        if (appProcesses == null)
            return false;

        // Matches only a process whose name equals the package name and whose importance is
        // IMPORTANCE_FOREGROUND. Any other importance, such as visible, counts as background.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that overridePendingTransition sets this activity's exit
        // animation; excluded names keep the default transition.
        handleActivityAnimation();
    }
}
