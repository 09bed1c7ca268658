/*
 * Sends one POST request. The constructor sets the headers and opens the request body, each
 * addFilePart call appends a part framed by the boundary, and finish writes the closing boundary
 * and reads the reply. The calls must come in that order, with finish only once, since it closes
 * the writer and disconnects. Part headers go through the PrintWriter while file bytes go straight
 * to the underlying stream, so the writer is flushed at each switch between the two.
 */
package com.zalmevik.android.utils;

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
 * A multipart/form-data POST over HttpURLConnection: the constructor opens the connection,
 * addFilePart writes a file part, finish closes the body and returns the reply's lines.
 */
public class MultipartUtility {

	private static final String LINE_FEED = "\r\n";
	private final String boundary;
	private final String charset;
	private final HttpURLConnection httpConn;
	private final OutputStream outputStream;
	private final PrintWriter writer;

	public MultipartUtility(String requestURL, String charset) throws IOException {
		this.charset = charset;
		// The boundary changes with each request, since it is built from the clock in
		// milliseconds.
		boundary = "===" + System.currentTimeMillis() + "===";

		URL url = new URL(requestURL);
		httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Every request property is set before this call, as getOutputStream connects and headers
		// cannot be changed after that.
		outputStream = httpConn.getOutputStream();
		// Auto-flush acts only on println, printf and format, not on append, hence the explicit
		// flush calls.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		writer.append("--").append(boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		writer.append("Content-Type: ")
				.append(contentType != null ? contentType : "application/octet-stream")
				.append(LINE_FEED);
		writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		writer.append(LINE_FEED);
		// Pushes the part header out of the writer's buffer before the file bytes go straight to
		// outputStream, so they arrive in that order.
		writer.flush();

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
		// The line break after the file data ends the part before the next boundary.
		writer.append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Ends the body and reads the reply, one list entry per line. An error status throws
	 * IOException.
	 */
	public List<String> finish() throws IOException {
		List<String> response = new ArrayList<String>();
		// The closing boundary carries two trailing dashes.
		writer.append("--").append(boundary).append("--").append(LINE_FEED);
		// Closing the writer also closes outputStream, which ends the request body.
		writer.close();
		BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				response.add(line);
			}
		} finally {
			reader.close();
			// The connection is released even when reading the reply fails.
			httpConn.disconnect();
		}
		return response;
	}
}
