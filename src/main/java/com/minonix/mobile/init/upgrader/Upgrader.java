/*
 * Drives the app's data upgrade at startup. It compares the saved version with the app's current
 * version, initialises from scratch when nothing is saved, and otherwise finds the registration
 * whose newVersion is the current version. It then runs that registration with an UpgraderChain
 * that walks back through regs until it reaches the saved version. The static initer and regs are
 * shared with UpgraderChain, and customUpgraders is shared with AbstractUpgrade. If the upgrade
 * fails, a confirm dialog offers to reinitialise the data and then exits the process.
 */
package com.minonix.mobile.init.upgrader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.minonix.iportal.R;

import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.CrashHandler;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.mobile.init.Initializer;
import com.minonix.mobile.init.Upgrade26;
import com.minonix.mobile.init.Upgrade27;
import com.minonix.mobile.init.Upgrade28;
import com.minonix.mobile.init.Upgrade29;
import com.minonix.mobile.init.Upgrade30;
import com.minonix.mobile.init.Upgrade31;
import com.minonix.mobile.init.Upgrade32;
import com.minonix.mobile.init.Upgrade33;
import com.minonix.mobile.init.Upgrade34;
import com.minonix.mobile.init.Upgrade35;
import com.minonix.mobile.init.Upgrade36;
import com.minonix.mobile.init.Upgrade37;
import com.minonix.mobile.init.Upgrade38;
import com.minonix.mobile.init.Upgrade39;
import com.minonix.mobile.init.Upgrade40;
import com.minonix.mobile.init.Upgrade41;
import com.minonix.mobile.init.Upgrade42;
import com.minonix.mobile.init.Upgrade43;
import com.minonix.mobile.init.Upgrade44;
import com.minonix.mobile.init.Upgrade45;

import java.util.HashMap;
import java.util.Map;

public class Upgrader {
	
	/**
	 * Static so that UpgraderChain can hand the same initializer to every step; it is created
	 * lazily on the first init call.
	 */
	public static AbstractInitializer initer;
	
	/**
	 * 例, 如果版本号是递增的，后一个，必须以上一个的版本号开始。<br>
	 * 例：xxx-6.1 ==> xxx-6.2<br>
	 * 例：xxx-6.1 ==> xxx-7.0<br>
	 */
	protected static UpgraderReg[] regs = new UpgraderReg[] { //
		new UpgraderReg("26", "26.2", new Upgrade26(), 11853,""), //
		new UpgraderReg("26.2", "27", new Upgrade27(), 11853, ""), //
		new UpgraderReg("27", "28", new Upgrade28(), 11853, ""), //
		new UpgraderReg("28", "29", new Upgrade29(), 11853, ""), //
		new UpgraderReg("29", "30", new Upgrade30(), 11853, ""), //
		new UpgraderReg("30", "31", new Upgrade31(), 11853, ""), //
		new UpgraderReg("31", "32", new Upgrade32(), 11853, ""), //
		new UpgraderReg("32", "33", new Upgrade33(), 11853, ""), //
		new UpgraderReg("33", "34", new Upgrade34(), 11853, ""), //
		new UpgraderReg("34", "35", new Upgrade35(), 11853, ""), //
		new UpgraderReg("35", "36", new Upgrade36(), 11853, ""), //
		new UpgraderReg("36", "37", new Upgrade37(), 11853, ""), //
		new UpgraderReg("37", "38", new Upgrade38(), 11853, ""), //
		new UpgraderReg("38", "39", new Upgrade39(), 11853, ""), //
		new UpgraderReg("39", "40", new Upgrade40(), 11853, ""), //
		new UpgraderReg("40", "41", new Upgrade41(), 11853, ""), //
		new UpgraderReg("41", "42", new Upgrade42(), 11853, ""), //
		new UpgraderReg("42", "43", new Upgrade43(), 11853, ""), //
		new UpgraderReg("43", "44", new Upgrade44(), 11853, ""),  //
		new UpgraderReg("44", "45", new Upgrade45(), 11853, "") //
	};
	
	/**
	 * Filled by initCustomUpgraders and read by AbstractUpgrade.findCustomUpgrader; putAll keeps
	 * entries from earlier calls.
	 */
	protected static Map<String, ICustomUpgrader> customUpgraders = new HashMap<String, ICustomUpgrader>();
	
