// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams): the body fields of a request.
// URL-encoded form, or multipart/form-data once a File has been added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds body fields only; xUtils' query-string parameters and request headers are absent here.
 */
public class RequestParams {
    /**
     * A fixed boundary is used for every request, whereas xUtils' multipart entity generates one
     * per request.
     */
    private static final String BOUNDARY = "----xUtilsStandInBoundary7MA4YWxk";
    private final List<String[]> mFields = new ArrayList<String[]>();
    private final List<Object[]> mFiles = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        mFields.add(new String[]{name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, File file) {
        mFiles.add(new Object[]{name, file});
    }

    public String getContentType() {
        return mFiles.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + BOUNDARY;
    }

    public void writeTo(OutputStream out) throws IOException {
        if (mFiles.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String[] f : mFields) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(f[0], "UTF-8")).append('=').append(URLEncoder.encode(f[1], "UTF-8"));
            }
            out.write(sb.toString().getBytes("UTF-8"));
            return;
        }
        for (String[] f : mFields) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
        }
        for (Object[] f : mFiles) {
            File file = (File) f[1];
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }
}
