/*
 * Downloads one URL over HTTPS into a local file, resuming from the file's current length with a
 * Range request, and reports to a DownloadListener. run walks the connect, response-code and read
 * steps, recording each in step so error reports say where a failure happened. cancel only sets a
 * volatile status, which the read loop checks between chunks. run always exits through cleanup,
 * which closes the streams, disconnects and drops the socket factory.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask implements Runnable {

    /**
     * INIT until run starts; STARTED and PROGRESS count as active. COMPLETED, CANCELED and FAILED
     * end the task.
     */
    enum TaskStatus {
        STATUS_INIT(100),
        STATUS_STARTED(101),
        STATUS_PROGRESS(102),
        STATUS_COMPLETED(103),
        STATUS_CANCELED(104),
        STATUS_FAILED(105);

        private int code;
        TaskStatus(int code) {
            this.code = code;
        }
    }

    /**
     * Only its code is used, in reportError, to tell which network step failed.
     */
    enum ConnectionStep {
        STEP_NONE(0),
        STEP_CONNECT(1),
        STEP_RESPONSE_CODE(2),
        STEP_READ(3),
        STEP_DISCONNECT(4);

        private final int code;

        ConnectionStep(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private DownloadListener listener;
    /**
     * volatile because cancel sets it from another thread while run's loop reads it.
     */
    private volatile TaskStatus status;
    private ConnectionStep step = ConnectionStep.STEP_NONE;

    private URL url;
    private String filePath;
    /**
     * Bytes on disk, including resumed ones; passed to onStopped when run throws.
     */
    private long downloaded;

    private InputStream input = null;
    private RandomAccessFile output = null;
    private HttpsURLConnection connection = null;

    /**
     * Kept so reportError can ask it for the last socket it opened; cleanup sets it to null.
     */
    TlsSocketFactory sslFactory = new TlsSocketFactory();

    private final Context context;

    /**
     * The path and query are percent-encoded, e.g. "a b" becomes "a%20b"; the host, port and query
     * separators stay as they are. A URL that fails to parse leaves url null.
     */
    DownloadTask(String savefilePath, String downloadUrl, DownloadListener listener, Context context) {
        // Builds the address with the multi-argument URI constructor, which quotes characters not
        // allowed in a path or query.
        filePath = savefilePath;

        try {
            URL parsed = new URL(downloadUrl);
            url = new URL(new URI(parsed.getProtocol(), parsed.getAuthority(), parsed.getPath(), parsed.getQuery(), null).toASCIIString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        this.listener = listener;

        status = TaskStatus.STATUS_INIT;

        this.context = context;
    }

    /**
     * Builds a multi-line report of the message, network usability, URL, failed step and, when a
     * socket is known, its options. It sends this with the stack trace to NXReport. A
     * SocketException while reading the options keeps the lines added so far.
     */
    private void reportError(Throwable error, Socket socket) {
        String logMsg = error.getMessage();

        logMsg += "\nisNetworkConnected : " + DeviceInfo.isNetworkUsable(context);

        logMsg += "\nURL : " + (url == null ? "URL is null." : url.toString());

        logMsg += "\nCurrent Error Step : " + step.getCode();

        if (socket != null) {
            try {
                logMsg += "\nSocket Info";

                logMsg += "\n - KeepAlive : " + socket.getKeepAlive();
                logMsg += "\n - SoLinger : " + socket.getSoLinger();
                logMsg += "\n - SoTimeout : " + socket.getSoTimeout();
                logMsg += "\n - ReuseAddress : " + socket.getReuseAddress();
                logMsg += "\n - TcpNoDelay : " + socket.getTcpNoDelay();

            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        NXReport.getInstance().reportError(logMsg, SettingsStore.getStackTraceString(error));
    }

    private void cleanup() {
        // Set before closing, so a close failure is reported under the disconnect step.
        step = ConnectionStep.STEP_DISCONNECT;
        try {
            if (output != null) {
                output.close();
            }

            if (input != null) {
                input.close();
            }
        } catch (IOException ex) {
            Socket socket = sslFactory.getLastSocket();
            reportError(ex, socket);
        }

        if (connection != null) {
            connection.disconnect();
        }

        output = null;
        input = null;
        connection = null;
        sslFactory = null;
    }

    /**
     * Only flips the status. run notices it after its current read returns and reports through
     * onError with code 0 and a null message.
     */
    void cancel() {
        status = TaskStatus.STATUS_CANCELED;
    }

    boolean isCancelled() {
        return status == TaskStatus.STATUS_CANCELED;
    }

    /**
     * A task still waiting in the executor queue is INIT and so is not active.
     */
    boolean isActive() {
        return status == TaskStatus.STATUS_PROGRESS || status == TaskStatus.STATUS_STARTED;
    }

    @Override
    public void run() {
        status = TaskStatus.STATUS_STARTED;
        try {
            File file = new File(filePath);
            output = new RandomAccessFile(filePath, "rw");
            // New data is appended after the existing bytes, unless the server ignores the Range
            // and answers 200 (see below). RandomAccessFile in "rw" mode creates the file, so the
            // Range header is always sent: "bytes=0-" for a new file.
            output.seek(output.length());

            connection = (HttpsURLConnection)url.openConnection();
            connection.setSSLSocketFactory(sslFactory);

            if (file.exists())
            {
                long length = output.length();
                connection.setRequestProperty("Accept-Ranges", "bytes");
                connection.setRequestProperty("Range", "bytes=" + length + "-");
                connection.setRequestProperty("Connection", "close");
            }

            connection.setConnectTimeout(30*1000);
            connection.setReadTimeout(30*1000);

            step = ConnectionStep.STEP_CONNECT;
            connection.connect();
            step = ConnectionStep.STEP_RESPONSE_CODE;
            // A 416 (range not satisfiable) is treated as the file already being whole and
            // reported complete without reading.
            if (connection.getResponseCode() == 416) {
                status = TaskStatus.STATUS_COMPLETED;
                listener.onComplete(filePath);
                cleanup();
                return;
            }
            // Any status other than 200 or 206 is reported as an error.
            if (connection.getResponseCode() != 200 && connection.getResponseCode() != 206) {
                status = TaskStatus.STATUS_FAILED;
                NXPatcher.Error error = NXPatcher.Error.httpUrlConnectionError();
                listener.onError(filePath, error.getCode(), error.getMessage());
                cleanup();
                return;
            }
            // 200 carries the whole file, so the bytes already there are dropped first.
            if (connection.getResponseCode() == 200) {
                output.setLength(0);
            }

            status = TaskStatus.STATUS_PROGRESS;
            step = ConnectionStep.STEP_READ;
            input = connection.getInputStream();
            int read = -1;
            byte buffer[] = new byte[16384];
            // For a 206, counting starts at the resumed length; for a 200 the file was just
            // emptied, so it starts at 0.
            downloaded = output.length();
            // getContentLength is -1 when unknown, so the sum is negative only then and with
            // nothing on disk. For example, -1 + 0 fails, while -1 + 500 passes.
            if (connection.getContentLength() + downloaded < 0)
            {
                status = TaskStatus.STATUS_FAILED;
                NXPatcher.Error error = NXPatcher.Error.largeToDownload();
                listener.onError(filePath, error.getCode(), error.getMessage());
                cleanup();
                return;
            }

            // Status is checked after each read, so the chunk read when cancel lands is not
            // written. The file keeps only data written in order, which a later Range request
            // resumes from.
            while ((read = input.read(buffer)) != -1 && status == TaskStatus.STATUS_PROGRESS)
            {
                downloaded += read;
                listener.onProgress(read);
                output.write(buffer, 0, read);
            }

            // Any other exit from the loop means end of stream and counts as complete, without
            // comparing against the content length.
            if (status == TaskStatus.STATUS_CANCELED) {
                listener.onError(filePath, 0, null);
            }
            else {
                status = TaskStatus.STATUS_COMPLETED;
                listener.onComplete(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Socket socket = sslFactory.getLastSocket();
            reportError(e, socket);

            listener.onStopped(filePath, downloaded);
        }
        cleanup();
    }
}
