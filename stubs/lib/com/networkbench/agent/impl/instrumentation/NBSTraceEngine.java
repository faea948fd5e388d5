// Stand-in for the Tingyun (networkbench) monitoring agent, whose hooks were woven into the app's bytecode:
// trace start hooks. Monitoring is not rebuilt, so they record nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {
    public static void startTracing(String name) {
    }

    public static void startTracingInFragment(String name) {
    }
}
