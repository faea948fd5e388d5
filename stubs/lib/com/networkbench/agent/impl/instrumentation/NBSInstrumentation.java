// Stand-in for the Tingyun (networkbench) monitoring agent, whose hooks were woven into the app's bytecode:
// the woven-in URL.openConnection() wrapper. It hands back the connection it was given.
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
