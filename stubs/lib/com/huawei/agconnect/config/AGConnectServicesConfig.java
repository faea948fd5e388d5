// Stand-in for Huawei AGConnect's AGConnectServicesConfig: reads the app's agconnect-services.json from its assets;
// a path such as "client/app_id" walks the JSON objects. Null when the file or the value is missing.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectServicesConfig {
    private final JSONObject config;

    private AGConnectServicesConfig(JSONObject config) {
        this.config = config;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject json = null;
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            json = null;
        }
        return new AGConnectServicesConfig(json);
    }

    public String getString(String path) {
        Object node = config;
        for (String part : path.split("/")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(part);
        }
        return node == null || node instanceof JSONObject ? null : node.toString();
    }
}
