/*
 * Runs the app's update check and package download. checkUpdate sends an encrypted query of device
 * and version data, parses the returned command list, stores upgrade arguments in a version
 * properties file and ad arguments in an ads properties file, and reports five flags. buildQuery,
 * joinSortedIds and queryParamNames build that query, findCmdByType matches commands, and
 * saveUpdateCmdIds remembers seen command ids in the update_cmds_id preferences. downloadFile then
 * fetches the package with optional resume, checkMd5 verifies it against the stored md5, and
 * openFile hands the result to a viewer or installer. The static synchronized methods share one
 * class-level lock, so only one download or property fill runs at a time.
 */
package com.drarivik.kbatterydoctor.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.FileDigest;
import com.drarivik.kbatterydoctor.util.NetworkClient;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor.util.StorageUtil;
import com.drarivik.kbatterydoctor.util.SystemInfo;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateUtils
{

    /**
     * Reverses the string encryption used for the query and the stored version, using the same key
     * literal as the other calls in this class.
     */
    public static String decode(String text)
    {
        return DeviceUtils.decryptString("YOUR_KEY", text);
    }

    /**
     * Builds the recent_id query value by copying the ids, so the caller's array keeps its order,
     * and sorting the copy ascending. It drops the -1 placeholders for empty slots and joins the
     * rest with commas; e.g. {5,-1,3,-1,-1} sorts to {-1,-1,-1,3,5} and yields 3,5, while an array
     * of all -1 yields an empty string.
     */
    private static String joinSortedIds(int[] ids)
    {
        int count = ids.length;
        StringBuilder builder = new StringBuilder();
        int[] sortedIds = new int[count];
        int i = 0;
        while (i < count)
        {
            sortedIds[i] = ids[i];
            i += 1;
        }
        Arrays.sort(sortedIds);
        i = 0;
        while (i < count)
        {
            if (sortedIds[i] != -1)
                builder.append(sortedIds[i]).append(",");
            i += 1;
        }
        int length = builder.length();
        // Trims the trailing comma left by the loop; an empty builder means no ids were kept.
        return length > 0 ? builder.substring(0, length - 1) : "";
    }

    /**
     * Pairs names and values by index into name=value pairs joined with &, e.g. {ver,os} with
     * {12,Android} gives ver=12&os=Android. Returns null when the two arrays differ in length.
     * Values are appended as given, so any URL encoding must be done by the caller.
     */
    private static String buildQuery(String[] names, String[] values)
    {
        int count = names.length;
        if (count != values.length)
            return null;
        StringBuilder builder = new StringBuilder();
        int i = 0;
        int last = count - 1;
        for (; i < last; i++)
        {
            builder.append(names[i]).append("=").append(values[i]).append("&");
        }
        // The last pair is written outside the loop so no trailing & is added.
        builder.append(names[i]).append("=").append(values[i]);
        return builder.toString();
    }

    // The "type" of each command is compared in its encrypted form
    private static JSONObject findCmdByType(JSONArray cmds, String type) throws JSONException
    {
        // Scans in array order and returns the first match, so a duplicated type uses its earliest
        // entry. Null means there is no command of that type, and a non-object element makes
        // getJSONObject throw JSONException to the caller.
        int count = cmds.length();
        for (int i = 0; i < count; i++)
        {
            JSONObject cmd = cmds.getJSONObject(i);
            // The plain type is re-encrypted on every iteration, so a match needs encryptString to
            // give the same output for the same input each time.
            if (cmd != null && DeviceUtils.encryptString("YOUR_KEY", type).equals(cmd.get("type")))
                return cmd;
        }
        return null;
    }

    // Shifts the stored command ids one slot up and stores the newest one as "id0"
    private static void saveUpdateCmdIds(Context context, int[] ids, int newestId)
    {
        // With five ids read as id0..id4, ids[0..3] move to id1..id4 and ids[4] is dropped, so the
        // preferences keep the five most recent ids; e.g. {7,6,5,4,3} with newest 8 stores
        // 8,7,6,5,4. A newest id of -1 still takes slot id0 and is later skipped by joinSortedIds.
        SharedPreferences.Editor editor = context.getSharedPreferences("update_cmds_id", Context.MODE_PRIVATE).edit();
        int last = ids.length - 1;
        for (int i = 0; i < last; i++)
        {
            editor.putInt("id" + (i + 1), ids[i]);
        }
        editor.putInt("id0", newestId);
        // commit writes synchronously, so the next checkUpdate reads the shifted ids.
        editor.commit();
    }

    public static void openFile(String path, Context context)
    {
        // Starts a VIEW activity for a local file, choosing the MIME type from its extension; the
        // NEW_TASK flag lets this start from a non-activity context.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        String name = file.getName();
        // The extension is the text after the last dot, lowercased; with no dot, lastIndexOf gives
        // -1 and the whole name becomes the extension, e.g. README gives readme and falls to the
        // wildcard type.
        String extension = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        String type;
        if (extension.equals("m4a") || extension.equals("mp3") || extension.equals("mid") || extension.equals("xmf")
                || extension.equals("ogg") || extension.equals("wav"))
        {
            type = "audio";
        }
        else if (extension.equals("3gp") || extension.equals("mp4"))
        {
            type = "video";
        }
        else if (extension.equals("jpg") || extension.equals("gif") || extension.equals("png") || extension.equals("jpeg")
                || extension.equals("bmp"))
        {
            type = "image";
        }
        else if (extension.equals("apk"))
        {
            type = "application/vnd.android.package-archive";
        }
        else
        {
            type = "*";
        }
        intent.setDataAndType(uri, !extension.equals("apk") ? type + "/*" : type);
        context.startActivity(intent);
    }

    private static synchronized void fillProperties(Properties properties, JSONArray args)
    {
        // Copies each name/value pair from the args array into the properties. An entry that is
        // not an object, or lacks name or value, throws JSONException, which is logged and skips
        // only that entry. A later duplicate name overwrites the earlier value.
        int count = args.length();
        for (int i = 0; i < count; i++)
        {
            try
            {
                JSONObject arg = args.getJSONObject(i);
                if (arg != null)
                    properties.put(arg.get("name"), arg.get("value"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static synchronized boolean downloadFile(DownloadListener listener, String url, String localPath, long position)
            throws UpdateException
    {
        // Streams url into localPath in 10240-byte chunks, starting at byte position to resume a
        // partial file, and reports progress to the optional listener. It validates the URL, opens
        // the connection, opens the file, then loops until the stream ends or shouldContinue
        // returns false. Each failing stage closes what is open and throws UpdateException with
        // its own UpdateError; a normal finish returns true.
        boolean keepGoing = true;
        if (!URLUtil.isNetworkUrl(url))
            throw new UpdateException(UpdateError.NetworkAddressNotValid, url);
        URL remoteUrl;
        try
        {
            remoteUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            throw new UpdateException(UpdateError.NetworkAddressNotValid, url);
        }
        int contentLength;
        InputStream input;
        try
        {
            HttpURLConnection connection = (HttpURLConnection) remoteUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setAllowUserInteraction(true);
            connection.connect();
            // The total comes from this first, unranged request, so it is the full file size
            // rather than the remaining part; getContentLength gives -1 when the server sends no
            // length.
            contentLength = connection.getContentLength();
            if (position > 0L)
            {
                // Reconnect and resume from the already downloaded position
                connection.disconnect();
                connection = (HttpURLConnection) remoteUrl.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                connection.setAllowUserInteraction(true);
                // Range must be set before connect, which is why a fresh connection is opened;
                // e.g. position 4000 sends bytes=4000-.
                connection.setRequestProperty("Range", "bytes=" + position + "-");
                connection.connect();
            }
            input = connection.getInputStream();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new UpdateException(UpdateError.CreateNetworkConnectionError, url);
        }
        if (input == null)
            throw new UpdateException(UpdateError.CreateNetworkConnectionError, url);
        RandomAccessFile file;
        try
        {
            // Mode rw keeps any bytes already in the file, and seeking to position lines the
            // resumed bytes up after them.
            file = new RandomAccessFile(localPath, "rw");
            if (position > 0L)
                file.seek(position);
        }
        catch (IOException e)
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException ignored)
                {
                }
            }
            throw new UpdateException(UpdateError.CreateLocalFileFailed, localPath);
        }
        // The first report gives the starting point, so a resumed download shows e.g. 4000 of
        // 10000 before any read.
        if (listener != null)
            listener.onProgress(position, contentLength);
        byte[] buffer = new byte[10240];
        do
        {
            int read;
            try
            {
                read = input.read(buffer);
            }
            catch (IOException e)
            {
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                }
                try
                {
                    file.close();
                }
                catch (IOException ignored)
                {
                }
                e.printStackTrace();
                throw new UpdateException(UpdateError.NetworkFileDownloadAbort, url);
            }
            // read returns -1 at end of stream, which ends the loop as a completed download.
            if (read <= 0)
                break;
            position += (long) read;
            if (listener != null)
            {
                listener.onProgress(position, contentLength);
                // The chunk just read is still written below, so after shouldContinue returns
                // false the file holds every byte counted in position before the loop exits.
                keepGoing = listener.shouldContinue();
            }
            try
            {
                file.write(buffer, 0, read);
            }
            catch (IOException e)
            {
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                }
                try
                {
                    file.close();
                }
                catch (IOException closeError)
                {
                    closeError.printStackTrace();
                }
                throw new UpdateException(UpdateError.LocalFileAccessWriteError, url);
            }
        }
        while (keepGoing);
        // The final report carries the last position whether the stream ended or the listener
        // stopped the loop; both paths return true.
        if (listener != null)
            listener.onProgress(position, contentLength);
        try
        {
            input.close();
            file.close();
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new UpdateException(UpdateError.NetworkFileDownloadAbort, url);
        }
    }

    public static boolean checkMd5(String path, String expectedMd5)
    {
        boolean matches;
        try
        {
            // Compares the file's MD5 text from FileDigest with expectedMd5 by exact string
            // equality, so the stored value must use the same form as FileDigest's output. A null
            // expected value or any exception from hashing yields false.
            matches = expectedMd5 == null ? false : expectedMd5.equals(FileDigest.fileDigest(path, "MD5"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            matches = false;
        }
        return matches;
    }

    /*
     * Result flags: [0] a newer version is available, [1] forced update, [2] prompt the user,
     * [3] the saved version file was used, [4] the downloaded package is already verified.
     */
    public static boolean[] checkUpdate(Properties properties, Context context)
    {
        // cmdId stays -1 unless an upgrade command is found; it is the value saveUpdateCmdIds
        // stores as the newest id.
        int cmdId = -1;
        boolean[] result = new boolean[5];
        int j = 0;
        while (j < 5)
        {
            result[j] = false;
            j += 1;
        }
        // Slots are filled by index to match queryParamNames, since buildQuery pairs the two
        // arrays position by position; e.g. values[2] holds SDK_INT under osver.
        String[] values = new String[10];
        int[] ids = new int[5];
        SharedPreferences preferences = context.getSharedPreferences("update_cmds_id", Context.MODE_PRIVATE);
        j = 0;
        while (j < 5)
        {
            ids[j] = preferences.getInt("id" + j, -1);
            j += 1;
        }
        values[0] = ("" + SystemInfo.getVersionCode(context));
        values[1] = "Android";
        values[2] = ("" + Build.VERSION.SDK_INT);
        values[3] = DeviceUtils.getDeviceId(context);
        try
        {
            // The model name can contain spaces or other reserved characters, so it is URL-encoded
            // before it goes into the query; if encoding fails, the slot stays null.
            values[4] = URLEncoder.encode(Build.MODEL, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        values[5] = context.getString(R.string.channelbase);
        values[6] = PreferenceStore.getInstance(context).getKbdUuid();
        values[7] = "drarivik";
        values[8] = "kbatterydoctor";
        // recent_id lists command ids seen in earlier checks, without the -1 empty slots.
        values[9] = joinSortedIds(ids);
        // The whole name=value query is encrypted, then URL-encoded into the c parameter. httpGet
        // returns null on any failure or non-200 status, which leads to the saved-file path below.
        String response = httpGet("http://push-service.example/messenger-front-mobile/getj", "v=1&c=" + URLEncoder.encode(DeviceUtils.encryptString("YOUR_KEY", buildQuery(queryParamNames, values))));
        File versionFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + "version.properties");
        String apkPath = StorageUtil.getAppDir() + File.separator + "kBatteryDoctor.apk";
        File tmpFile = new File(StorageUtil.getAppDir() + File.separator + "kBatteryDoctor.tmp");
        File apkFile = new File(apkPath);
        // Without a saved version file, a partial tmp file or downloaded apk has no md5 or version
        // to check against, so both are removed.
        if (!versionFile.exists())
        {
            tmpFile.delete();
            apkFile.delete();
        }
        if (response != null && !"".equals(response))
        {
            FileOutputStream output = null;
            try
            {
                JSONObject json = new JSONObject(response);
                // Only ec equal to 1 with a cmds array counts as a usable answer; anything else
                // falls back to the saved version file through result[3].
                if (json.getInt("ec") == 1 && json.has("cmds"))
                {
                    JSONArray cmds = json.getJSONArray("cmds");
                    JSONObject upgradeCmd = findCmdByType(cmds, "upgrade_mobile_client");
                    if (upgradeCmd != null)
                    {
                        JSONArray args = upgradeCmd.getJSONArray("args");
                        // getJSONArray and getInt throw if args or id is missing, which jumps to
                        // the JSONException handler before the version file is touched.
                        cmdId = upgradeCmd.getInt("id");
                        fillProperties(properties, args);
                        // interval is read from the top-level response, not from the command, and
                        // is stored with the upgrade arguments.
                        properties.put("interval", "" + json.getInt("interval"));
                        // A new upgrade command replaces everything from the previous one, so
                        // partial and complete downloads and the old version file are deleted
                        // before the new arguments are saved.
                        tmpFile.delete();
                        apkFile.delete();
                        versionFile.delete();
                        output = new FileOutputStream(versionFile);
                        properties.save(output, "version.properties");
                        // result[0] is set here without comparing versions; the server's reply
                        // alone marks an update as available.
                        result[0] = true;
                    }
                    else
                    {
                        result[3] = true;
                        cmdId = -1;
                    }
                    JSONObject adsCmd = findCmdByType(cmds, "ads_mobile_client");
                    if (adsCmd != null)
                    {
                        JSONArray args = adsCmd.getJSONArray("args");
                        Properties adsProperties = new Properties();
                        fillProperties(adsProperties, args);
                        adsProperties.put("interval", "" + json.getInt("interval"));
                        FileOutputStream adsOutput = new FileOutputStream(new File(context.getFilesDir().getAbsolutePath() + File.separator + "ads.properties"));
                        try
                        {
                            // The image is fetched into the files directory as adimage.jpg before
                            // the ads properties are saved, and the file stream is closed even if
                            // either step throws.
                            NetworkClient.downloadFile(adsProperties.getProperty("image"), context.getFilesDir().getAbsolutePath() + File.separator, "adimage.jpg");
                            adsProperties.save(adsOutput, "ads.properties");
                        }
                        finally
                        {
                            adsOutput.close();
                        }
                        // The ad is enabled with its id only after the image fetch and the save
                        // have both returned.
                        PreferenceStore.getInstance(context).setAdShow(true, adsProperties.getProperty("id"));
                    }
                }
                else
                {
                    result[3] = true;
                    cmdId = -1;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (output != null)
                {
                    try
                    {
                        output.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Runs for every non-empty response, even one that fails to parse, so the id list
            // shifts each time; with no upgrade command, -1 is stored.
            saveUpdateCmdIds(context, ids, cmdId);
        }
        else
        {
            result[3] = true;
        }
        // When the server gave no upgrade command, the previously saved version file decides
        // whether an update is still pending.
        if (result[3])
        {
            if (versionFile.exists() && versionFile.isFile())
            {
                FileInputStream input = null;
                try
                {
                    input = new FileInputStream(versionFile);
                    properties.load(input);
                    int versionCode = SystemInfo.getVersionCode(context);
                    // ver is stored encrypted, so it is decrypted before parsing; a value that
                    // does not parse leaves -1, which is treated as no newer version for any
                    // non-negative installed code.
                    String latestVersion = DeviceUtils.decryptString("YOUR_KEY", (String) properties.get("ver"));
                    int latestVersionCode = -1;
                    try
                    {
                        latestVersionCode = Integer.parseInt(latestVersion);
                    }
                    catch (NumberFormatException ignored)
                    {
                    }
                    // E.g. installed 120 and saved 125 means an update is pending. An existing apk
                    // is flagged verified only when its MD5 matches the saved md5; otherwise it is
                    // deleted, and the tmp file is always removed.
                    if (versionCode < latestVersionCode)
                    {
                        result[0] = true;
                        if (apkFile.exists())
                        {
                            tmpFile.delete();
                            if (checkMd5(apkFile.getAbsolutePath(), properties.getProperty("md5")))
                                result[4] = true;
                            else
                                apkFile.delete();
                        }
                    }
                    else
                    {
                        // The installed version is current or newer, so all saved update files are
                        // removed and result[3] is cleared because the saved file no longer
                        // applies.
                        tmpFile.delete();
                        apkFile.delete();
                        versionFile.delete();
                        result[3] = false;
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (input != null)
                    {
                        try
                        {
                            input.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else if (versionFile.exists() && versionFile.isDirectory())
            {
                // A directory at the version path cannot be loaded as properties; delete removes
                // it only if it is empty.
                result[3] = false;
                versionFile.delete();
            }
        }
        // force and prompt come from whatever the properties now hold: fresh server arguments, the
        // loaded version file, or entries the caller put in beforehand. A missing key gives false.
        result[1] = "1".equals(properties.get("force"));
        result[2] = "1".equals(properties.get("prompt"));
        return result;
    }

    public static int getApkVersionCode(String path, Context context)
    {
        // Reads the version code of an apk file on disk without installing it; returns -1 when the
        // archive cannot be parsed.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        return packageInfo != null ? packageInfo.versionCode : -1;
    }

    private static String httpGet(String url, String query)
    {
        try
        {
            // Sends a GET with the query appended after a question mark and returns the UTF-8 body
            // with every line ended by a newline, e.g. lines a and b give a, newline, b, newline.
            // Any status other than 200, a bad URL or an I/O error returns null.
            HttpURLConnection connection = (HttpURLConnection) (query == null ? new URL(url) : new URL(url + "?" + query))
                    .openConnection();
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Both timeouts are 120000 ms, so a slow server can hold the calling thread for up to
            // two minutes per phase.
            connection.setReadTimeout(120000);
            connection.setConnectTimeout(120000);
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                while (true)
                {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    buffer.append(line).append("\n");
                }
                reader.close();
                connection.disconnect();
                return buffer.toString();
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parameter names in the order checkUpdate fills its values array. Adding or reordering a name
     * needs the matching change there, and both arrays must keep the same length or buildQuery
     * returns null.
     */
    public static final String[] queryParamNames = { "ver", "os", "osver", "imei", "device", "tunnel", "uid", "oem", "product", "recent_id" };

}
