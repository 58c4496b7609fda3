/*
 * Performs blocking HTTP requests and writes a 200 response body to a caller's stream. get and
 * post gather the body in memory and return it as a string, while download streams it to a file
 * and reports percent progress. All three go through request, which sets timeouts and headers,
 * gzips a POST body on request, sends it and unzips a gzip reply. request closes the output stream
 * it is handed on every path, so the caller gives up that stream.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class HttpHelper {
    public static String get(String url, String headers) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Returns null on any exception or non-200 status; the body is decoded with the platform's
        // default charset.
        if(request("GET", url, headers, null, out, null)) {
            return out.toString();
        }

        return null;
    }

    public static String post(String url, String headers, String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // data must be non-null, and it is encoded with the default charset.
        if(request("POST", url, headers, new ByteArrayInputStream(data.getBytes()), out, null)) {
            return out.toString();
        }
        return null;
    }

    public static boolean download(String url, File to, final ProgressListener progressListener) {
        try {
            // If the file can't be opened, nothing is fetched; otherwise request closes the file
            // stream when it finishes.
            return request("GET", url, null, null, new FileOutputStream(to), progressListener);
        } catch(FileNotFoundException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean request(String method, String url, String headers, ByteArrayInputStream data, OutputStream out, ProgressListener progressListener) {
        // Only a 200 reply whose whole body was copied to out sets this true; any exception is
        // printed and leaves it false.
        boolean result = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();

            connection.setRequestMethod(method);
            // Output is enabled only when there is a body to send.
            connection.setDoOutput(data!=null);
            connection.setDoInput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);

            connection.setInstanceFollowRedirects(true);

            connection.addRequestProperty("Accept-Encoding", "gzip");
            Locale locale = Locale.getDefault();
            // For a default locale of en_US this sends "en-US,en;q=0.5".
            connection.addRequestProperty("Accept-Language", locale.getLanguage()+"-"+locale.getCountry()+","+locale.getLanguage()+";q=0.5");

            boolean gzipEncoding = false;
            if(headers!=null) {
                // headers holds one "Name: value" per line; a line that doesn't split into exactly
                // two parts on ": ", such as one whose value itself contains ": ", is skipped.
                String[] headersArr = headers.split("\n");

                for(String header : headersArr) {
                    String[] parts = header.split(": ");

                    if(parts.length==2) {
                        connection.addRequestProperty(parts[0], parts[1]);
                        // A caller that sets Content-Encoding: gzip hands over a plain body and
                        // gets it compressed below, so it need not gzip the body itself.
                        if(parts[0].equalsIgnoreCase("Content-Encoding") && parts[1].equalsIgnoreCase("gzip")) {
                            gzipEncoding = true;
                        }
                    }
                }
            }
            if("POST".equalsIgnoreCase(method) && data!=null && gzipEncoding) {
                GZIPOutputStream gzipOut = null;
                try {
                    ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
                    gzipOut = new GZIPOutputStream(byteArrayOut);

                    int length = 0;
                    byte[] buf = new byte[1024*1024];
                    while((length = data.read(buf))!=-1) {
                        gzipOut.write(buf, 0, length);
                    }
                    gzipOut.flush();
                    // Closing writes the gzip trailer, so the buffer holds a complete stream only
                    // after this; the close in finally covers a write that failed first.
                    gzipOut.close();


                    // The compressed bytes replace the body that is sent below.
                    data = new ByteArrayInputStream(byteArrayOut.toByteArray());
                } catch(Exception e) {
                    // on failure the body is sent as it was
                } finally {
                    if(gzipOut!=null) {
                        try {
                            gzipOut.close();
                        } catch(Exception e) {}
                    }
                }
            }

            // Headers and the compressed body are both ready before connecting, because request
            // properties can't be changed once connected.
            connection.connect();

            if(data!=null) {
                OutputStream connectionOut = connection.getOutputStream();

                int len = 0;
                byte[] buf = new byte[1024*1024];
                while((len = data.read(buf))!=-1) {
                    connectionOut.write(buf, 0, len);
                }
                connectionOut.flush();
                connectionOut.close();
            }

            // Any status other than 200 leaves result false and the body unread.
            if(connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                InputStream in;

                String contentEncoding = connection.getContentEncoding();
                // contains rather than equals also accepts encodings such as "x-gzip".
                if(contentEncoding!=null && contentEncoding.contains("gzip")) {
                    in = new GZIPInputStream(connection.getInputStream());
                } else {
                    in = connection.getInputStream();
                }

                int length = 0;
                // This is -1 when the server sends no length, which turns progress reporting off.
                int len = connection.getContentLength();
                int lastProgress = 0;
                byte[] buf = new byte[1024*1024];
                long total = 0;
                while((length = in.read(buf))!=-1) {
                    out.write(buf, 0, length);

                    if(progressListener!=null && len>0) {
                        total += length;
                        // With len 2,000,000 and 500,000 bytes read, progress is 25, reported only
                        // when the whole percent changes; len is the encoded size while total
                        // counts decoded bytes, so Math.min caps the value at 100.
                        int progress = (int) Math.min(100L, (total*100L)/len);
                        if(progress!=lastProgress) {
                            progressListener.onProgress(progress);
                            lastProgress = progress;
                        }
                    }
                }
                in.close();

                connection.getHeaderFields();
                result = true;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if(connection!=null) {
                try {
                    connection.disconnect();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                // The caller's stream is flushed and closed even after a failure, so a partly
                // written file is still released.
                out.flush();
                out.close();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Receives rising whole percentages on the thread running request, never 0 and at most 100.
     */
    public static interface ProgressListener {
        public void onProgress(int progress);
    }
}
