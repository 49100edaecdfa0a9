/*
 * Downloads a list of image URLs one at a time on a background thread into the directory given by
 * zenlero_file.getButtonPath, naming each local file after the text that follows the last slash of
 * its URL. A file already on disk is skipped before any connection is opened; otherwise the
 * server's Content-Length is compared with the local length and the body is written only when they
 * differ. A failure on one URL is logged, its partial file removed, and the loop moves to the
 * next, so a single bad URL does not stop the batch.
 */
package com.zenlero.sdk.core;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImagesDownload extends AsyncTask<String, String, String> {

    String[] paths;

    Context context;

    String fname;
    /**
     * Index of the next URL; it advances on every path, including skips and failures, which is
     * what lets the loop end.
     */
    int current = 0;

    public ImagesDownload(Context ctx, String[] paths) {
        this.context = ctx;
        this.paths = paths;
        for (int i = 0; i < paths.length; i++) {
            VLog.d("#zenlero#", (i + 1) + ":  " + paths[i]);
        }
    }


    @Override
    protected String doInBackground(String... paths) {
        // The loop count comes from the array passed to execute, while the URLs are read from the
        // constructor's array, so the caller must pass the same array to both.
        int rows = paths.length;

        while (current < rows) {
            OutputStream output = null;
            InputStream input = null;
            String _url = null;
            HttpURLConnection conn = null;

            try {
                VLog.d("Current:  " + current + "\tRows: " + rows);


                fname = getFileName(this.paths[current]);
                // The same name is rebuilt for writing and for deleting below, so a URL maps to
                // exactly one local file.
                String finaldestination = zenlero_file.getButtonPath(context) + "/" + fname;
                File f = new File(finaldestination);
                if (f.exists()) {
                    VLog.d("fname[" + fname + "] 파일이 존재하므로 다운로드 무시");
                    current++;
                    continue;
                }

                _url = this.paths[current];
                URL url = new URL(_url);

                // setup the url connection and get data
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(zenlero_constant.NETWORK_CONNECTION_TIMEOUT);
                conn.setReadTimeout(zenlero_constant.NETWORK_READ_TIMEOUT);
                conn.setUseCaches(false);

                conn.connect();

                // 이미지 용량
                int fileLength = conn.getContentLength();
                // Reached only for a file that was missing at the earlier check, so in practice
                // this creates the button directory when it does not yet exist.
                if (null == f || !f.exists()) {
                    String path = zenlero_file.getButtonPath(context);
                    File dir = new File(path);
                    if (null == dir || !dir.exists()) {
                        dir.mkdirs();
                    }
                }

                // 기존 파일 크기와 수신받은 크기가 다를 경우에만 다운로드
                VLog.d("f.length()[" + f.length() + "], fileLength[" + fileLength + "]");
                // The local file does not exist here, so its length reads as 0; a reply with
                // Content-Length 0 writes nothing, while -1 (no length sent) or any positive
                // length downloads.
                if (f.length() != fileLength) {
                    // input stream to read file - buffer sized to the content length, or 8 KB when
                    // the server sends none (-1)
                    int bufferSize = fileLength < 0 ? 8192 : fileLength + 1;
                    input = new BufferedInputStream(url.openStream(), bufferSize);
                    // Output stream to write file
                    output = new FileOutputStream(zenlero_file.getButtonPath(context) + "/" + fname);
                    // Same size as the stream buffer: Content-Length 5000 gives 5001-byte buffers,
                    // and a missing length gives 8192 bytes.
                    byte data[] = new byte[bufferSize];
                    long total = 0;
                    int count = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);
                    }
                } else {
                    VLog.d("fname[" + fname + "]의 크기가 동일하기 때문에 다운로드 하지 않음");
                }

                current++;
            } catch (Exception e) {
                VLog.e("Exception : " + e.getMessage() + _url);
                e.printStackTrace();

                // A failed URL is given up, and its partly written file removed, so that the
                // rest still download and the file is not later taken as already there.
                if (null != output)
                    new File(zenlero_file.getButtonPath(context) + "/" + fname).delete();
                current++;
                continue;

            } finally {
                // Runs after every URL, including after the continue in the catch block, so each
                // connection and stream is released before the next URL starts.
                try {
                    if (null != conn)
                        conn.disconnect();

                    if (null != output) {
                        output.flush();
                        output.close();
                    }

                    if (null != input)
                        input.close();
                } catch (Exception e) {
                }

            }
        }


        return null;

    }

    @Override
    protected void onPostExecute(String unused) {
        VLog.d("unused: " + unused);
    }

    /**
     * Returns everything after the last '/': "a/b/c.png" gives "c.png", a path with no slash is
     * returned whole since lastIndexOf gives -1, and a trailing slash gives an empty name.
     */
    public String getFileName(String path) {

        String extractedFileName = null;

        int start = path.lastIndexOf('/');

        int end = path.length();


        extractedFileName = path.substring(start + 1, end);


        VLog.d("Start:" + start + "\t\t" + "End:" + end + "\t\tName:" + extractedFileName);


        return extractedFileName;

    }

}
