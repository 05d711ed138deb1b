/*
 * Holds the parts of an HTTP request: a base URL and host parsed from the constructor's URL, an
 * ordered list of parameters that may repeat a key, headers, file parts and a JSON body. getUrl
 * rebuilds the URL from base and parameters unless overrideUrl is set, and encodeParams gives the
 * same parameters as a body string. The multipart writers stream form fields and files as
 * boundary-delimited sections. writeFilePart records byte-write failures in writeFailed, which
 * each multipart writer resets first and reports on return.
 */
package com.pf.common.utility;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.cache.RequestListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest
{
    public String              baseUrl       = "";
    public boolean             cached        = false;
    public String              host          = "";
    public Map<String, String> headers;
    public JSONObject          jsonBody      = new JSONObject();
    public String              method        = "";
    public boolean             appendParams  = true;
    public boolean             secure;
    public boolean             multipart;
    public String              overrideUrl   = "";
    public boolean             chunked;
    public final ArrayList<Pair<String, FilePart>> fileParts = new ArrayList<>();
    public final ArrayList<Pair<String, String>>   params    = new ArrayList<>();
    /**
     * Set by writeFilePart when writing file bytes throws IOException, reset at the start of each
     * multipart write and returned negated.
     */
    private boolean writeFailed;

    /**
     * An empty url leaves every field at its default; a null url throws inside parseUrl, is logged
     * there and likewise leaves the defaults.
     */
    public HttpRequest(String url)
    {
        parseUrl(url);
    }

    /**
     * A null source gives a request with default fields. Headers are copied only when non-empty,
     * otherwise headers stays null. Parameters with an empty name or value are dropped, and so are
     * file parts with an empty name or null part. FilePart objects are shared, not duplicated. The
     * JSON body is rebuilt from its string form so edits to the copy leave the source alone; if
     * that parse fails the copy keeps an empty body.
     */
    public HttpRequest(HttpRequest other) {
        if (other != null) {
            baseUrl = other.baseUrl;
            cached = other.cached;
            appendParams = other.appendParams;
            host = other.host;
            method = other.method;
            secure = other.secure;
            multipart = other.multipart;
            overrideUrl = other.overrideUrl;
            chunked = other.chunked;
            if ((other.headers != null) && (!other.headers.isEmpty())) {
                headers = new HashMap<>(other.headers);
            }
            if (!CollectionUtils.isCollectionEmpty(other.params)) {
                for (Pair pair : other.params) {
                    if ((!TextUtils.isEmpty((CharSequence) pair.first)) && (!TextUtils.isEmpty((CharSequence) pair.second))) {
                        params.add(new Pair((String) pair.first, (String) pair.second));
                    }
                }
            }

            if (!CollectionUtils.isCollectionEmpty(other.fileParts)) {
                for (Pair pair : other.fileParts) {
                    if ((!TextUtils.isEmpty((CharSequence) pair.first)) && (pair.second != null)) {
                        fileParts.add(new Pair((String) pair.first, (HttpRequest.FilePart) pair.second));
                    }
                }
            }

            if (other.jsonBody.length() != 0) {
                try
                {
                    jsonBody = new JSONObject(other.jsonBody.toString());
                }
                catch (JSONException e)
                {
                    Log.error("HttpRequest", "copy Json failed");
                }
            }

        }
    }

    /**
     * Writes every parameter as a form field, then each file part, then the closing --boundary--
     * line, and closes the writer. Returns false only when a file's bytes failed to write;
     * form-field errors are logged without affecting the result.
     */
    public boolean writeMultipart(final PrintWriter writer, final OutputStream out, final String boundary)
    {
        writeFailed = false;
        if (hasParams())
        {
            for (Pair<String, String> p : this.params)
                writeFormField(writer, p.first, p.second, boundary);
        }
        if (hasFileParts())
        {
            for (final Pair<String, HttpRequest.FilePart> item : this.fileParts)
            {
                final String            fieldName = item.first;
                final HttpRequest.FilePart filePart  = item.second;

                if ((!fieldName.isEmpty()) && (filePart != null))
                    writeFilePart(writer, fieldName, filePart, out, boundary);
            }
        }
        writer.append("--").append(boundary).append("--").append("\r\n").flush();
        writer.close();

        return !writeFailed;
    }

    public void setSecure(boolean secure)
    {
        this.secure = secure;
    }

    public void setListener(RequestListener listener)
    {
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public void setMultipart(boolean multipart)
    {
        this.multipart = multipart;
    }

    public void setChunked(boolean chunked)
    {
        this.chunked = chunked;
    }

    public void setAppendParams(boolean append)
    {
        this.appendParams = append;
    }

    public boolean isCached()
    {
        return this.cached;
    }

    public void setCached(boolean cached)
    {
        this.cached = cached;
    }

    public void setErrorListener(RequestListener listener)
    {
    }

    public final void writeFilePart(final PrintWriter pw, final String fieldName, final HttpRequest.FilePart filePart, final OutputStream out, final String boundary)
    {
        try
        {
            pw.append("--" + boundary).append("\r\n");
            pw.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + filePart.fileName + "\"").append("\r\n");
            pw.append("Content-Type: " + filePart.contentType).append("\r\n");
            pw.append("\r\n");
            // Flush so the header text reaches its stream before the raw bytes go to out directly;
            // otherwise buffered text could land after the data.
            pw.flush();
            try
            {
                out.write(filePart.data);
                out.write("\r\n".getBytes());
                out.flush();
            }
            catch (IOException ex)
            {
                // Only an IOException from the byte writes marks a failure; any other exception,
                // such as one from a null data array, reaches the outer catch and is only logged.
                writeFailed = true;
                Log.errorWithThrowable("HttpRequest", "addFilePart", ex);
            }
        }
        catch (Exception ex)
        {
            Log.errorWithThrowable("HttpRequest", "addFilePart", ex);
        }
    }

    public final void writeFormField(final PrintWriter writer, final String name, final String value, final String boundary)
    {
        try
        {
            writer.append("--").append(boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append("\r\n");
            writer.append("\r\n");
            writer.append(value).append("\r\n");

            writer.flush();
        }
        catch (Exception ex)
        {
            Log.errorWithThrowable("HttpRequest", "addFormField", ex);
        }
    }

    /**
     * Empty keys and null values are ignored; other values are stored via toString(), and a
     * repeated key adds another entry rather than replacing.
     */
    public <T> void addParam(String key, T value)
    {
        if ((TextUtils.isEmpty(key)) || (value == null))
            return;
        params.add(new Pair(key, value.toString()));
    }

    /** The first value added under the key, or null. */
    public String getParameter(String key)
    {
        for (Pair<String, String> p : params)
            if (p.first.equals(key))
                return p.second;
        return null;
    }

    /** Drops every value added under the key. */
    public void removeParameter(String key)
    {
        // Walks from the end so that removing an entry does not shift indices still to be visited.
        for (int i = params.size() - 1; i >= 0; i--)
            if (params.get(i).first.equals(key))
                params.remove(i);
    }

    public void addFilePart(String name, byte[] data, String contentType, String fileName)
    {
        if ((TextUtils.isEmpty(name)) || (data == null))
            return;
        HttpRequest.FilePart file = new HttpRequest.FilePart(data, contentType, fileName);
        fileParts.add(new Pair(name, file));
    }

    public Map<String, String> getHeaders()
    {
        return headers;
    }

    public String getBaseUrl()
    {
        return this.baseUrl;
    }

    public RequestBody2 getBody()
    {
        return null;
    }

    public String getUrl()
    {
        // A non-empty overrideUrl is returned as is, with no parameters appended.
        return TextUtils.isEmpty(overrideUrl) ? buildUrlWithParams() : overrideUrl;
    }

    public RequestListener getListener()
    {
        return null;
    }

    public String getMethod()
    {
        return this.method;
    }

    /**
     * Joins parameters as name=value with '&', both sides URL-encoded in UTF-8 with '+' turned
     * into %20: (q, "a b") and (n, "1") give "q=a%20b&n=1". Empty names are skipped, and failures
     * such as a null value are rethrown through ExceptionUtils.wrap.
     */
    public String encodeParams()
    {
        String paramsString = "";
        if (!hasParams())
            return paramsString;
        try
        {
            boolean isFirstParam = true;
            for (Pair<String, String> p : params)
            {
                String n = p.first;
                String v = p.second;

                if (n.isEmpty())
                    continue;
                if (isFirstParam)
                    isFirstParam = false;
                else
                    paramsString = paramsString + "&";
                paramsString = paramsString + URLEncoder.encode(n, "UTF-8").replaceAll("\\+", "%20") + "=" + URLEncoder.encode(v, "UTF-8").replaceAll("\\+", "%20");
            }
            return paramsString;
        }
        catch (Throwable e)
        {
            throw ExceptionUtils.wrap(e);
        }
    }

    public List<Pair<String, String>> getParams()
    {
        // A new list, so adding to or removing from it leaves the request untouched; the Pair
        // objects themselves are shared.
        return new ArrayList<>(this.params);
    }

    public RequestListener getErrorListener()
    {
        return null;
    }

    public String buildUrlWithParams()
    {
        String url = "";

        if (!"".equals(baseUrl))
            url = baseUrl;
        if ((hasParams()) && (appendParams))
        {
            boolean isFirstParam = true;
            for (Pair<String, String> p : params)
            {
                String n = p.first;
                String v = p.second;

                if (n.isEmpty())
                    continue;
                if (isFirstParam)
                {
                    url = url + "?";
                    isFirstParam = false;
                }
                else
                {
                    url = url + "&";
                }
                try
                {
                    v = URLEncoder.encode(v, "UTF-8").replaceAll("\\+", "%20");
                }
                catch (UnsupportedEncodingException ex)
                {
                    Log.errorWithThrowable("HttpRequest", "getRequestURL", ex);
                }
                url = url + n + "=" + v;
            }
        }
        return url;
    }

    public boolean hasFileParts()
    {
        return !CollectionUtils.isCollectionEmpty(this.fileParts);
    }

    public boolean hasJsonBody()
    {
        return this.jsonBody.length() != 0;
    }

    public boolean hasBody()
    {
        return (hasParams()) || (hasFileParts()) || (hasJsonBody());
    }

    public boolean hasParam(@NonNull String key)
    {
        Objects.requireNonNull(key, "key can't be null");
        for (Pair<String, String> p : this.params)
        {
            if (key.equals(p.first))
                return true;
        }
        return false;
    }

    public boolean hasParams()
    {
        return !CollectionUtils.isCollectionEmpty(this.params);
    }

    /**
     * Splits on '?', taking the first piece as baseUrl and the second as the query. Each '&' pair
     * splits at its first '=' only, so values may contain '='. Values pass through UrlDecoder, and
     * pairs with an empty name or value, such as "b=" or "flag", are dropped. A URL made only of
     * '?' splits to an empty array and is ignored. The host is read last, so a malformed URL is
     * logged with baseUrl and params set but host left empty.
     */
    public final void parseUrl(String url)
    {
        try
        {
            if (url.length() == 0)
                return;
            String[] ary = url.split("\\?");
            if (ary.length == 0)
                return;
            this.baseUrl = ary[0];
            if (ary.length > 1)
            {
                String[] pair = ary[1].split("&");
                for (String s : pair)
                {
                    String[] param = s.split("=", 2);
                    String   k     = param[0];
                    String   v     = "";
                    if (param.length == 2)
                        v = UrlDecoder.decode(param[1]);
                    if ((TextUtils.isEmpty(k)) || (TextUtils.isEmpty(v)))
                        continue;
                    this.params.add(new Pair(k, v));
                }
            }
            URL u = new URL(ary[0]);
            this.host = u.getHost();
        }
        catch (Exception ex)
        {
            Log.errorWithThrowable("HttpRequest", "init", ex);
        }
    }

    public boolean isSecure()
    {
        return this.secure;
    }

    public boolean isMultipart()
    {
        return this.multipart;
    }

    public boolean isChunked()
    {
        return this.chunked;
    }

    /**
     * Writes file parts only, not parameters. With no file parts nothing is written, no writer is
     * created, out stays open and the result is true.
     */
    public boolean writeMultipartBody(final OutputStream out, final String boundary)
    {
        writeFailed = false;
        if (hasFileParts())
        {
            // The writer wraps out itself, so header text and file bytes share one stream, and
            // closing the writer at the end also closes out.
            final PrintWriter writer = new PrintWriter(out);
            for (Pair<String, HttpRequest.FilePart> item : this.fileParts)
            {
                String fieldName = item.first;
                HttpRequest.FilePart filePart = item.second;
                if ((!fieldName.isEmpty()) && (filePart != null))
                    writeFilePart(writer, fieldName, filePart, out, boundary);
            }
            writer.append("--").append(boundary).append("--").append("\r\n").flush();
            writer.close();
        }

        return !writeFailed;
    }

    /**
     * Writes the JSON as UTF-8 bytes and nothing when the body is empty; an IOException from out
     * reaches the caller.
     */
    public void writeJsonBody(final DataOutputStream out) throws IOException
    {
        if (hasJsonBody())
            out.write(this.jsonBody.toString().getBytes("UTF-8"));
    }

    public interface RequestBody2
    {
    }

    /**
     * An inner class, so each instance needs an enclosing HttpRequest; it keeps the given array
     * reference rather than a copy.
     */
    public class FilePart
    {
        public byte[] data;
        public String contentType;
        public String fileName;

        public FilePart(byte[] data, String contentType, String fileName)
        {
            this.data = data;
            this.contentType = contentType;
            this.fileName = fileName;
        }
    }
}
