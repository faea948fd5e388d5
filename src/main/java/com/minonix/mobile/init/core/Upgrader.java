/*
 * Runs the app's data initialization or version-by-version migration at startup. init asks the
 * static initer, an Initializer unless one was set beforehand, for the old and new version
 * strings. Equal versions do nothing, and a missing or empty old version triggers a full init. Any
 * other case loads optional custom upgraders, picks the regs entry whose target version equals the
 * new one, and calls its upgrader with an UpgraderChain built from the preceding index. On
 * failure, showDialog asks the user to confirm, then reinitializes through the same initer and
 * exits the process.
 */
package com.minonix.mobile.init.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.edu.zyful.iportal.R;

import com.minonix.iportal.CrashHandler;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.mobile.init.patches.Initializer;
import com.minonix.mobile.init.patches.Upgrade14;
import com.minonix.mobile.init.patches.Upgrade15;
import com.minonix.mobile.init.patches.Upgrade16;
import com.minonix.mobile.init.patches.Upgrade17;
import com.minonix.mobile.init.patches.Upgrade17_1;
import com.minonix.mobile.init.patches.Upgrade17_2;
import com.minonix.mobile.init.patches.Upgrade17_3;
import com.minonix.mobile.init.patches.Upgrade17_4;
import com.minonix.mobile.init.patches.Upgrade17_5;
import com.minonix.mobile.init.patches.Upgrade17_6;
import com.minonix.mobile.init.patches.Upgrade17_7;
import com.minonix.mobile.init.patches.Upgrade17_8;
import com.minonix.mobile.init.patches.Upgrade17_9;
import com.minonix.mobile.init.patches.Upgrade17_91;
import com.minonix.mobile.init.patches.Upgrade18;
import com.minonix.mobile.init.patches.Upgrade18_1;
import com.minonix.mobile.init.patches.Upgrade18_2;
import com.minonix.mobile.init.patches.Upgrade18_3;
import com.minonix.mobile.init.patches.Upgrade18_4;
import com.minonix.mobile.init.patches.Upgrade18_5;
import com.minonix.mobile.init.patches.Upgrade18_6;
import com.minonix.mobile.init.patches.Upgrade18_7;
import com.minonix.mobile.init.patches.Upgrade18_8;
import com.minonix.mobile.init.patches.Upgrade18_9;
import com.minonix.mobile.init.patches.Upgrade18_91;
import com.minonix.mobile.init.patches.Upgrade18_92;
import com.minonix.mobile.init.patches.Upgrade18_93;
import com.minonix.mobile.init.patches.Upgrade18_94;
import com.minonix.mobile.init.patches.Upgrade18_95;
import com.minonix.mobile.init.patches.Upgrade18_96;
import com.minonix.mobile.init.patches.Upgrade18_97;
import com.minonix.mobile.init.patches.Upgrade18_98;
import com.minonix.mobile.init.patches.Upgrade19;
import com.minonix.mobile.init.patches.Upgrade19_1;
import com.minonix.mobile.init.patches.Upgrade19_2;
import com.minonix.mobile.init.patches.Upgrade19_21;
import com.minonix.mobile.init.patches.Upgrade19_22;
import com.minonix.mobile.init.patches.Upgrade19_23;
import com.minonix.mobile.init.patches.Upgrade19_24;
import com.minonix.mobile.init.patches.Upgrade19_25;
import com.minonix.mobile.init.patches.Upgrade19_26;
import com.minonix.mobile.init.patches.Upgrade19_27;
import com.minonix.mobile.init.patches.Upgrade19_28;
import com.minonix.mobile.init.patches.Upgrade19_29;
import com.minonix.mobile.init.patches.Upgrade19_3;
import com.minonix.mobile.init.patches.Upgrade19_31;
import com.minonix.mobile.init.patches.Upgrade19_4;
import com.minonix.mobile.init.patches.Upgrade20;
import com.minonix.mobile.init.patches.Upgrade20_1;
import com.minonix.mobile.init.patches.Upgrade20_2;
import com.minonix.mobile.init.patches.Upgrade20_3;
import com.minonix.mobile.init.patches.Upgrade20_4;
import com.minonix.mobile.init.patches.Upgrade20_5;
import com.minonix.mobile.init.patches.Upgrade20_6;
import com.minonix.mobile.init.patches.Upgrade20_7;
import com.minonix.mobile.init.patches.Upgrade20_8;
import com.minonix.mobile.init.patches.Upgrade20_9;
import com.minonix.mobile.init.patches.Upgrade21;
import com.minonix.mobile.init.patches.Upgrade21_1;
import com.minonix.mobile.init.patches.Upgrade21_2;
import com.minonix.mobile.init.patches.Upgrade21_3;
import com.minonix.mobile.init.patches.Upgrade21_4;
import com.minonix.mobile.init.patches.Upgrade21_5;
import com.minonix.mobile.init.patches.Upgrade21_6;
import com.minonix.mobile.init.patches.Upgrade21_7;
import com.minonix.mobile.init.patches.Upgrade21_8;
import com.minonix.mobile.init.patches.Upgrade21_9;
import com.minonix.mobile.init.patches.Upgrade22;
import com.minonix.mobile.init.patches.Upgrade22_1;
import com.minonix.mobile.init.patches.Upgrade22_2;
import com.minonix.mobile.init.patches.Upgrade22_3;
import com.minonix.mobile.init.patches.Upgrade23;
import com.minonix.mobile.init.patches.Upgrade23_1;
import com.minonix.mobile.init.patches.Upgrade23_2;
import com.minonix.mobile.init.patches.Upgrade23_3;
import com.minonix.mobile.init.patches.Upgrade23_4;
import com.minonix.mobile.init.patches.Upgrade23_5;
import com.minonix.mobile.init.patches.Upgrade23_6;
import com.minonix.mobile.init.patches.Upgrade23_7;
import com.minonix.mobile.init.patches.Upgrade23_8;
import com.minonix.mobile.init.patches.Upgrade23_9;
import com.minonix.mobile.init.patches.Upgrade24;
import com.minonix.mobile.init.patches.Upgrade24_1;
import com.minonix.mobile.init.patches.Upgrade24_2;
import com.minonix.mobile.init.patches.Upgrade24_3;
import com.minonix.mobile.init.patches.Upgrade24_4;
import com.minonix.mobile.init.patches.Upgrade24_5;
import com.minonix.mobile.init.patches.Upgrade24_6;
import com.minonix.mobile.init.patches.Upgrade24_7;
import com.minonix.mobile.init.patches.Upgrade24_8;
import com.minonix.mobile.init.patches.Upgrade24_9;
import com.minonix.mobile.init.patches.Upgrade25;
import com.minonix.mobile.init.patches.Upgrade25_1;
import com.minonix.mobile.init.patches.Upgrade25_2;
import com.minonix.mobile.init.patches.Upgrade26;

