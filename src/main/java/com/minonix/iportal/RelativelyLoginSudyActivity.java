/*
 * Generic base Activity paired with a NetBasePresenter. On create it chooses a status bar style
 * and a transition animation by testing whether the instance's toString() contains given class
 * names. It also writes screen metrics into static DeviceInfo fields and attaches mPresenter if
 * one is already set. onResume attaches the presenter again and marks the app as active in the
 * static isActive flag. onStop clears that flag once the app's process is no longer foreground,
 * and onDestroy detaches the presenter. finish and onBackPressed run the same animation step
 * again.
 */
package com.minonix.iportal;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.minonix.iportal.presenters.NetBasePresenter;
import com.minonix.iportal.skin.StatusBarUtil;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.DeviceInfo;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;

import java.util.List;

public class RelativelyLoginSudyActivity<V, T extends NetBasePresenter<V>> extends Activity {

    /**
     * Points at this instance once onCreate has run; it is null before that.
     */
    protected RelativelyLoginSudyActivity activity;

    /**
     * Static, so one flag is shared by every subclass instance in the process; it starts false, so
     * the first resume in a process also logs a wake from the background.
     */
    public static boolean isActive = false;

    /**
     * Set by subclasses; it is attached only when it is non-null at the points where attachView is
     * called.
     */
    public T mPresenter;

    /**
     * Default toString() gives the class name plus '@' and a hash code, so the tag differs for
     * each instance.
     */
    public String TAG = this.toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applied before super.onCreate so the translucent window flags are in place before the
        // window is set up; the four listed screens keep an opaque status bar.
        if (!this.toString().contains("RelativelyLoginActivity") &&
                !this.toString().contains("FileChooseActivity") &&
                !this.toString().contains("SelectArticlePicWindow") &&
                !this.toString().contains("DialogSavePicActivity")) {
            StatusBarUtil.setTranslucent(this);
        }

        super.onCreate(savedInstanceState);
        activity = this;
        handleActivityAnimation();

        // Written on every create, so these statics hold the values from the most recently created
        // activity.
        DeviceInfo.screenWidth = SeuMobileUtil.getScreenWidth(this);
        DeviceInfo.screenHeight = SeuMobileUtil.getScreenHeight(this);
        // displayHeight subtracts a fixed 25dp whatever the real status bar height; if dp2px(25)
        // returns 75, a 1920 px screen gives 1845.
        DeviceInfo.displayHeight = DeviceInfo.screenHeight - UICommonUtil.dp2px(activity,25);

        DeviceInfo.statusHeight = getStatusBarHeight();

