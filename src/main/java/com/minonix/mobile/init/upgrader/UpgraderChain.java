/*
 * Points at one index in Upgrader.regs and runs that registration's upgrade. Each link passes a
 * new chain one index lower, so the recursion walks back toward older registrations until a step's
 * fromVersion matches the saved version.
 */
package com.minonix.mobile.init.upgrader;

public class UpgraderChain {
	
	/**
	 * 当前Upgrader注册的下标
	 */
	int current;
	
	public UpgraderChain(int current) {
		this.current = current;
	}
	
	/** 执行当前下标对应的升级, 并沿调用链继续向前升级 */
	public void doUpgrade() throws CannotUpgradeException {
		// The index reaches -1 when the oldest registration did not match either; the saved
		// version is then below the registered range, and CannotUpgradeException reaches
		// Upgrader.init.
		if( current < 0 || current >= Upgrader.regs.length ) throw new CannotUpgradeException("index 'current' error: " + current);
		UpgraderReg reg = Upgrader.regs[this.current];
		String toVersion = reg.getNewVersion();
		String fromVersion = reg.getUpdateForVersion();
		
		// current - 1 can be -1; that case is only detected if this step itself needs the chain.
		Upgrader.regs[current].getUpgrader().upgrade(fromVersion, toVersion, Upgrader.initer, new UpgraderChain(current - 1));
	}
	
}
