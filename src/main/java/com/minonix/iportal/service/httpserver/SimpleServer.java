/*
 * Serves one bundled script over a local HTTP socket. startServer creates the singleton and runs
 * it on a daemon thread. run binds Urls.HTTPPORT, accepts connections and hands each socket to a
 * Service task on AsyncUtil. If binding or accepting fails, it waits 3 seconds and binds again.
 * stopServer sets the shared isClose flag and closes the listening socket, which makes the blocked
 * accept throw and ends the loop. Service reads the request line, drains the headers, and answers
 * either with the cached cordova.js bytes from getBytes or with an empty 200 body.
 */
package com.minonix.iportal.service.httpserver;

import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 内置微型HTTP服务器，提供www/cordova.js。
 */
public class SimpleServer implements Runnable {
    /**
     * Singleton. startServer replaces it once the previous instance has been stopped, so a stopped
     * server restarts with a fresh socket and thread.
     */
    private static SimpleServer INSTANCE;
    private ServerSocket serverSocket;
    /**
     * Read by both the accept loop and the retry loop; once it is true, neither loop starts
     * another pass.
     */
    private boolean isClose = false;

    /**
     * Synchronized so two concurrent callers cannot both see a null or closed instance and start
     * two threads bound to the same port. Calling it while a live instance exists does nothing.
     */
    public static synchronized void startServer() {
        if (INSTANCE == null || INSTANCE.isClose) {
            INSTANCE = new SimpleServer();
            Thread thread = new Thread(INSTANCE, "SimpleServer");
            // Daemon, so the listener thread does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Does nothing when the server was never started; a repeat call only closes an already closed
     * socket.
     */
    public static void stopServer() {
        if (INSTANCE != null) {
            INSTANCE.stop();
        }
    }

    private SimpleServer() {
    }

    public void stop() {
        this.isClose = true;
        // Closing the socket makes serverSocket.accept() in run throw, which lets the loop end and
        // notice isClose.
        closeSocket();
    }

    private void closeSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Throwable e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }

        }
    }

    @Override
    public void run() {
        // Each outer pass binds a new socket. A bind failure, such as a busy port, or an accept
        // failure lands in catch, the socket is closed, and the bind is retried after 3 seconds.
        while (!isClose) {
            try {
                serverSocket = new ServerSocket(Urls.HTTPPORT);
                while (!isClose) {
                    // Blocks until a client connects. Each connection gets its own Service task,
                    // so a slow client does not hold up the next accept.
                    Socket s = serverSocket.accept();
                    AsyncUtil.execute(new Service(s));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            } finally {
                // Runs on both the error path and a normal exit, so the port is released before
                // the next bind attempt.
                closeSocket();
            }

            // 发生错误，3秒后继续启动
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                SeuLogUtil.error(e);
            }
        }
    }

    /**
     * Script content, loaded on the first request and reused for every later one.
     */
    private byte[] jsFile;

    /**
     * Reads the asset www/cordova.js in 1 KB chunks into a buffer presized to 10 KB, then caches
     * the result. An IOException from opening or reading propagates and leaves the cache null, so
     * the next request reads the asset again.
     */
    public byte[] getBytes() throws IOException {
        if (jsFile != null) {
            return jsFile;
        } else {
            InputStream in = null;
            try {
                in = new BufferedInputStream(SeuMobileUtil.getContext().getAssets().open("www/cordova.js"));
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 10);
                byte[] tmp = new byte[1024];
                int len;
                while ((len = in.read(tmp)) != -1) {
                    bos.write(tmp, 0, len);
                }
                jsFile = bos.toByteArray();
                return jsFile;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
        }
    }

    /**
     * Handles one connection: it sets a 3-second read timeout, serves one request, then closes the
     * streams and the socket whatever the outcome.
     */
    private class Service implements Runnable {
        private Socket socket;
        private InputStream input;
        private OutputStream output;

        public Service(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                // With this timeout, a client that connects but never sends a line makes readLine
                // throw after 3 seconds instead of holding a worker thread.
                socket.setSoTimeout(3000);
                input = socket.getInputStream();
                output = socket.getOutputStream();
                doService();
            } catch (Throwable e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            } finally {
                close();
            }
        }

        void doService() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                String line = null;
                // A connection closed before sending anything, or one whose first line is empty,
                // gets no response at all.
                if ((line = reader.readLine()) == null || line.length() == 0) {
                    return;
                }

                // 跳过请求头，直到空行或连接结束
                String header;
                // Headers are consumed up to the blank line before replying; their content is
                // ignored.
                do {
                    header = reader.readLine();
                } while (header != null && !"".equals(header));

                // Only an exact match serves the script. Method, path and version must all match,
                // so "GET /www/cordova.js HTTP/1.0" or a path with a query string falls through to
                // the empty response.
                if ("GET /www/cordova.js HTTP/1.1".equals(line)) {//cordova客户端
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);
                    out.append("HTTP/1.1 200 OK\r\n");
                    out.append("Connection: close\r\n");
                    byte[] bytes = getBytes();
                    // Content-Length is the byte count of the raw asset. The body is written
                    // straight to the OutputStream, not through the UTF-8 writer, so the declared
                    // length and the bytes sent agree.
                    out.append("Content-Length: " + bytes.length + "\r\n");
                    out.append("\r\n");
                    // The header text is flushed before the body bytes are written, so it reaches
                    // the stream first.
                    out.flush();
                    output.write(bytes);
                } else {//http客户端，暂时无内容
                    // Every other request still gets a 200 with an empty body.
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);
                    out.append("HTTP/1.1 200 OK\r\n");
                    out.append("Connection: close\r\n");
                    out.append("Content-Length: 0\r\n");
                    out.append("\r\n");
                    out.flush();
                }

            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        }

        /**
         * Each close is attempted on its own, so a failure on one stream does not skip closing the
         * socket.
         */
        void close() {
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable e) {
                    SeuLogUtil.error(e);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable e) {
                    SeuLogUtil.error(e);
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (Throwable e) {
                    SeuLogUtil.error(e);
                }
            }

        }


    }
}
