/*
 * HTTP helpers. parseCharset reads a charset from a Content-Type style header, getUserAgent picks
 * a User-Agent string by the app's signature hash, and download streams a GET response into a
 * temporary file in the cache directory. download returns that file on success, or null on a
 * status other than 200 or 203, a missing stream or an IOException, and in those cases it deletes
 * the temp file.
 */
package com.garronex.aiowidgets.network;

import android.content.Context;

import com.garronex.aiowidgets.R;
import com.garronex.aiowidgets.build.SignatureHash;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class HttpFetcher {

    /**
     * Splits header on semicolons and uses the first part that starts with charset=, compared
     * after trimming and upper-casing. For example, "text/html; charset=iso-8859-1" yields
     * ISO-8859-1. A null header, a header with no charset part, or an unknown or malformed charset
     * name all give UTF-8.
     */
    public static Charset parseCharset(final String header) {
        Charset result = Charset.forName("UTF-8");
        if (header != null) {
            String[] parts = header.split(";");

            for (String part : parts) {
                part = part.trim().toUpperCase(Locale.US);
                if (part.startsWith("CHARSET=")) {
                    try {
                        result = Charset.forName(part.substring(8));
                    } catch (Exception e) {
                        return result;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Maps the signature hash to one of four user agent string resources, using the demo one for
     * any hash not listed.
     */
    public static String getUserAgent(final Context context) {
        String result;
        // Hash values identifying the debug, review and main builds
        switch (SignatureHash.getSignatureHash(context)) {
            default:
                result = context.getString(R.string.user_agent_demo);
                break;
            case 1617810537:
                result = context.getString(R.string.user_agent_debug);
                break;
            case 1413965228:
                result = context.getString(R.string.user_agent_review);
                break;
            case -1722139757:
                result = context.getString(R.string.user_agent);
                break;
        }
        return result;
    }

    /**
     * Writes the response body to a new temp file in the cache directory, named with
     * tempFilePrefix, and returns it; the returned file is left for the caller to delete.
     * ifModifiedSince, in milliseconds since the epoch, is sent only when positive.
     */
    public static File download(final Context context, final URL url, final String userAgent, final String tempFilePrefix, final long ifModifiedSince) {
        File result = null;
        boolean success = false;
        FileOutputStream fos = null;
        HttpURLConnection huc = null;
        GZIPInputStream gzip = null;
        BufferedInputStream bin = null;
        try {
            // The temp file exists before any connection is made, so every failure path below
            // relies on the finally block to delete it.
            result = File.createTempFile(tempFilePrefix, null, context.getCacheDir());
            huc = (HttpURLConnection) url.openConnection();
            huc.setInstanceFollowRedirects(true);
            huc.setConnectTimeout(5000);
            huc.setReadTimeout(30000);
            huc.setRequestMethod("GET");
            huc.setRequestProperty("Accept-Encoding", "gzip, deflate");
            huc.setRequestProperty("User-Agent", userAgent);
            huc.setUseCaches(false);
            huc.setDoOutput(false);
            huc.setDoInput(true);
            if (ifModifiedSince > 0) {
                huc.setIfModifiedSince(ifModifiedSince);
            }
            huc.connect();
            int retCode = huc.getResponseCode();
            // Only 200 and 203 count as content. A 304 Not Modified reply to If-Modified-Since,
            // like any other status, returns null, and the finally block deletes the temp file.
            if (retCode != HttpURLConnection.HTTP_OK
                    && retCode != HttpURLConnection.HTTP_NOT_AUTHORITATIVE) {
                return null;
            }
            InputStream is = huc.getInputStream();
            if (is == null) {
                return null;
            }
            String contentEncoding = huc.getContentEncoding();
            byte[] buffer = new byte[8192];
            // Only a gzip Content-Encoding is decompressed; with any other value the bytes are
            // written as received.
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                gzip = new GZIPInputStream(is);
                bin = new BufferedInputStream(gzip, buffer.length);
            } else {
                bin = new BufferedInputStream(is, buffer.length);
            }
            fos = new FileOutputStream(result, false);
            int bytesRead;
            // Copies in 8192-byte chunks until read returns -1 at end of stream.
            while ((bytesRead = bin.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            fos.flush();
            fos.close();
            // success is set only after the whole body is written and the stream closed, so the
            // finally block keeps the file only for a complete download.
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Ignore close exception
                }
            }
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    // Ignore close exception
                }
            }
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                    // Ignore close exception
                }
            }
            if (huc != null) {
                huc.disconnect();
            }
            if (!success && result != null) {
                result.delete();
            }
        }
        return result;
    }

}