        if (SeuMobileUtil.isDefault) {
            // contains() matches substrings of the full class name, so "UserDetailActivity" also
            // matches EditUserDetailActivity and ContactUserDetailActivity.
            if (activity.toString().contains("EditUserDetailActivity") ||
                    activity.toString().contains("UserDetailActivity") ||
                    activity.toString().contains("RelativelyLoginActivity") ||
                    activity.toString().contains("ContactUserDetailActivity") ||
                    activity.toString().contains("FileChooseActivity") ||
                    activity.toString().contains("SelectArticlePicWindow") ||
                    activity.toString().contains("DialogSavePicActivity")) {
                StatusBarUtil.setColor(activity, Color.TRANSPARENT, 0);
                StatusBarUtil.setLightMode(activity);
            } else {

                // Any screen not in this list gets a white status bar with dark icons, while
                // listed screens keep their current bar. Matching is by substring, so
                // "LoginActivity" also covers any class whose name contains it, such as
                // RelativelyLoginActivity. Repeated names in the list change nothing.
                if (!(
                        activity.toString().contains("MainActivity") ||
                                activity.toString().contains("RelativelyLoginActivity") ||
                                activity.toString().contains("IndexSearchActivity") ||
                                activity.toString().contains("SingleSearchActivity") ||
                                activity.toString().contains("MsgFriendsAddActivity") ||
                                activity.toString().contains("ContactActivity") ||
                                activity.toString().contains("MsgConversationSearchActivity") ||
                                activity.toString().contains("MsgContactsSearchActivity") ||
                                activity.toString().contains("SearchContactActivity") ||
                                activity.toString().contains("MoreOperationAboutFriendActivity") ||
                                activity.toString().contains("DialogPersonActivity") ||
                                activity.toString().contains("GroupMsgSelectRolesActivity") ||
                                activity.toString().contains("GroupMsgActivity") ||
                                activity.toString().contains("GroupMsgOrgContactActivity") ||
                                activity.toString().contains("GroupMsgEditContentActivity") ||
                                activity.toString().contains("GroupMsgSelectReceiverActivity") ||
                                activity.toString().contains("LoginActivity") ||
                                activity.toString().contains("MsgLinkUrlsActivity") ||
                                activity.toString().contains("MsgClusterActivity") ||
                                activity.toString().contains("DialogClusterActivity") ||
                                activity.toString().contains("MsgClusterSettingActivity") ||
                                activity.toString().contains("MsgClusterMembersActivity") ||
                                activity.toString().contains("MsgClusterManagerSetActivity") ||
                                activity.toString().contains("GroupMsgSelectRolesActivity") ||
                                activity.toString().contains("DialogFileDetailActivity") ||
                                activity.toString().contains("DialogRefSelectConvActivity") ||
                                activity.toString().contains("DialogClusterNoticeReadDetailActivity") ||
                                activity.toString().contains("DialogClusterNoticeAddActivity") ||
                                activity.toString().contains("DialogClusterNoticeDetailActivity") ||
                                activity.toString().contains("DialogClusterAlbumListActivity") ||
                                activity.toString().contains("DialogClusterAlbumUploadActivity") ||
                                activity.toString().contains("DialogClusterAlbumPictureActivity") ||
                                activity.toString().contains("DialogClusterAlbumPictureActivity") ||
                                activity.toString().contains("DialogPersonDetailActivity") ||
                                activity.toString().contains("MsgGroupManageActivity") ||
                                activity.toString().contains("MsgFriendsAddConfirmActivity") ||
                                activity.toString().contains("DialogMapDetailActivity") ||
                                activity.toString().contains("GroupMsgDetailActivity") ||
                                activity.toString().contains("DialogRequestActivity") ||
                                activity.toString().contains("DialogPersonDetailActivity") ||
                                activity.toString().contains("DealFriendRequestActivity") ||
                                activity.toString().contains("AcceptFriendRequestActivity") ||
                                activity.toString().contains("FriendRequestStateActivity") ||
                                activity.toString().contains("DialogFileNetDetailActivity") ||
                                activity.toString().contains("DialogFileNativeDetailActivity") ||
                                activity.toString().contains("DialogLinkActivity") ||
                                activity.toString().contains("DialogMapActivity") ||
                                activity.toString().contains("MsgFriendsSearchActivity") ||
                                activity.toString().contains("MsgCluster2MemberSearchActivity") ||
                                activity.toString().contains("ProcessedActivity") ||
                                activity.toString().contains("FlowPathActivity") ||
                                activity.toString().contains("MsgFileSelectActivity") ||
                                activity.toString().contains("MineActivity") ||
                                activity.toString().contains("FileChooseActivity") ||
                                activity.toString().contains("SelectArticlePicWindow") ||
                                activity.toString().contains("DialogSavePicActivity"))) {
                    StatusBarUtil.setColor(activity, Color.WHITE, 0);
                    StatusBarUtil.setLightMode(activity);
                }
            }
        } else {
            // SYSTEM_UI_FLAG_VISIBLE clears every system UI flag, including a light status bar
            // flag set earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Called from onCreate, finish and onBackPressed, so each call sets the transition for the
     * activity change happening at that moment. Listed screens keep the system default transition,
     * and the scan screen slides vertically instead of sideways.
     */
    private void handleActivityAnimation() {
        if (!(activity.toString().contains("WelcomeActivity")) &&
                !(activity.toString().contains("MainActivity")) &&
                !(activity.toString().contains("SelectPicPopupWindow")) &&
                !(activity.toString().contains("SelectArticlePicWindow")) &&
                !(activity.toString().contains("CallMsgPopupWindow")) &&
                !(activity.toString().contains("RelativelyLoginActivity")) &&
                !(activity.toString().contains("FingerprintIdentificationActivity")) &&
                !(activity.toString().contains("AdvertActivity")) &&
                !(activity.toString().contains("SelectTypeSharePopupWindow")) &&
                !(activity.toString().contains("FileChooseActivity")) &&
                !(activity.toString().contains("DialogSavePicActivity"))

                ) {

            if ((activity.toString().contains("MipcaActivityCapture"))) {
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
            } else {
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
        // Because this runs from finish and onBackPressed too, the presenter is attached again on
        // every exit path.
        if (mPresenter != null) {
            mPresenter.attachView(this, this);
        }
    }

    /*状态栏黑色*/
    private void changeStatusBarTextColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.attachView(this, this);
        }
        // Logged only on the first resume after onStop cleared the flag, so moving between app
        // screens does not log.
        if (!isActive) {
            isActive = true;
            Log.i("ACTIVITY", "程序从后台唤醒");
        }
    }

    @Override
    protected void onStop() {
        // Checked before super.onStop. If another activity of this app is taking over, the process
        // is still foreground and the flag stays true.
        if (!isAppOnForeground()) {
            //app 进入后台
            isActive = false;//记录当前已经进入后台
            Log.i("ACTIVITY", "程序进入后台");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    protected void toast(String msg) {
        ToastUtil.show(msg);
    }

    public String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Ready-made listener that subclasses can attach to back buttons; it simply finishes the
     * activity.
     */
    protected View.OnClickListener backListener = v -> finish();

    /**
     * Reads the platform "status_bar_height" dimension. It falls back to 25dp when that resource
     * id is not found (0) or its size is 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        if (result == 0) {
            result = UICommonUtil.dp2px(this, 25);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed usually ends in the overridden finish(), which already runs
        // handleActivityAnimation. This call repeats the same transition and presenter attach.
        handleActivityAnimation();
    }

    /**
     * Only a process named exactly like the package counts, so activities running in separate
     * named processes do not make the app foreground. A null process list is treated as
     * background.
     */
    public boolean isAppOnForeground() {
        //Returns a list of application processes that are running on the device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        handleActivityAnimation();
    }
}
