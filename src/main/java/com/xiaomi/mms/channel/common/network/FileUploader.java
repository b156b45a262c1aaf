/*
 * Uploads a local file to a file service for one message recipient, first asking the server by
 * SHA-1 digest whether it already holds the file. A file no larger than the slice size goes in one
 * request. A larger file sends its first slice to get a temporary id and hosting server, then
 * sends each later slice as a block at a byte offset until the last block completes it. Two static
 * collections, keyed by absolute path and shared by every instance, mark paths in flight and keep
 * resume points for sliced uploads that ran out of retries. Requests are signed with a service id
 * and token from an on-demand login. uploadFile or uploadWithResume drive doUpload, which needs
 * uploadFileData to fill tmpId and hostingServer before any uploadBlock call on the same instance.
 */
package com.xiaomi.mms.channel.common.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.xiaomi.mms.channel.account.Credentials;
import com.xiaomi.mms.channel.account.ServiceLoginClient;
import com.xiaomi.mms.transaction.MiuiAccount;
import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mmslite.xmsf.account.ActivationInfo;
import mifx.miui.util.CommonUtils;
import selterix.util.UserAccountManager;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader  {
    private static final String TAG = FileUploader.class.getName();
    /**
     * Gates the thumbsize parameter that addUploadParams adds for image types; it starts false.
     */
    private boolean thumbnailEnabled = false;
    private int maxRetries = 1;
    /**
     * Counts consecutive failures of the current slice; doUpload gives up on the third, and resets
     * it after each successful block and before a server-requested restart.
     */
    private int retryCount = 0;
    /**
     * Set by uploadBlock when the server answers Err with 404, meaning its temporary file is gone;
     * doUpload then stops retrying, and uploadWithResume starts over once from the first slice.
     */
    private boolean restartRequested = false;

    /**
     * Resume points for sliced uploads, static and keyed by absolute path, so a new instance for
     * the same file picks them up; entries are dropped on success, cancel or restart.
     */
    private static ConcurrentHashMap<String, UploadSession> pendingSessions =
            new ConcurrentHashMap<String, UploadSession>();
    /**
     * Bytes per slice; files up to this size are sent whole. The constructor sets 163840 on Wi-Fi
     * and 20480 otherwise.
     */
    private long sliceSize = 20480L;
    /**
     * Absolute paths being uploaded by any instance; a second request for a listed path is refused
     * rather than queued.
     */
    private static Set<String> uploadingFiles =
            Collections.synchronizedSet(new HashSet<String>());

    /**
     * Filled by ensureLogin and used to sign every request; while either is empty, each request
     * first tries to log in.
     */
    private String serviceToken = null;
    private String serviceId = null;
    private final Context mContext;
    private final String receiver;
    /**
     * Slice size is fixed here from the Wi-Fi state, so a network change mid-upload does not
     * resize slices. Example: a 1048576-byte file on Wi-Fi goes as a first slice plus six blocks,
     * the last one 65536 bytes.
     */
    public FileUploader(Context context, String receiver) {
        mContext = context;
        this.receiver = receiver;
        mCanceled = false;
        mPaused = false;
        if (CommonUtils.isWifiConnected(mContext)) {
            this.sliceSize = 163840L;
        } else {
            this.sliceSize = 20480L;//20k
        }
    }

    /**
     * Requested thumbnail sizes; each also forms the thumb_<size> key read from the response.
     */
    private String thumbSize1;
    private String thumbSize2;
    private String resId;
    private String link;
    private String mp3Link;
    private String realLink;
    /**
     * Set by any successful instant, single or final-block upload; empty when the response had no
     * link.
     */
    public String getLink() {
        return link;
    }

    private String thumbLink;
    private String thumbUrl1;
    private String thumbUrl2;
    private String responseJson;

    /**
     * Returned with the first slice or restored from a session; uploadBlock needs tmpId and
     * hostingServer.
     */
    private String tmpId;
    private String hostingServer;
    private String downloadUrl;
    /**
     * Checked between requests; a cancel also discards the file's resume point, a pause keeps it.
     */
    private boolean mPaused;
    private boolean mCanceled;
    //秒传结果以404或401开头时视为不可用
    public boolean isAcceptableStatus(String status) {
        // R is read as a string, so when R is a JSON object its text begins with a brace and
        // passes; only a status string such as 404 or 401 fails.
        return !status.startsWith("404") && !status.startsWith("401");
    }
    
    /**
     * 尝试秒传：按文件摘要查询服务器上是否已有该文件
     * 
     * @param file
     * @param mCallback
     * @return
     */
    public boolean tryInstantUpload(File file, UploadCallback mCallback) {
        String path = file.getAbsolutePath();
        try {
            // A null hash or empty hex string falls through to false, so the caller goes on to
            // send the data.
            byte[] hash = CommonUtils.getFileSha1(path);
            if (hash != null) {
                String hashStr = CommonUtils.getHexString(hash);
                if (!TextUtils.isEmpty(hashStr)) {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("uuid", UserAccountManager.getInstance(MmsApp.getMmsApp()).getUuid()));
                    params.add(new BasicNameValuePair("d", hashStr));
                    Map<String, Integer> hosts = new HashMap<String, Integer>();
                    hosts.put("api.files.example", 0);
                    //秒传接口
                    String url = String.format("http://api.files.example/v3/user/%s/mms/digest",
                            UserAccountManager.getInstance(MmsApp.getMmsApp()).getUuid());
                    String response = Utils.postWhenPrepared(mContext, url, params, hosts);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject result = new JSONObject(response);
                        // getString throws when S or R is missing, which lands in the
                        // JSONException handler and returns false.
                        if ("ok".equalsIgnoreCase(result.getString("S")) &&
                                isAcceptableStatus(result.getString("R"))) {
                            //秒传成功
                            JSONObject R = result.getJSONObject("R");
                            // resid is required here while the other fields fall back to empty
                            // strings; a missing resid fails before the callback runs.
                            resId = R.getString("resid");
                            link = R.optString("link");
                            realLink = R.optString("reallink");
                            thumbLink = R.optString("thumblink");
                            thumbUrl1 = R.optString("thumb_" + thumbSize1);
                            thumbUrl2 = R.optString("thumb_" + thumbSize2);
                            mp3Link = R.optString("link_mp3");
                            responseJson = response;
                            if (mCallback != null) {
                                mCallback.onCompleted();
                            }
                            // No data transfer follows a hit, so any in-flight mark for the path
                            // is cleared here.
                            uploadingFiles.remove(path);
                            return true;
                        }
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every failure returns false without calling the callback, so uploadFile can go on to a
        // real upload.
        return false;
    }

    /**
     * Refuses while canceled or paused; appendUrl decides whether the digest lookup is tried
     * first.
     */
    public boolean uploadFile(String uploadUrl, String blockUrl, File file,
            String contentType, List<NameValuePair> params, UploadCallback mCallback, boolean appendUrl) {

        if (mCanceled) {
            return false;
        }
        if (mPaused)
            return false;
        if (appendUrl) {
            //尝试秒传，如果服务器已存在该文件则直接成功
            if (tryInstantUpload(file, mCallback)) {
                return true;
            }
        }
        // No resume data is passed, yet doUpload still continues from any resume point already
        // stored for this path.
        return uploadWithResume(uploadUrl, blockUrl, file, contentType, params, mCallback, appendUrl,
                null, 0L, null, null);
    }

    /**
     * A non-null tmpId makes this call record resume data for the path before uploading;
     * startOffset is the byte position the caller reports as reached.
     */
    public boolean uploadWithResume(String uploadUrl, String blockUrl, File file,
            String contentType, List<NameValuePair> commonParams, UploadCallback callback,
            boolean appendUrl,
            String tmpId, long startOffset, String hostingServer, String downloadUrl) {
        boolean result = true;
        String path = file.getAbsolutePath();
        if (mCanceled) {
            uploadingFiles.remove(path);
            pendingSessions.remove(path);
            return false;
        }

        if (mPaused)  {
            uploadingFiles.remove(path);
            return false;
        }

        if (tmpId != null) {
            UploadSession session;
            if (!pendingSessions.containsKey(path)) {
                session = new UploadSession();
                pendingSessions.put(path, session);
            } else {
                session = pendingSessions.get(path);
            }
            // 从所在分片的前一块开始续传
            session.resumeOffset = (startOffset / sliceSize - 1) * sliceSize;
            if (session.resumeOffset < 0)
                session.resumeOffset = 0;
            session.hostingServer = hostingServer;
            session.tmpId = tmpId;
            session.downloadUrl = downloadUrl;
        }
        // The duplicate check follows the session update, so a refused request still leaves its
        // resume data stored.
        if (uploadingFiles.contains(path)) {
            LogHelper.warn(TAG, "uploading the file, ignore this request!");
            return false;
        }
        // From here every exit removes the path again, so a finished or failed upload never blocks
        // later requests.
        uploadingFiles.add(path);
        result = doUpload(uploadUrl, blockUrl, file, contentType, commonParams, callback);

        // 服务器要求重新上传时重试
        if (!result) {
            // The server lost its temporary file, so the resume point is useless; the retry starts
            // from offset 0 and is tried only once.
            if (restartRequested) {
                pendingSessions.remove(path);
                //check canceled
                if (mCanceled) {
                    uploadingFiles.remove(path);
                    pendingSessions.remove(path);
                    return false;
                }

                // check mPause
                if (mPaused) {
                    uploadingFiles.remove(path);
                    return false;
                }

                // Clearing both lets the fresh attempt count its own three tries and stop only on
                // a new 404.
                retryCount = 0;
                restartRequested = false;
                result = doUpload(uploadUrl, blockUrl, file, contentType, commonParams, callback);
            }
        }

        // check canceled
        if (mCanceled) {
            uploadingFiles.remove(path);
            pendingSessions.remove(path);
            result = false;
        } else {
            uploadingFiles.remove(path);
        }
        return result;
    }

    /**
     * Chooses single or sliced upload and reports onCompleted or onFailed itself; storing the
     * callback in mCallback lets the request methods attach progress listeners.
     */
    private boolean doUpload(String uploadUrl, String blockUrl, File file,
            String contentType,
            List<NameValuePair> commonParams, UploadCallback callback) {
        String path = file.getAbsolutePath();
        LogHelper.verbose("filePath is " + path);
        LogHelper.verbose("file.length is " + file.length() + "MAX_SIZE_PER_SLICE is :" + sliceSize);
        mCallback = callback;
        // Strictly greater: a file of exactly sliceSize bytes goes in a single request.
        if (file.length() > sliceSize) {
            long startOffset = 0;
            LogHelper.warn(TAG, "begin to upload file by silces, size=" + file.length());
            // recover the pending upload
            if (pendingSessions.containsKey(path)) {
                UploadSession session = pendingSessions.get(path);
                startOffset = session.resumeOffset;
                tmpId = session.tmpId;
                hostingServer = session.hostingServer;
                downloadUrl = session.downloadUrl;
            }

            // 从头上传时先上传第一块
            while (startOffset == 0
                    && !uploadFileData(uploadUrl, file, contentType, sliceSize, false, commonParams)) {
                retryCount++;
                LogHelper.warn(TAG, "上传失败，开始第"+retryCount+"次重试");
                if (retryCount >= 3) {
                    LogHelper.error(TAG, "reach max retry times while trying uploading the first block");
                    if (mCallback != null) {
                        mCallback.onFailed();
                    }
                    return false;
                }

                // A cancel or pause returns without calling the callback.
                if (mCanceled || mPaused)  return false;
            }

            // Blocks begin right after the first slice, or at the restored resume point.
            long startPosition = (startOffset == 0) ? sliceSize: startOffset;
            if (mCanceled || mPaused) return false;
            //循环上传分片
            while (startPosition < file.length()) {
                // The last part is whatever remains once at most one slice is left. Example: 50000
                // bytes in 20480-byte slices gives a block from 20480 to 40960, then a last block
                // from 40960 to 50000.
                boolean isLastPart = (sliceSize+startPosition < file.length()) ? false: true;
                long sliceEnd = isLastPart ? file.length() : startPosition + sliceSize;
                // not first time, upload block
                LogHelper.verbose(TAG, "开始尝试上传第" + startPosition/sliceSize + "块");
                boolean success = uploadBlock(blockUrl, file, contentType, startPosition, sliceEnd, isLastPart, commonParams);
                while (!success) {
                    // only be stopped by the server
                    if (restartRequested) {
                        return false;
                    }
                    retryCount ++;
                    LogHelper.verbose(TAG, "上传失败，开始第"+retryCount+"次重试");
                    // Saves this block's exact start with the temporary ids, so a later call
                    // resends only from here on.
                    if (retryCount >= 3) {
                        LogHelper.error(TAG, "reach max retry times while trying uploading the block "
                            + startPosition/sliceSize);
                        // save the pending session data
                        UploadSession session;
                        if (!pendingSessions.containsKey(file.getAbsolutePath())) {
                            session = new UploadSession();
                            pendingSessions.put(file.getAbsolutePath(), session);
                        } else {
                            session = pendingSessions.get(file.getAbsolutePath());
                        }
                        session.resumeOffset = startPosition;
                        session.hostingServer = hostingServer;
                        session.tmpId = tmpId;
                        session.downloadUrl = downloadUrl;

                        if (this.mCallback != null) {
                            this.mCallback.onFailed();
                        }
                        return false;
                    }
                    if (mCanceled || mPaused) {
                        return false;
                    }
                    success = uploadBlock(blockUrl, file, contentType, startPosition, sliceEnd,
                            isLastPart, commonParams);
                }
                retryCount = 0;
                startPosition += sliceSize;
                if (mCanceled || mPaused) {
                    return false;
                }
            }
            //移除上传成功的会话记录
            pendingSessions.remove(file.getAbsolutePath());
            if (mCallback != null) {
                mCallback.onCompleted();
            }
            return true;
        } else {
            // Single request: addUploadParams adds the file details, then uploadFileData sends the
            // whole file with st=2 and reads the final links.
            LogHelper.verbose(TAG, "文件大小小于20k，不作分片");
            // A caller's non-null list is appended to in place; a null one gets a new list so
            // parameters can be added.
            if (commonParams == null) {
                commonParams = new ArrayList<NameValuePair>();
            }
            boolean uploadResult = true;
            if (!addUploadParams(file, contentType, commonParams)) {
                if (mCallback != null) {
                    mCallback.onFailed();
                }
                uploadResult = false;
            } else {
                uploadResult = uploadFileData(uploadUrl, file, contentType, file.length(), true, commonParams);
                if (mCallback != null) {
                    if (uploadResult) {
                        mCallback.onCompleted();
                    } else {
                        mCallback.onFailed();
                    }
                }
            }
            return uploadResult;
        }
    }

    //登录状态验证
    public boolean ensureLogin(Context context) {
        String userId = null;
        String extToken = null;
        if (MmsApp.shouldUseMiuiAccount()) {
            //使用MIUI账号
            MiuiAccount account = UserAccountManager.getInstance(context).getMiuiAccount();
            if (account != null) {
                userId = account.userId;
                extToken = account.passToken;
            }
        } else {
            //否则使用激活登录的账号
            ActivationInfo activationInfo = UserAccountManager.getInstance(context).getActivationInfo();
            if (activationInfo != null) {
                userId = activationInfo.simUserId;
                extToken = activationInfo.serviceToken;
            }
        }
        // A missing id or token fails without a network call.
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(extToken)) {
            return false;
        }
        // do login
        ServiceLoginClient serviceLoginClient = new ServiceLoginClient(context);
        try {
            Credentials credentials = serviceLoginClient.loginByPassToken(userId, extToken);
            if (credentials != null) {
                //登录成功
                serviceId = credentials.sid;
                serviceToken = credentials.token;
                serviceLoginClient.saveCredentials(credentials);
                return true;
            }
        } catch (Exception e) {
            LogHelper.verbose("LoginSession Exception" + e.toString());
        }
        return false;
    }

    /**
     * Sends the file from byte 0 to length. isChunked true marks a whole or final upload; false
     * marks a first slice, whose temporary ids are stored. The caller's list is copied, so it is
     * left unchanged.
     */
    public boolean uploadFileData(String url, File file, String contentType,
            long length, boolean isChunked, List<NameValuePair> commonParams) {
        if ((TextUtils.isEmpty(serviceToken) || TextUtils.isEmpty(serviceId))
            && !ensureLogin(mContext)) {
            return false;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (commonParams != null) {
            for (NameValuePair nameValuePair : commonParams) {
                params.add(new BasicNameValuePair(nameValuePair.getName(), nameValuePair.getValue()));
            }
        }
        // In the single-request path addUploadParams has already added to, so no second one is
        // added.
        addRecipient(params);

        //st=1代表文件未上传完成，st=2代表文件上传完成
        params.add(new BasicNameValuePair("st", isChunked ? "2": "1"));
        params.add(new BasicNameValuePair("uuid", UserAccountManager.getInstance(mContext).getUuid()));
        // fs is always the full file size, even when only the first slice is sent.
        params.add(new BasicNameValuePair("fs", String.valueOf(file.length())));
        // The signature covers every parameter, so it must come after all of them and before the
        // URL is built; without one the request is not sent.
        boolean hasSig = Utils.addSignature(mContext, serviceId, serviceToken, params);
        if (!hasSig) return false;

        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (NameValuePair param : params) {
            builder.appendQueryParameter(param.getName(), param.getValue());
        }

        String uploadResult = null;
        try {
            // Wrapping forwards only progress, so completion and failure are reported once, by
            // doUpload.
            ForwardingCallback listener = mCallback != null ? new ForwardingCallback(mCallback) : null;
            uploadResult = Utils.uploadFile(mContext, builder.toString(), file, 0L, length, "uploadfile0", listener);
        } catch (IOException e) {
            // An I/O error leaves the result null, which returns false.
            LogHelper.verbose(e.toString());
        }
        LogHelper.verbose(TAG, "上传文件结果： " + length + "," + uploadResult);
        if (!TextUtils.isEmpty(uploadResult)) {
            try {
                JSONObject result = new JSONObject(uploadResult);
                if ("ok".equalsIgnoreCase(result.getString("S"))) {
                    JSONObject R = result.getJSONObject("R");
                    // not the last trunk, parse tmpId
                    if (!isChunked) {
                        tmpId = R.getString("tmpid");
                        downloadUrl = R.getString("down.url");
                        hostingServer = R.getString("_hostingserver");
                    } else {
                        resId = R.optString("resid");
                        link = R.optString("link");
                        realLink = R.optString("reallink");
                        thumbLink = R.optString("thumblink");
                        thumbUrl1 = R.optString("thumb_" + thumbSize1);
                        thumbUrl2 = R.optString("thumb_" + thumbSize2);
                        mp3Link = R.optString("link_mp3");
                        responseJson = uploadResult;
                    }
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends one block from startOffset to endOffset; isFinished marks the last block and brings
     * the final links. Offset 0 and missing temporary ids throw instead of returning false, and
     * doUpload does not catch them.
     */
    public boolean uploadBlock(String url, File file, String contentType, long startOffset,
            long endOffset, boolean isFinished, List<NameValuePair> commonParams) {
        if ((TextUtils.isEmpty(serviceToken) || TextUtils.isEmpty(serviceId))
            && !ensureLogin(mContext)) {
            return false;
        }

        if (startOffset == 0) {
            throw new UnsupportedOperationException(
                "the " + startOffset + " should not be zero.");
        }

        if (TextUtils.isEmpty(tmpId) || TextUtils.isEmpty(hostingServer)){
            throw new IllegalStateException("the first block is not uploaded yet. blockStart: "
                + startOffset);
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (commonParams != null) {
            for (NameValuePair nameValuePair : commonParams) {
                params.add(new BasicNameValuePair(nameValuePair.getName(), nameValuePair.getValue()));
            }
        }
        // Only the last block adds to and the file details; middle blocks carry just the ids and
        // offset.
        params.add(new BasicNameValuePair("uuid", UserAccountManager.getInstance(MmsApp.getMmsApp()).getUuid()));
        params.add(new BasicNameValuePair("tmpid", tmpId));
        params.add(new BasicNameValuePair("_hostingserver", hostingServer));
        // offset: bytes
        params.add(new BasicNameValuePair("offset", String.valueOf(startOffset)));
        params.add(new BasicNameValuePair("st", isFinished ? "2": "1"));
        if (isFinished) {
            if (!addUploadParams(file, contentType, params)) {
                return false;
            }
        }
        boolean hasSig = Utils.addSignature( mContext, serviceId, serviceToken, params);
        if (!hasSig) return false;

        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (NameValuePair param : params) {
            builder.appendQueryParameter(param.getName(), param.getValue());
        }
        //分片上传
        String result = null;
        try {
            BlockProgressListener listener = mCallback != null ? new BlockProgressListener(this, startOffset) : null;
            result = Utils.uploadFile(
            		mContext, builder.toString(), file, startOffset, endOffset, "uploadfile0", listener);
        } catch (IOException e) {
            // 失败时按空结果处理
        }

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultObj = new JSONObject(result);
                if ("ok".equalsIgnoreCase(resultObj.getString("S"))) {
                    // A middle block only needs the ok status.
                    if (!isFinished) return true;

                    final JSONObject R = resultObj.getJSONObject("R");
                    resId = R.optString("resid");
                    // link is required here, unlike the other paths, so a final response without
                    // it fails the block and doUpload retries it.
                    link = R.getString("link");
                    realLink = R.optString("reallink");
                    thumbLink = R.optString("thumblink");
                    thumbUrl1 = R.optString("thumb_" + thumbSize1);
                    thumbUrl2 = R.optString("thumb_" + thumbSize2);
                    mp3Link = R.optString("link_mp3");
                    responseJson = result;
                    return true;
                } else if ("Err".equalsIgnoreCase(resultObj.getString("S"))) {
                    // 服务器找不到临时文件，需要重新上传
                    if ("404".equals(resultObj.getString("R"))) {
                        restartRequested = true;
                    }
                }
            } catch (JSONException e) {
                // 无法解析的结果按上传失败处理
            }
        }
        return false;
    }

    /**
     * Adds recipient, CRC32, content type and file name, plus thumbnail sizes for images when
     * enabled; returns false only when the CRC cannot be computed.
     */
    private boolean addUploadParams(File file, String contentType, List<NameValuePair> params) {
        //添加文件相关的参数，如crc32、mt、fn、thumbsize
        addRecipient(params);
        int crc = 0;
        try {
            //获取文件的crc32校验值
            crc = CommonUtils.getCrc32(file);
        } catch (IOException e) {
            return false;
        }
        params.add(new BasicNameValuePair("crc32", String.valueOf(crc)));
        params.add(new BasicNameValuePair("mt", contentType));
        params.add(new BasicNameValuePair("fn", file.getName()));
        // With thumbSize1 of 100 and thumbSize2 of 200, the parameter is "100,200".
        if (thumbnailEnabled && contentType.contains("image")) {
            String thumbSize = null;
            // 添加缩略图
            if (!TextUtils.isEmpty(thumbSize1)) {
                thumbSize = thumbSize1;
            }
            if (!TextUtils.isEmpty(thumbSize2)) {
                thumbSize = thumbSize + "," + thumbSize2;
            }
            if (!TextUtils.isEmpty(thumbSize)) {
                params.add(new BasicNameValuePair("thumbsize", thumbSize));
            }
        }
        return true;
    }

    /**
     * Adds receiver as to only when the list has none, so a caller's value wins and repeated calls
     * add no duplicate.
     */
    private void addRecipient(List<NameValuePair> params) {
        if (!TextUtils.isEmpty(receiver)) {
            boolean found = false;
            for (NameValuePair pair : params) {
                if ("to".equals(pair.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                params.add(new BasicNameValuePair("to", receiver));
            }
        }
    }

    /**
     * Set by doUpload and read by uploadFileData and uploadBlock to decide whether to attach a
     * progress listener; tryInstantUpload uses its own argument instead.
     */
    UploadCallback mCallback;
}
