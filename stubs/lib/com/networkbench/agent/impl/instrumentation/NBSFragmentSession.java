// Stand-in for the Tingyun (networkbench) monitoring agent, whose hooks were woven into the app's bytecode:
// fragment life-cycle hooks. They record nothing.
package com.networkbench.agent.impl.instrumentation;

import android.view.ViewGroup;

/**
 * Every hook here has an empty body, so no fragment timing is recorded, unlike the Tingyun agent,
 * which records fragment sessions.
 */
public class NBSFragmentSession {
    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public static void fragmentOnCreateEnd(String name) {
    }

    public static void fragmentOnCreateViewBegin(String name, String fragment, ViewGroup container) {
    }

    public static void fragmentOnCreateViewEnd(String name, String fragment) {
    }

    public static void fragmentStartEnd(String name, String fragment) {
    }

    public static void fragmentSessionResumeBegin(String name, String fragment) {
    }

    public static void fragmentSessionResumeEnd(String name, String fragment) {
    }

    public static void setUserVisibleHint(boolean visible, String name) {
    }

    public void fragmentSessionStarted(String name, String fragment) {
    }

    public void fragmentSessionPause(String name, boolean visible) {
    }
}