import java.util.HashMap;
import java.util.Map;

/**
 * The regs table is read by position: init finds the entry whose second version string equals the
 * new version and passes the index just before it to UpgraderChain. Each entry's first version
 * string therefore matches the previous entry's second, giving a run of 95 entries from "13" to
 * "26", each with an empty last argument.
 */
public class Upgrader {

    /**
     * Public and static so it can be replaced before init runs; init creates the default only
     * while it is still null, and the confirm listener in showDialog uses whatever initer holds at
     * the moment the user confirms.
     */
    public static AbstractInitializer initer;

    /**
     * 升级类的注册， 需要按版本大小的先后顺序注册
     */
    protected static UpgraderReg[] regs = new UpgraderReg[]
    {
        new UpgraderReg("13", "14", new Upgrade14(), 11111 ,""),
        new UpgraderReg("14","15", new Upgrade15(), 11799 ,""),
        new UpgraderReg("15","16", new Upgrade16(), 11853 ,""),
        new UpgraderReg("16","17", new Upgrade17(), 11927 ,""),
        new UpgraderReg("17","17.1", new Upgrade17_1(), 12074 ,""),
        new UpgraderReg("17.1","17.2", new Upgrade17_2(), 12100 ,""),
        new UpgraderReg("17.2","17.3", new Upgrade17_3(), 12153 ,""),
        new UpgraderReg("17.3","17.4", new Upgrade17_4(), 12208 ,""),
        new UpgraderReg("17.4","17.5", new Upgrade17_5(), 12362 ,""),
        new UpgraderReg("17.5","17.6", new Upgrade17_6(), 12100 ,""),
        new UpgraderReg("17.6","17.7", new Upgrade17_7(), 12100 ,""),
        new UpgraderReg("17.7","17.8", new Upgrade17_8(), 12100 ,""),
        new UpgraderReg("17.8","17.9", new Upgrade17_9(), 12100 ,""),
        new UpgraderReg("17.9","17.91", new Upgrade17_91(), 12100 ,""),
        new UpgraderReg("17.91","18", new Upgrade18(), 12100 ,""),
        new UpgraderReg("18","18.1", new Upgrade18_1(), 12100 ,""),
        new UpgraderReg("18.1","18.2", new Upgrade18_2(), 12100 ,""),
        new UpgraderReg("18.2","18.3", new Upgrade18_3(), 12100 ,""),
        new UpgraderReg("18.3","18.4", new Upgrade18_4(), 12100 ,""),
        new UpgraderReg("18.4","18.5", new Upgrade18_5(), 12100 ,""),
        new UpgraderReg("18.5","18.6", new Upgrade18_6(), 12100 ,""),
        new UpgraderReg("18.6","18.7", new Upgrade18_7(), 12100 ,""),
        new UpgraderReg("18.7","18.8", new Upgrade18_8(), 12100 ,""),
        new UpgraderReg("18.8","18.9", new Upgrade18_9(), 12100 ,""),
        new UpgraderReg("18.9","18.91", new Upgrade18_91(), 12100 ,""),
        new UpgraderReg("18.91","18.92", new Upgrade18_92(), 12100 ,""),
        new UpgraderReg("18.92","18.93", new Upgrade18_93(), 12100 ,""),
        new UpgraderReg("18.93","18.94", new Upgrade18_94(), 12100 ,""),
        new UpgraderReg("18.94","18.95", new Upgrade18_95(), 12100 ,""),
        new UpgraderReg("18.95","18.96", new Upgrade18_96(), 12100 ,""),
        new UpgraderReg("18.96","18.97", new Upgrade18_97(), 12100 ,""),
        new UpgraderReg("18.97","18.98", new Upgrade18_98(), 12100 ,""),
        new UpgraderReg("18.98","19", new Upgrade19(), 12100 ,""),
        new UpgraderReg("19","19.1", new Upgrade19_1(), 12100 ,""),
        new UpgraderReg("19.1","19.2", new Upgrade19_2(), 12100 ,""),
        new UpgraderReg("19.2","19.21", new Upgrade19_21(), 12100 ,""),
        new UpgraderReg("19.21","19.22", new Upgrade19_22(), 12100 ,""),
        new UpgraderReg("19.22","19.23", new Upgrade19_23(), 12100 ,""),
        new UpgraderReg("19.23","19.24", new Upgrade19_24(), 12100 ,""),
        new UpgraderReg("19.24","19.25", new Upgrade19_25(), 12100 ,""),
        new UpgraderReg("19.25","19.26", new Upgrade19_26(), 12100 ,""),
        new UpgraderReg("19.26","19.27", new Upgrade19_27(), 12100 ,""),
        new UpgraderReg("19.27","19.28", new Upgrade19_28(), 12100 ,""),
        new UpgraderReg("19.28","19.29", new Upgrade19_29(), 12100 ,""),
        new UpgraderReg("19.29","19.3", new Upgrade19_3(), 12100 ,""),
        new UpgraderReg("19.3","19.31", new Upgrade19_31(), 12100 ,""),
        new UpgraderReg("19.31","19.4", new Upgrade19_4(), 12100 ,""),
        new UpgraderReg("19.4","20", new Upgrade20(), 12100 ,""),
        new UpgraderReg("20","20.1", new Upgrade20_1(), 12100 ,""),
        new UpgraderReg("20.1","20.2", new Upgrade20_2(), 12100 ,""),
        new UpgraderReg("20.2","20.3", new Upgrade20_3(), 12100 ,""),
        new UpgraderReg("20.3","20.4", new Upgrade20_4(), 12100 ,""),
        new UpgraderReg("20.4","20.5", new Upgrade20_5(), 12100 ,""),
        new UpgraderReg("20.5","20.6", new Upgrade20_6(), 12100 ,""),
        new UpgraderReg("20.6","20.7", new Upgrade20_7(), 12100 ,""),
        new UpgraderReg("20.7","20.8", new Upgrade20_8(), 22279 ,""),
        new UpgraderReg("20.8","20.9", new Upgrade20_9(), 22279 ,""),
        new UpgraderReg("20.9","21", new Upgrade21(), 21393 ,""),
        new UpgraderReg("21","21.1", new Upgrade21_1(), 23354 ,""),
        new UpgraderReg("21.1","21.2", new Upgrade21_2(), 23354 ,""),
        new UpgraderReg("21.2","21.3", new Upgrade21_3(), 24756 ,""),
        new UpgraderReg("21.3","21.4", new Upgrade21_4(), 24756 ,""),
        new UpgraderReg("21.4","21.5", new Upgrade21_5(), 24756 ,""),
        new UpgraderReg("21.5","21.6", new Upgrade21_6(), 24756 ,""),
        new UpgraderReg("21.6","21.7", new Upgrade21_7(), 28719 ,""),
        new UpgraderReg("21.7","21.8", new Upgrade21_8(), 28719 ,""),
        new UpgraderReg("21.8","21.9", new Upgrade21_9(), 29311 ,""),
        new UpgraderReg("21.9","22", new Upgrade22(), 29311 ,""),
        new UpgraderReg("22","22.1", new Upgrade22_1(), 29799 ,""),
        new UpgraderReg("22.1","22.2", new Upgrade22_2(), 29812 ,""),
        new UpgraderReg("22.2","22.3", new Upgrade22_3(), 29812 ,""),
        new UpgraderReg("22.3","23", new Upgrade23(), 29812 ,""),
        new UpgraderReg("23","23.1", new Upgrade23_1(), 31787 ,""),
        new UpgraderReg("23.1","23.2", new Upgrade23_2(), 31787 ,""),
        new UpgraderReg("23.2","23.3", new Upgrade23_3(), 31787 ,""),
        new UpgraderReg("23.3","23.4", new Upgrade23_4(), 32660 ,""),
        new UpgraderReg("23.4","23.5", new Upgrade23_5(), 32660 ,""),
        new UpgraderReg("23.5","23.6", new Upgrade23_6(), 32660 ,""),
        new UpgraderReg("23.6","23.7", new Upgrade23_7(), 33548 ,""),
        new UpgraderReg("23.7","23.8", new Upgrade23_8(), 33548 ,""),
        new UpgraderReg("23.8","23.9", new Upgrade23_9(), 33548 ,""),
        new UpgraderReg("23.9","24", new Upgrade24(), 33548 ,""),
        new UpgraderReg("24","24.1", new Upgrade24_1(), 33548 ,""),
        new UpgraderReg("24.1","24.2", new Upgrade24_2(), 33548 ,""),
        new UpgraderReg("24.2","24.3", new Upgrade24_3(), 33548 ,""),
        new UpgraderReg("24.3","24.4", new Upgrade24_4(), 33548 ,""),
        new UpgraderReg("24.4","24.5", new Upgrade24_5(), 33548 ,""),
        new UpgraderReg("24.5","24.6", new Upgrade24_6(), 33548 ,""),
        new UpgraderReg("24.6","24.7", new Upgrade24_7(), 33548 ,""),
        new UpgraderReg("24.7","24.8", new Upgrade24_8(), 33548 ,""),
        new UpgraderReg("24.8","24.9", new Upgrade24_9(), 33548 ,""),
        new UpgraderReg("24.9","25", new Upgrade25(), 33548 ,""),
        new UpgraderReg("25","25.1", new Upgrade25_1(), 33548 ,""),
        new UpgraderReg("25.1","25.2", new Upgrade25_2(), 33548 ,""),
        new UpgraderReg("25.2","26", new Upgrade26(), 33548 ,"")
    };

