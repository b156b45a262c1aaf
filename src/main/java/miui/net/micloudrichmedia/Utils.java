/*
 * Uploads and downloads rich-media files against a cloud service, building one request object per
 * call and reading the server's result code from each JSON response. An upload first picks a chunk
 * size from the current network and registers a connectivity receiver that can change that size
 * while chunks are sent. It then asks the server whether the file already exists and, if not,
 * sends the file chunk by chunk, reacting to each result code. A download checks its arguments,
 * fetches a download-URL record and pulls the bytes from the URL in that record. Every request
 * sends the cookie and token set by updateToken; until that is called, both are null.
 */
package miui.net.micloudrichmedia;

import android.accounts.Account;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import mifx.miui.net.exception.CloudServiceFailureException;
import mifx.miui.net.exception.FileTooLargeException;
import mifx.miui.net.exception.InvalidWritePositionException;
import mifx.miui.net.exception.MiCloudParameterError;

import org.apache.commons.codec.DecoderException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Utils {
    /**
     * Cookie string built by getCookies in updateToken and sent with every request.
     */
    private String mCookie;
    private Context mContext;
    private ExtendedAuthToken mExtAuthToken;
    /**
     * Bytes per upload chunk, where 0 means no usable connection. It is written by preDownload,
     * upload and the connectivity receiver, and uploadFile takes a fresh copy of it for each
     * chunk.
     */
    int mCurrentUploadChunk;
    /**
     * Created on first registration and reused for later uploads.
     */
    private NetworkConnectivityChangedReceiver mNetworkConnectivityReceiver;
    private String mUserId;
    /**
     * Service URL handed to every request object; null when the two-argument constructor was used.
     */
    private String mUrl;
    /**
     * Gets onStart and onCompleted during uploads and is also passed to full-file MFS downloads,
     * but not to thumbnail downloads.
     */
    private MiCloudRichMediaManager.TransmissionProgress mTransmissionProgress;

    /**
     * Replaces the listener for later uploads and for full-file MFS downloads alike.
     */
    public void setUploadStatusListener(MiCloudRichMediaManager.TransmissionProgress transmissionProgress) {
        mTransmissionProgress = transmissionProgress;
    }

    /**
     * Leaves the URL and the progress listener null.
     */
    Utils(Context context, String userId) {
        this(context, userId, null, null);
    }

    Utils(Context context, String userId, String url, MiCloudRichMediaManager.TransmissionProgress transmissionProgress) {
        // Only the user id is checked here; the token arrives later through updateToken.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException(
                    "The userId and authtoken should not be null");
        }
        mUserId = userId;
        mContext = context;
        mUrl = url;
        mTransmissionProgress = transmissionProgress;
    }

    /**
     * Rebuilds the cookie from the fixed user id and the token's authToken, so each token refresh
     * also refreshes the cookie sent with requests.
     */
    void updateToken(ExtendedAuthToken extAuthToken) {
        if (extAuthToken == null) {
            throw new IllegalArgumentException(
                    "The authtoken should not be null");
        }
        mCookie = getCookies(mUserId, extAuthToken.authToken);
        mExtAuthToken = extAuthToken;
    }

    /**
     * Each call registers the receiver again, so each call must be matched by one
     * unregisterConnectivityReceiver; upload does this in its finally block.
     */
    private void registerConnectivityReceiver() {
        MiCloudRichMediaManager.log("Register network connectivity changed receiver");
        if (mNetworkConnectivityReceiver == null) {
            mNetworkConnectivityReceiver = new NetworkConnectivityChangedReceiver(this);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(mNetworkConnectivityReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver() {
        MiCloudRichMediaManager.log("Unregister network connectivity changed receiver");
        mContext.unregisterReceiver(mNetworkConnectivityReceiver);
    }

    /**
     * Example: user id "42" and token "abc" give "serviceToken=abc; userId=42".
     */
    static String getCookies(String userId, String serviceToken) {
        return "serviceToken=" + serviceToken + "; userId=" + userId;
    }

    /**
     * Downloads one file into outputFile and reports OK, Error or Unsupported. Argument and
     * network errors from preDownload are thrown before any request is made.
     */
    MicloudDownload.Result download2(Account account, String fileId, String type, File outputFile) throws NetworkErrorException, IOException, CloudServiceFailureException, MiCloudParameterError, JSONException {
        MicloudDownload.Result rev = null;
        preDownload(fileId, type);
        try {
            JSONObject downloadUrlResult = getDownloadUrl2(fileId, type);
            if (downloadUrlResult == null) {
                rev = MicloudDownload.Result.Error;
            } else if (downloadUrlResult.has("mfs")|| MiCloudRichMediaSupportedFileType.isMiXin2(type)) {
                byte[] data = downloadFromMfs(downloadUrlResult, type);
                // A null here means the record lacked a URL or a digest; the output file is left
                // untouched.
                if (data == null) {
                    return MicloudDownload.Result.Error;
                }
                // The whole payload is held in memory and written in one call, which creates or
                // truncates outputFile.
                OutputStream output = new FileOutputStream(outputFile);
                output.write(data);
                output.close();
                rev = MicloudDownload.Result.OK;
            } else if (downloadUrlResult.has("kss")) {
                rev = downloadFromKss(account, downloadUrlResult, outputFile);
            } else {
                rev = MicloudDownload.Result.Unsupported;
            }
        } catch (DecoderException e) {
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            rev = MicloudDownload.Result.Error;
        }
        return rev;
    }

    /**
     * Downloads a thumbnail of a file into outputFile. Only MiXin2 types are served; every other
     * supported type gets Unsupported, even when its record has an MFS entry.
     */
    MicloudDownload.Result downloadThumb2(Account account, String fileId, String type, File outputFile,
                                          String thumb, String scale) throws NetworkErrorException, IOException, CloudServiceFailureException, MiCloudParameterError, JSONException {
        MicloudDownload.Result rev = null;
        preDownload(fileId, type);
        try {
            JSONObject downloadUrlResult = getDownloadUrl2(fileId, type);
            if (downloadUrlResult == null) {
                rev = MicloudDownload.Result.Error;
            } else if (MiCloudRichMediaSupportedFileType.isMiXin2(type)) {
                byte[] data = downloadThumbFromMfs(downloadUrlResult, type, thumb, scale);
                if (data == null) {
                    return MicloudDownload.Result.Error;
                }
                OutputStream output = new FileOutputStream(outputFile);
                output.write(data);
                output.close();
                rev = MicloudDownload.Result.OK;
            } else {
                rev = MicloudDownload.Result.Unsupported;
            }
        } catch (DecoderException e) {
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        }
        return rev;
    }

    /**
     * Returns the file contents as bytes, or null when the record has neither an "mfs" nor a "kss"
     * entry, when a KSS fetch does not report OK, or when the URL is malformed.
     */
    byte[] download2(Account account, String fileId, String type) throws NetworkErrorException,
            IOException, CloudServiceFailureException, MiCloudParameterError, JSONException {
        byte[] ret = null;
        preDownload(fileId, type);
        try {
            JSONObject downloadUrlResult = getDownloadUrl2(fileId, type);
            if (downloadUrlResult != null) {
                // No type is passed on, so the URL fields are always read from the nested "mfs"
                // object, even for MiXin2 types.
                if (downloadUrlResult.has("mfs")) {
                    ret = downloadFromMfs(downloadUrlResult);
                } else if (downloadUrlResult.has("kss")) {
                    // A KSS download goes through a cache file named after the file id, which is
                    // read back into memory and then removed.
                    File outputFile = new File(mContext.getCacheDir() + File.separator + fileId);
                    if (downloadFromKss(account, downloadUrlResult, outputFile) == MicloudDownload.Result.OK) {
                        InputStream is = null;
                        try {
                            is = new FileInputStream(outputFile);
                            // The array is sized from available() and filled by a single read.
                            ret = new byte[is.available()];
                            is.read(ret);
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                            // The cache file is deleted whether or not the read succeeded, so no
                            // copy stays in the cache directory.
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                        }
                    }
                }
            }
        } catch (DecoderException e) {
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        } catch (URISyntaxException e) {
            // A malformed URL is only logged, and the method then returns null.
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Checks the download arguments and refreshes the chunk size, because getChunkSize's zero
     * result is what detects a missing connection. The size itself is not used by downloads.
     */
    private void preDownload(String fileId, String type) throws NetworkErrorException {
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException(
                    "The download parameters should not be null");
        }
        if (!MiCloudRichMediaSupportedFileType.isSupported(type)) {
            throw new IllegalArgumentException(String.format(
                    "The type %s is not supported", type));
        }
        mCurrentUploadChunk = getChunkSize(mContext);
        if (mCurrentUploadChunk == 0) {
            throw new NetworkErrorException("Network is not connected");
        }
    }

    /**
     * Returns null for a null entity without touching the network. Otherwise it returns the
     * server's result or throws; it never returns null after the entity has been opened.
     */
    UploadResult upload(UploadEntity entity, Collection<String> shareTo) throws NetworkErrorException,
            IOException, CloudServiceFailureException, FileTooLargeException, MiCloudParameterError {
        if (entity == null) {
            MiCloudRichMediaManager.log("The file should not be null");
            return null;
        }
        mCurrentUploadChunk = getChunkSize(mContext);

        if (mCurrentUploadChunk == 0) {
            throw new NetworkErrorException("Network is not connected");
        }

        // Lets the chunk size follow network changes while the chunk loop runs.
        registerConnectivityReceiver();

        try {
            // The entity is opened before the existence check because both the check and the chunk
            // loop read it; the finally block closes it again.
            entity.open();
            UploadResult result = getFileId(entity, shareTo);
            // The check result counts as an existing file only when it carries a fileId or a
            // shareId; otherwise the file is sent in chunks.
            if (result == null || (TextUtils.isEmpty(result.fileId) && TextUtils.isEmpty(result.shareId))) {
                result = uploadFile(entity, shareTo);
                if (result == null) {
                    throw new CloudServiceFailureException("Cloud server fails when upload files");
                }
                MiCloudRichMediaManager.log("The file upload success:" + result);
                return result;
            } else {
                MiCloudRichMediaManager.log("The file already exist:" + result);
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InvalidWritePositionException e) {
            e.printStackTrace();
        } finally {
            entity.close();
            unregisterConnectivityReceiver();
        }
        throw new CloudServiceFailureException("Cloud server fails when upload files");
    }

    /**
     * Sends the entity chunk by chunk until the offset reaches the length, and returns the parsed
     * result of the last chunk. Each pass copies mCurrentUploadChunk, so a size set by the
     * receiver takes effect from the next chunk on.
     */
    private UploadResult uploadFile(UploadEntity entity, Collection<String> shareTo)
            throws IOException, CloudServiceFailureException, FileTooLargeException,
            InvalidWritePositionException, MiCloudParameterError, JSONException {
        int errorCount = 0;
        while (entity.getOffset() < entity.getLength()) {
            int currentUploadChunk = mCurrentUploadChunk;
            // The chunk index is the offset divided by the current size; for example, offset
            // 204800 with 102400-byte chunks logs chunk 2. A size that changes mid-upload can make
            // this index jump.
            MiCloudRichMediaManager.log("Current chunk size is:" + currentUploadChunk + " the " + entity.getOffset() / currentUploadChunk + " chunk");
            boolean isFirst = entity.isFirstChunk();
            boolean isLast = entity.isLastChunk(currentUploadChunk);
            UploadRequest uploadRequest = new UploadChunkRequest(entity, isLast, currentUploadChunk, entity.getOffset(), mUrl, mTransmissionProgress);
            // onStart fires only for the first chunk; a reset offset can make it fire again.
            if (isFirst && mTransmissionProgress != null) {
                mTransmissionProgress.onStart();
            }
            // The share list goes with every chunk, joined by commas, for example "a,b".
            if (shareTo != null && !shareTo.isEmpty()) {
                uploadRequest.addParam("shareTo", TextUtils.join(",", shareTo));
            }
            JSONObject response = uploadRequest.request(mUserId, mExtAuthToken, mCookie);
            if (response == null) {
                throw new CloudServiceFailureException("Cloud service fails when upload file");
            }
            ResponseParameters p = ResponseParameters.parseResponse(response);
            // the retry counter only runs over consecutive 80002 responses
            if (p.mCode != 80002) {
                errorCount = 0;
            }
            // Code 0 on a first chunk that is not also the last must carry a temp id and a hosting
            // server, which are stored on the entity. If either is missing, the upload aborts with
            // IllegalStateException. A middle chunk with code 0 needs no handling.
            if (p.mCode == 0) {
                if (isFirst && !isLast) {
                    entity.mTempId = p.mData.optString("tmpid", null);
                    entity.mHostingServer = p.mData.optString("_hostingserver", null);
                    if (TextUtils.isEmpty(entity.mTempId) || TextUtils.isEmpty(entity.mHostingServer)) {
                        throw new IllegalStateException("Server error: The first chunk's response does not contain the tempid or hosting server");
                    }
                } else if (isLast) {
                    if (mTransmissionProgress != null) {
                        mTransmissionProgress.onCompleted();
                    }
                    return UploadResult.fromJson(p.mData);
                }
            } else if (p.mCode == 80005) {
                entity.resetOffset();
            } else if (p.mCode == 80002) {
                // wait and resend the chunk, at most three times
                if (errorCount == 3) {
                    throw new IOException("Read file error");
                }
                try {
                    // If the sleep is interrupted, the count is not raised, so that attempt does
                    // not use up a retry.
                    Thread.sleep(5000);
                    ++errorCount;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (p.mCode == 80001) {
                // Codes 80001, 80003, 80004 and 10008 end the upload with their own exception
                // types; any other non-zero code is not handled here, and the loop goes on.
                throw new IOException("The file digest error");
            } else if (p.mCode == 80003) {
                throw new InvalidWritePositionException("Can't write file at offset:" + entity.getOffset());
            } else if (p.mCode == 80004) {
                throw new FileTooLargeException("The file size:" + entity.getLength() + " exceeds the limit");
            } else if (p.mCode == 10008) {
                throw new MiCloudParameterError(p.mDescription);
            }
        }
        // Reached when the loop ends without a successful last chunk; an entity of length 0 never
        // enters the loop and lands here at once.
        throw new IOException("Read file error");
    }

    /**
     * Asks the server whether the file is already stored. Code 0 always yields an UploadResult,
     * even when the file is unknown, so upload decides by checking that result's fileId and
     * shareId. Any other code, or no response, throws.
     */
    UploadResult getFileId(UploadEntity file, Collection<String> shareTo) throws CloudServiceFailureException, MiCloudParameterError, JSONException {
        // The chunk size is read here only for the log line.
        int currentUploadChunk = mCurrentUploadChunk;
        MiCloudRichMediaManager.log("Current chunk size is:" + currentUploadChunk);

        CheckRequest checkRequest = new CheckRequest(file, mUrl);
        if (shareTo != null && !shareTo.isEmpty()) {
            checkRequest.addParam("shareTo", TextUtils.join(",", shareTo));
        }
        JSONObject response = checkRequest.request(mUserId, mExtAuthToken, mCookie);
        if (response != null) {
            ResponseParameters p = ResponseParameters.parseResponse(response);
            if (p.mCode == 0) {
                // For MiXin2 types, the temp id and hosting server are saved on the entity from
                // the check response; either may be null if the server left it out.
                if (MiCloudRichMediaSupportedFileType.isMiXin2(file.getType())) {
                    file.setTempId(p.mData.optString("tmpid", null));
                    file.setHostingServer(p.mData.optString("_hostingserver", null));
                }
                return UploadResult.fromJson(p.mData);
            } else if (p.mCode == 10008) {
                throw new MiCloudParameterError(p.mDescription);
            } else {
                throw new CloudServiceFailureException("Cloud service error in check file exits");
            }
        } else {
            throw new CloudServiceFailureException("Cloud service error in check file exits");
        }
    }

    /**
     * Private network-generation codes returned by getNetworkClass; 0 covers every type not listed
     * there.
     */
    private static final int NETWORK_CLASS_UNKNOWN = 0;
    private static final int NETWORK_CLASS_2_G = 1;
    private static final int NETWORK_CLASS_3_G = 2;
    private static final int NETWORK_CLASS_4_G = 3;

    /**
     * The generation of a radio network type.
     */
    private static int getNetworkClass(int networkType) {
        // Any type not listed, including NETWORK_TYPE_UNKNOWN, maps to NETWORK_CLASS_UNKNOWN,
        // which getChunkSize treats like 2G.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_CLASS_2_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_CLASS_4_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * The -1 returned when there is no connectivity service or no active network never equals
     * TYPE_WIFI, so both cases count as not Wi-Fi.
     */
    private static boolean isWifi(Context context) {
        return getActiveNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    private static int getActiveNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return -1;
        }
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        return netInfo == null ? -1 : netInfo.getType();
    }

    /**
     * Chooses the upload chunk size from the network. An unmetered active network gives 102400
     * bytes and metered Wi-Fi gives 51200; otherwise the mobile network decides, giving 20480 for
     * 2G or unknown, 51200 for 3G or 4G, and 0 when mobile is not connected. Example: a metered
     * LTE connection skips both Wi-Fi cases and gets 51200.
     */
    final int getChunkSize(Context context) {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService("connectivity");
        // isActiveNetworkMetered exists only from API level 16, so older systems check only
        // whether the active network is Wi-Fi.
        if (Build.VERSION.SDK_INT < 16) {
            if (isWifi(context)) {
                return 102400;
            }
        } else {
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                if (!connMgr.isActiveNetworkMetered()) {
                    return 102400;
                }
                if (isWifi(context)) {
                    return 51200;
                }
            }
        }
        // Type 0 is ConnectivityManager.TYPE_MOBILE; this fallback also runs when Wi-Fi is not
        // connected, so an idle mobile radio yields 0.
        NetworkInfo netInfo = connMgr.getNetworkInfo(0);
        NetworkInfo.State state = netInfo == null ? null : netInfo.getState();
        if (NetworkInfo.State.CONNECTED == state) {
            switch (getNetworkClass(TelephonyManager.getDefault().getNetworkType())) {
                case NETWORK_CLASS_2_G:
                    return 20480;
                case NETWORK_CLASS_3_G:
                case NETWORK_CLASS_4_G:
                    return 51200;
                case NETWORK_CLASS_UNKNOWN:
                default:
                    return 20480;
            }
        } else {
            return 0;
        }
    }

    /**
     * Fetches the download record for a file and checks that it belongs to the requested id. A
     * MiXin2 response holds an array whose first element is matched on "shareId"; other types hold
     * one object matched on "fileId". A mismatch, code 10008, any other non-zero code, a response
     * without data, or no response all throw.
     */
    private JSONObject getDownloadUrl2(String fileId, String type) throws CloudServiceFailureException, MiCloudParameterError, JSONException {
        MiCloudRichMediaManager.log("The download file id is:" + fileId);
        DownloadUrlRequest2 downloadUrlRequest2 = new DownloadUrlRequest2(fileId, type, mUrl);
        JSONObject response = downloadUrlRequest2.request(mUserId, mExtAuthToken, mCookie);
        if (response != null) {
            ResponseParameters p = ResponseParameters.parseResponse(response);
            if (p.mCode == 0 && p.mData != null) {
                JSONObject jsonObject = null;
                String idKey;
                if (MiCloudRichMediaSupportedFileType.isMiXin2(type)) {
                    JSONArray jsonArray = p.mData.getJSONArray("data");
                    jsonObject = jsonArray.getJSONObject(0);
                    idKey = "shareId";
                } else {
                    jsonObject = p.mData.getJSONObject("data");
                    idKey = "fileId";
                }
                if (jsonObject != null) {
                    String serverFileId = jsonObject.optString(idKey, null);
                    // TextUtils.equals is null-safe, so a record without the id key also fails
                    // this check.
                    if (!TextUtils.equals(fileId, serverFileId)) {
                        throw new CloudServiceFailureException(String.format("The local fileId %s is not accord with server fileId %s",
                                fileId, serverFileId));
                    }
                } else {
                    MiCloudRichMediaManager.log(String.format("The local fileId %s unable to obtain the download", fileId));
                    jsonObject = null;
                }
                return jsonObject;
            }

            if (p.mCode == 10008) {
                throw new MiCloudParameterError(p.mDescription);
            }
        }
        throw new CloudServiceFailureException("Cloud service error on getDownloadUrl for " + fileId);
    }

    /**
     * Passes no type, so the URL fields are read from the nested "mfs" object.
     */
    private byte[] downloadFromMfs(JSONObject jsonObject) throws JSONException, IOException, DecoderException,
            IllegalBlockSizeException, BadPaddingException, URISyntaxException {
        return downloadFromMfs(jsonObject, null);
    }

    /**
     * Returns null when the record lacks a URL or a SHA-1 digest, which callers turn into Error or
     * a null result. Full downloads pass true and the progress listener to DownloadRequest2;
     * thumbnail downloads pass false and no listener.
     */
    private byte[] downloadFromMfs(JSONObject jsonObject, String type) throws JSONException, IOException,
            DecoderException, IllegalBlockSizeException, BadPaddingException, URISyntaxException {
        byte[] ret = null;
        DownloadFileInfo info = getDownloadFileInfo(jsonObject, type);
        if (info.tmpUrl != null && info.fileSha1 != null) {
            ret = new DownloadRequest2(info.tmpUrl, info.ckey, info.fileSha1, true, mTransmissionProgress)
                    .download(mContext, mUserId, mExtAuthToken, mCookie);
        }
        return ret;
    }

    private byte[] downloadThumbFromMfs(JSONObject jsonObject, String type, String thumb, String scale)
            throws JSONException, IOException, DecoderException, IllegalBlockSizeException, BadPaddingException {
        byte[] ret = null;
        DownloadFileInfo info = getThumbDownloadFileInfo(jsonObject, type, thumb, scale);
        if (info.tmpUrl != null && info.fileSha1 != null) {
            ret = new DownloadRequest2(info.tmpUrl, info.ckey, info.fileSha1, false, null)
                    .download(mContext, mUserId, mExtAuthToken, mCookie);
        }
        return ret;
    }

    private DownloadFileInfo getDownloadFileInfo(JSONObject jsonObject) throws JSONException {
        return getDownloadFileInfo(jsonObject, null);
    }

    /**
     * For MiXin2 types the URL, key and digest are read straight from the record, with the URL
     * under "downloadurl"; other types read them from the nested "mfs" object, with the URL under
     * "tmpUrl". The file id always comes from the top-level record. getJSONObject throws if a
     * non-MiXin2 record has no "mfs" object.
     */
    private DownloadFileInfo getDownloadFileInfo(JSONObject jsonObject, String type) throws JSONException {
        String tmpUrlKey = "tmpUrl";
        JSONObject jsonMfs = jsonObject;
        if (MiCloudRichMediaSupportedFileType.isMiXin2(type)) {
            tmpUrlKey = "downloadurl";
        } else {
            jsonMfs = jsonObject.getJSONObject("mfs");
        }
        DownloadFileInfo info = new DownloadFileInfo(this);
        if (jsonMfs != null) {
            info.tmpUrl = jsonMfs.optString(tmpUrlKey, null);
            info.ckey = jsonMfs.optString("ckey", null);
            info.fileId = jsonObject.optString("fileId", null);
            info.fileSha1 = jsonMfs.optString("fileSha1", null);
        }
        return info;
    }

    /**
     * Adds thumbnail query parameters with "&", so they extend the query already in the URL.
     * Example: "u?x=1" with thumb "200" and scale "2" becomes "u?x=1&thumb=200&scale=2". Scale is
     * ignored when thumb is empty, and a null record gives a null result.
     */
    private DownloadFileInfo getThumbDownloadFileInfo(JSONObject jsonObject,
                                                      String type,
                                                      String thumb,
                                                      String scale) throws JSONException {
        DownloadFileInfo info = null;
        if (jsonObject != null) {
            info = getDownloadFileInfo(jsonObject, type);
            if (!TextUtils.isEmpty(thumb) && info.tmpUrl != null) {
                StringBuilder thumbUrl = new StringBuilder(info.tmpUrl);
                thumbUrl.append("&thumb=" + thumb);
                if (!TextUtils.isEmpty(scale)) {
                    thumbUrl.append("&scale=" + scale);
                }
                info.tmpUrl = thumbUrl.toString();
            }
        }
        return info;
    }

    private MicloudDownload.Result downloadFromKss(Account account, JSONObject jsonObject, File file) {
        return null;
    }

    /**
     * Downloads from a public URL, checked against the given SHA-1, without sending the cookie. An
     * empty URL or digest returns null without any request, and codec or cipher failures are
     * rethrown as IOException.
     */
    public byte[] downloadFromPublicUrl(String publicUrl, String fileSha1) throws IOException, CloudServiceFailureException {
        byte[] ret = null;
        if (!TextUtils.isEmpty(publicUrl) && !TextUtils.isEmpty(fileSha1)) {
            DownloadRequest2 downloadRequest2 = new DownloadRequest2(publicUrl, null, fileSha1);
            try {
                ret = downloadRequest2.download(mContext, mUserId, mExtAuthToken, null, false);
            } catch (DecoderException e) {
                throw new IOException(e);
            } catch (IllegalBlockSizeException e) {
                throw new IOException(e);
            } catch (BadPaddingException e) {
                throw new IOException(e);
            }
        }
        return ret;
    }
}
