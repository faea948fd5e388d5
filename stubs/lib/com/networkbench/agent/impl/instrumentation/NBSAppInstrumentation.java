// Stand-in for the Tingyun (networkbench) monitoring agent, whose hooks were woven into the app's bytecode:
// activity life-cycle hooks. They record nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSAppInstrumentation {
    public static void activityCreateEndIns() {
    }

    public static void activityStartEndIns() {
    }

    public static void activityResumeBeginIns(String name) {
    }

    public static void activityResumeEndIns() {
    }

    public static void activityRestartBeginIns(String name) {
    }

    public static void activityRestartEndIns() {
    }
}