    /**
     * 客户端自定义的升级器，由 customUpgraderRegister 配置的注册类提供
     */
    protected static Map<String, ICustomUpgrader> customUpgraders = new HashMap<String, ICustomUpgrader>();

    /**
     * 依据 initer 的旧版本以及新版本检测并执行相应的升级操作
     * 
     * @param ctx
     * @return 不需要升级或升级成功返回 true, 升级失败返回 false
     */
    public static boolean init(Context ctx) {
        // Stays true on the same-version, first-install and successful-upgrade paths; only the two
        // catch blocks below set it to false.
        boolean result = true;
        if (initer == null) {
            // initer 默认为 Initializer
            initer = new Initializer(ctx);
        }
        String oldVersion = initer.getOldVersion();
        String newVersion = initer.getNewVersion();
        // A null old version fails this test and falls to the first-install branch; if the new
        // version is null while the old one is set, equals returns false and the upgrade branch
        // runs.
        if (oldVersion != null && oldVersion.equals(newVersion)) {
            Log.e("Upgrader", "do not need upgrader"); // 同一个版本不需要升级
        } else if (oldVersion == null || oldVersion.isEmpty()) {
            // 如果之前没有的Version 需要初始化 （第一次安装）
            initer.init();
        } else {
            // Custom upgraders are loaded only on the upgrade path and added to the static map, so
            // repeated calls keep earlier entries; this call sits outside the try below, so an
            // exception from the register's getCustomUpgraders leaves init uncaught.
            initCustomUpgraders(ctx);
            // Called before the upgrade is attempted, so it runs whether or not the upgrade later
            // succeeds.
            new AppOperationUtil().installToNet(null);

            UpgraderReg reg = null;
            int prev = -1;
            // The loop has no break, so if two entries shared a target version the last one would
            // win. Example: new version "26" matches the final entry, index 94, giving prev 93;
            // new version "14" matches index 0, giving prev -1 and therefore a null chain.
            for (int i = 0; i < regs.length; i++) {
                if (regs[i].getNewVersion().equals(initer.getNewVersion())) {
                    reg = regs[i];
                    prev = i - 1; // 升级链从前一个注册项开始
                }
            }
            // When no entry matched, reg is still null and this call throws a
            // NullPointerException, which the general catch handles with the data-clearing
            // message, the same as any other unexpected exception from the upgrader.
            try {
                reg.getUpgrader().upgrade(reg.getUpdateForVersion(),
                                                            reg.getNewVersion(), 
                                                            initer, 
                                                            prev >= 0 ? new UpgraderChain(prev) : null);
            } catch (CannotUpgradeException e) {
                // CannotUpgradeException is caught before the general case so it gets the default
                // prompt (msg null) rather than the unknown-error text.
                SeuLogUtil.error(e);
                showDialog(ctx, null);
                result = false;
            } catch (Exception e) {
                // The console line records only the target version; the exception itself goes to
                // the crash log on the next line.
                System.out.println("Update version is wrong : " + initer.getNewVersion());
                CrashHandler.getInstance().saveLog(e);
                showDialog(ctx, "很抱歉升级过程发生了不可逆转的未知错误, 需要清理数据才能继续升级");
                result = false;
            }
        }
        return result;
    }


