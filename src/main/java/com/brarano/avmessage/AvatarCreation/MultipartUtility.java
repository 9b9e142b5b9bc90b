/*
 * Builds and sends a multipart/form-data POST over one HttpURLConnection. The constructor opens
 * the connection and sets the boundary header, and addHeaderField sets further request headers.
 * addFilePart writes each part's headers through a lazily opened PrintWriter and its file bytes
 * straight to the underlying output stream, which the writer wraps. finish writes the closing
 * boundary, sends the request and reads the reply, so one instance serves one request.
 */
package com.brarano.avmessage.AvatarCreation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one multipart/form-data POST over HttpURLConnection. Headers must be added before the
 * first part, and finish() sends the closing boundary and reads the reply.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private static final String CHARSET = "UTF-8";
    private final String boundary;
    private final HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    public MultipartUtility(String requestURL) throws IOException {
        // Boundary is built from the current time; multipart requires that it not occur inside any
        // part's data.
        boundary = "===" + System.currentTimeMillis() + "===";
        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    public void addHeaderField(String name, String value) {
        // Only works before the first part, because getWriter opens the output stream, after which
        // the connection no longer accepts request properties.
        httpConn.setRequestProperty(name, value);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        PrintWriter out = getWriter();
        String fileName = uploadFile.getName();
        out.append("--").append(boundary).append(LINE_FEED);
        out.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        // The type is guessed from the extension, e.g. photo.jpg gives image/jpeg; an unknown
        // extension falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        out.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LINE_FEED);
        out.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        out.append(LINE_FEED);
        // The writer's autoflush covers println only, so this flush is needed to put the headers
        // on the stream before the raw file bytes that go directly to outputStream.
        out.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        // CRLF ends the file data before the next boundary line.
        out.append(LINE_FEED);
        out.flush();
    }

    /**
     * Returns the reply body line by line. A status other than 200 throws IOException.
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        PrintWriter out = getWriter();
        out.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer ends the request body; getResponseCode then sends the request and
        // waits for the status.
        out.close();

        int status = httpConn.getResponseCode();
        // Any status other than 200, other 2xx codes included, disconnects and throws.
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), CHARSET));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        } finally {
            reader.close();
            httpConn.disconnect();
        }
        return response;
    }

    private PrintWriter getWriter() throws IOException {
        // The stream is opened on first use, so finish without any part still sends just the
        // closing boundary.
        if (writer == null) {
            outputStream = httpConn.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(outputStream, CHARSET), true);
        }
        return writer;
    }
}