	/**
	 * 按版本逐个更新
	 * @param ctx
	 * @return 全部更新完毕，返回true，不需要升级返回true，更新失败返回false
	 */
	public static boolean init(Context ctx) {
		
		if (initer == null) {
			initer = new Initializer(ctx);
		}
		
		String oldVersion = initer.getOldVersion();
		
		if (oldVersion.equals(initer.getNewVersion())) {
			Log.e("Upgrader", "do not need upgrader");
			// Nothing is saved or run when the versions already match.
			return true; // 最新版本, 不需要升级
		}
		
		// 如果还没有现有安装包, 直接进行初始化操作
		if (oldVersion == null || oldVersion.isEmpty()) {
			// First install: init writes the default data and saves the current version, and no
			// upgrade step runs.
			initer.init();
			return true;
		}
		
		// Loaded before any step runs, so AbstractUpgrade can find the custom upgraders during the
		// chain.
		initCustomUpgraders(ctx);
		new AppOperationUtil().installToNet();
		int index = -1;
		UpgraderReg reg = null;
		// Finds the registration whose newVersion is the app's version; index points at the step
		// before it, where the chain starts. For example, with version "28", i=2 ("27"→"28") gives
		// index 1; with version "26.2", i=0 gives index -1 and no chain. The loop does not break,
		// so the last match wins.
		for (int i = 0; i < regs.length; i++) {
			if (regs[i].getNewVersion().equals(initer.getNewVersion())) {
				reg = regs[i];
				index = i - 1;
			}
		}
		
		try {
			// Trace with saved "26" and app "28": Upgrade28 sees "26"≠"27" and chains to
			// Upgrade27, which chains to Upgrade26. Upgrade26 matches and saves "26.2", then
			// Upgrade27 saves "27" and Upgrade28 saves "28". If no registration matched, reg is
			// null and the NullPointerException goes to the general catch.
			reg.getUpgrader().upgrade(reg.getUpdateForVersion(), reg.getNewVersion(), initer, index >= 0 ? new UpgraderChain(index) : null);
			return true;
			
		} catch( CannotUpgradeException e ) {
			SeuLogUtil.error(e);
			// A null message makes showDialog use its default reset prompt.
			showDialog(ctx, null); // 返回false
		} catch( Exception e ) {
			System.out.println("Update version is wrong : " + initer.getNewVersion());
			CrashHandler.getInstance().saveLog(e);
			StringBuilder builder = new StringBuilder();
			builder.append("很抱歉升级过程发生了不可逆转的未知错误, ");
			builder.append("需要清理数据才能继续升级");
			// Every other failure, including RuntimeExceptions from steps or reflection, is logged
			// to the crash log before the reset prompt is shown.
			showDialog(ctx, builder.toString()); // 返回false
		} 
		// Reached only after a dialog is shown; the reset happens later, if the user confirms.
		return false;
	}
	
	private static void initCustomUpgraders(Context ctx) {
		// The resource holds a fully qualified class name; an empty value means this build has no
		// custom upgraders.
		String customUpgraderRegsiter = ctx.getString(R.string.customUpgraderRegister);
		if (customUpgraderRegsiter.isEmpty()) {
			return;
		}
		
		ICustomUpgraderRegister register = null;
		try {
			Class<?> forName = Class.forName(customUpgraderRegsiter);
			register = (ICustomUpgraderRegister)forName.newInstance();
		} catch (Exception e) {
			System.out.println("customUpgraderRegister配置不正确" + customUpgraderRegsiter);
			SeuLogUtil.error(e);
			// A bad class name or constructor is logged and skipped, and the upgrade continues
			// without custom steps.
			return ;
		}
		
		// Runs outside the try, so exceptions thrown by the register propagate out of
		// Upgrader.init.
		customUpgraders.putAll(register.getCustomUpgraders(ctx));
	}

	private static void showDialog(final Context ctx, String msg) {
		if (msg == null) msg = "版本更新需要清理数据，是否继续？";
		
		// The cast requires ctx to be an Activity, because the dialog is attached to it.
		AlertDialogUtil.confirm((Activity) ctx, new AlertDialogConfirmListener() {
			@Override
			public void onConfirm() {
				// Confirming treats the app as a fresh install: default data is rewritten and the
				// current version is saved, so the next start skips upgrading.
				initer.init();
			    ToastUtil.show("升级完成，请重新打开客户端");
			    // The 3000 ms delay leaves time for the toast before the process exits; Handler()
			    // posts to the calling thread's Looper.
			    new Handler().postDelayed(() -> {
			    	System.exit(0);
			    }, 3000);
			}
		}, new String[] {msg});
	}
	
}
