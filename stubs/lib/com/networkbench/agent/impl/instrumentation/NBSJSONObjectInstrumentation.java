// Stand-in for the Tingyun (networkbench) monitoring agent, whose hooks were woven into the app's bytecode:
// the woven-in JSONObject.toString() call. It returns the object's own text.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {
    public static String toString(JSONObject object) {
        return object.toString();
    }
}
