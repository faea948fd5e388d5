// Stand-in for the Tingyun (networkbench) monitoring agent, whose hooks were woven into the app's bytecode:
// the per-screen trace field type. Holds nothing: the monitoring service is not rebuilt.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