    /**
     * 获取用户定义的升级器
     * 
     * @param context
     */
    @SuppressWarnings("unchecked")
    private static void initCustomUpgraders(Context context) {
        // The register class name comes from the customUpgraderRegister string resource; an empty
        // value means there are no custom upgraders and the method does nothing.
        String classNameOfCustomUpgraderRegister = context.getString(R.string.customUpgraderRegister);
        ICustomUpgraderRegister r = null;
        if (!classNameOfCustomUpgraderRegister.isEmpty()) {
            try {
                // Class.forName plus newInstance needs a loadable class with an accessible
                // no-argument constructor; any failure in loading, instantiating or casting it to
                // ICustomUpgraderRegister is logged and the method returns with customUpgraders
                // unchanged.
                Class<ICustomUpgraderRegister> registClass = (Class<ICustomUpgraderRegister>) Class
                        .forName(classNameOfCustomUpgraderRegister);
                r = registClass.newInstance();
            } catch (Exception e) {
                System.out.println("customUpgraderRegister配置不正确" + classNameOfCustomUpgraderRegister);
                SeuLogUtil.error(e);
                return;
            }
            // putAll overwrites an existing entry under the same key, so on repeated calls a key
            // returned again replaces the earlier upgrader.
            customUpgraders.putAll(r.getCustomUpgraders(context));
        }
    }

    /**
     * A null msg keeps the default question text; ctx must be an Activity, because it is cast for
     * the dialog and any other Context throws ClassCastException.
     */
    private static void showDialog(Context ctx, String msg) {

        String tips = "版本更新需要清理数据，是否继续？";
        if (msg != null) {
            tips = msg;
        }
        // Only a confirm listener is passed, so the reinitialize-and-exit sequence runs only when
        // the user confirms.
        AlertDialogUtil.confirm((Activity) ctx, new AlertDialogConfirmListener() {

            @Override
            public void onConfirm() {
                // Confirming runs the same full initialization as a first install, through the
                // static initer, before telling the user to reopen the client.
                initer.init();
                ToastUtil.show("升级完成，请重新打开客户端");
                // The exit is delayed 3000 ms so the toast stays visible; new Handler() posts to
                // the looper of the thread running onConfirm, and System.exit(0) then ends the
                // whole process.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 3000);
            }
        }, new String[] { tips });
    }
}
