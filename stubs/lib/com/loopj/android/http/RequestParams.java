// Stands in for the app's patched loopj RequestParams (android-async-http 1.4.9 plus a login flag and a time-out);
// written from the app's calls. The request bodies are built with the served loopj/cz.msebera entities.
package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class RequestParams implements Serializable {
    private static final String CHARSET = "UTF-8";

    /** Text fields in the order they were given; a key set with add() carries several values. */
    private final Map<String, List<String>> textParams = new LinkedHashMap<String, List<String>>();
    /** File and stream parts, by the key they were put under. */
    private final Map<String, FilePart> fileParams = new LinkedHashMap<String, FilePart>();
    private boolean autoCloseInputStreams;
    /** Whether the request waits for the signed-in user's session check (see SeuHttpClient). */
    private boolean needLogin;
    /** Milliseconds after which a silent request is cancelled; 0 or less means never. */
    private int overtime;

    private static class FilePart implements Serializable {
        String field;
        String fileName;
        String contentType;
        File file;
        transient InputStream stream;
    }

    public RequestParams() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            List<String> values = new ArrayList<String>();
            values.add(value);
            textParams.put(key, values);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    /** Any other value (a JSON object, a bean) is sent in its string form. */
    public void put(String key, Object value) {
        // loopj keeps such values as objects and expands a Map, List or Set into nested fields
        // such as key[sub]. This stub sends any value as the single string from its toString().
        if (value != null) {
            put(key, value.toString());
        }
    }

    public void add(String key, String value) {
        // loopj collects add() values in a HashSet, so a repeated value is sent once. This stub
        // sends every value, in the order given, so adding "a" twice yields key=a&key=a.
        if (key != null && value != null) {
            List<String> values = textParams.get(key);
            if (values == null) {
                values = new ArrayList<String>();
                textParams.put(key, values);
            }
            values.add(value);
        }
    }

    /** A file sent as a multipart part named key, under its own name. */
    public void put(String key, File file, String contentType) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(file == null ? "null" : file.getAbsolutePath());
        }
        FilePart part = new FilePart();
        part.field = key;
        part.fileName = file.getName();
        part.contentType = contentType;
        part.file = file;
        fileParams.put(key, part);
    }

    /** A stream sent as a multipart part named key, with the given file name. */
    public void put(String key, InputStream stream, String name, String contentType) {
        put(key, stream, name, key, contentType);
    }

    /** A stream sent as a multipart part named field, with the given file name; key only tells the parts apart. */
    public void put(String key, InputStream stream, String name, String field, String contentType) {
        if (key != null && stream != null) {
            FilePart part = new FilePart();
            part.field = field;
            part.fileName = name;
            part.contentType = contentType;
            part.stream = stream;
            fileParams.put(key, part);
        }
    }

    /** Streams are closed once their part has been sent. */
    public void setAutoCloseInputStreams(boolean flag) {
        autoCloseInputStreams = flag;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setOvertime(int overtime) {
        this.overtime = overtime;
    }

    public int getOvertime() {
        return overtime;
    }

    /** The body of a POST: form-encoded, or multipart when a file or stream was put. */
    public HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
        if (fileParams.isEmpty()) {
            return new UrlEncodedFormEntity(getParamsList(), CHARSET);
        }
        SimpleMultipartEntity entity = new SimpleMultipartEntity(progressHandler);
        for (NameValuePair pair : getParamsList()) {
            entity.addPartWithCharset(pair.getName(), pair.getValue(), CHARSET);
        }
        for (FilePart part : fileParams.values()) {
            String type = part.contentType != null ? part.contentType : "application/octet-stream";
            if (part.file != null) {
                entity.addPart(part.field, part.file, type, part.fileName);
            } else {
                InputStream in = part.stream;
                if (autoCloseInputStreams) {
                    in = new FilterInputStream(in) {
                        @Override
                        public int read(byte[] b, int off, int len) throws IOException {
                            int n = super.read(b, off, len);
                            if (n < 0) {
                                close();
                            }
                            return n;
                        }
                    };
                }
                entity.addPart(part.field, part.fileName, in, type);
            }
        }
        return entity;
    }

    protected List<BasicNameValuePair> getParamsList() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, List<String>> entry : textParams.entrySet()) {
            for (String value : entry.getValue()) {
                list.add(new BasicNameValuePair(entry.getKey(), value));
            }
        }
        return list;
    }

    /** The text fields as a URL query string (k=v&k2=v2, encoded). */
    protected String getParamString() {
        return URLEncodedUtils.format(getParamsList(), CHARSET);
    }

    @Override
    public String toString() {
        // loopj's toString joins raw key=value pairs and marks file and stream parts with FILE or
        // STREAM. This stub returns only the URL-encoded text fields.
        return getParamString();
    }
}
