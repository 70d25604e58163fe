/*
 * Static, blocking HTTP helpers built on HttpURLConnection: a Wi-Fi-gated reachability probe, a
 * raw file POST, a download to disk, and a hand-built multipart upload whose success depends on
 * the reply body. Each returns a boolean and catches its own exceptions, printing or dropping them
 * instead of throwing. None keeps state between calls, so they can be used in any order. Because
 * they block on network I/O, callers need a thread other than the main one.
 */
package com.drarivik.kbatterydoctor.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class NetworkClient
{

    public NetworkClient()
    {
    }

    /**
     * Returns true only when Wi-Fi is connected, the joined URL parses, and a GET yields a
     * response stream within the 5000 ms connect and read timeouts; the body itself is never read.
     * A 4xx or 5xx reply makes getInputStream throw, so it counts as unreachable. Being static
     * synchronized, concurrent probes run one at a time.
     */
    public static synchronized boolean isReachable(Context context, String baseUrl, String path)
    {
        if(!SystemInfo.isWifiConnected(context))
        {
            return false;
        }
        URL url;
        InputStream inputstream;
        inputstream = null;
        boolean flag = false;
        try
        {
            // The two parts are joined as-is, with no separator added; for example, base "a/" and
            // path "b" give "a/b". A null base becomes the text "null" through String.valueOf.
            url = new URL((new StringBuilder(String.valueOf(baseUrl))).append(path).toString());
        }
        catch(MalformedURLException malformedurlexception)
        {
            malformedurlexception.printStackTrace();
            return false;
        }
        try
        {
            HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
            httpurlconnection.setConnectTimeout(5000);
            httpurlconnection.setReadTimeout(5000);
            httpurlconnection.connect();
            inputstream = httpurlconnection.getInputStream();
            inputstream.close();
            httpurlconnection.disconnect();
            flag = true;
        }
        catch(IOException ioexception)
        {
            if(inputstream != null)
            {
                try
                {
                    inputstream.close();
                }
                catch(IOException ioexception1)
                {
                    ioexception1.printStackTrace();
                }
            }
            flag = false;
        }
        return flag;
    }

    /**
     * The POST body is the file's raw bytes copied in 1024-byte chunks, with no part headers or
     * boundary lines, unlike uploadMultipart. Success means the server answered HTTP 200. The
     * finally block closes both streams whatever happened.
     */
    public static boolean postFile(String address, File file)
    {
        boolean flag;
        FileInputStream fileinputstream;
        flag = false;
        fileinputstream = null;
        DataOutputStream dataoutputstream = null;
        try
        {
            fileinputstream = new FileInputStream(file);
            byte abyte0[] = new byte[1024];
            URL url = new URL(address);
            HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
            httpurlconnection.setDoInput(true);
            httpurlconnection.setDoOutput(true);
            httpurlconnection.setUseCaches(false);
            httpurlconnection.setRequestMethod("POST");
            httpurlconnection.setRequestProperty("Connection", "Keep-Alive");
            httpurlconnection.setRequestProperty("Content-Type", (new StringBuilder("multipart/form-data;boundary=")).append("***kbatterydoctor**").toString());
            dataoutputstream = new DataOutputStream(httpurlconnection.getOutputStream());
            do
            {
                // read returns -1 at end of file, which the i <= 0 test treats as the end of the
                // loop.
                int i = fileinputstream.read(abyte0, 0, 1024);
                if(i <= 0)
                {
                    break;
                }
                dataoutputstream.write(abyte0, 0, i);
            } while(true);
            dataoutputstream.flush();
            // getResponseCode waits for the server's reply to the flushed body, so this is where a
            // slow server blocks.
            if(httpurlconnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                flag = true;
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            if(fileinputstream != null)
            {
                try
                {
                    fileinputstream.close();
                }
                catch(IOException ioexception1)
                {
                    ioexception1.printStackTrace();
                }
            }
            if(dataoutputstream  != null) {
                try
                {
                    dataoutputstream.close();
                }
                catch(IOException ioexception2)
                {
                    ioexception2.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Saves the response body as dir + fileName, joined without a separator, so dir must already
     * end with one. ensureDir runs before the output file is created.
     */
    public static boolean downloadFile(String address, String dir, String fileName)
    {
        boolean flag;
        flag = false;
        {
            URL url;
            HttpURLConnection httpurlconnection;
            InputStream inputstream;
            try
            {
                url = new URL(address);
                httpurlconnection = (HttpURLConnection)url.openConnection();
                inputstream = httpurlconnection.getInputStream();
                FileUtils.ensureDir(dir);
                File file = new File((new StringBuilder(String.valueOf(dir))).append(fileName).toString());
                FileOutputStream fileoutputstream = new FileOutputStream(file);
                byte abyte0[] = new byte[1024];
                do
                {
                    int i = inputstream.read(abyte0);
                    if(i == -1)
                    {
                        break;
                    }
                    fileoutputstream.write(abyte0, 0, i);
                } while(true);
                inputstream.close();
                fileoutputstream.close();
                // The status is checked only after the body has been written and both streams
                // closed. A non-200 reply that still opens a stream therefore leaves its file on
                // disk while the method returns false.
                if(httpurlconnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    flag = true;
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                return false;
            }
        }
        return flag;
    }

    /**
     * Builds a single multipart/form-data part by hand, in this order: opening boundary,
     * Content-Disposition with the given field and file names, a blank line, the file bytes, then
     * the closing boundary ending in "--". Success needs the first reply line to be exactly "0";
     * any exception before that returns false.
     */
    public static boolean uploadMultipart(String fieldName, String fileName, String address, File file)
    {
        String as[];
        byte abyte0[];
        boolean flag;
        as = (new String[] {
            "***", "kbatterydoctor", "**"
        });
        flag = false;
        abyte0 = new byte[1024];
        try
        {
            HttpURLConnection httpurlconnection = (HttpURLConnection)(new URL(address)).openConnection();
            httpurlconnection.setDoInput(true);
            httpurlconnection.setDoOutput(true);
            httpurlconnection.setUseCaches(false);
            httpurlconnection.setRequestMethod("POST");
            httpurlconnection.setRequestProperty("Connection", "Keep-Alive");
            httpurlconnection.setRequestProperty("Content-Type", (new StringBuilder("multipart/form-data;boundary=")).append(as[0]).append(as[1]).append(as[2]).toString());
            DataOutputStream dataoutputstream = new DataOutputStream(httpurlconnection.getOutputStream());
            // Each delimiter is "--" plus the same boundary pieces used in the Content-Type
            // header, followed by CRLF. A different string here would not match the declared
            // boundary.
            dataoutputstream.writeBytes((new StringBuilder("--")).append(as[0]).append(as[1]).append(as[2]).append("\r\n").toString());
            dataoutputstream.writeBytes((new StringBuilder("Content-Disposition: form-data; name=\"")).append(fieldName).append("\"; filename=\"").append(fileName).append("\"\r\n").toString());
            dataoutputstream.writeBytes("\r\n");
            dataoutputstream.flush();
            FileInputStream fileinputstream = new FileInputStream(file);
            do
            {
                int i = fileinputstream.read(abyte0, 0, 1024);
                if(i <= 0)
                {
                    break;
                }
                dataoutputstream.write(abyte0, 0, i);
            } while(true);
            fileinputstream.close();
            dataoutputstream.writeBytes("\r\n");
            dataoutputstream.writeBytes((new StringBuilder("--")).append(as[0]).append(as[1]).append(as[2]).append("--\r\n").toString());
            dataoutputstream.flush();
            dataoutputstream.close();
            DataInputStream datainputstream = new DataInputStream(httpurlconnection.getInputStream());
            String s3 = datainputstream.readLine();
            // compareTo returning 0 means the first line equals "0" exactly. A null line, meaning
            // an empty reply body, counts as failure.
            if(s3 != null && s3.compareTo("0") == 0)
            {
                flag = true;
            }
            try
            {
                datainputstream.close();
            }
            catch(Exception exception1)
            {
                // A failure while closing the reply stream still returns the result already
                // decided.
                return flag;
            }
        }
        catch(Exception exception)
        {
            return false;
        }
        return flag;
    }
}
