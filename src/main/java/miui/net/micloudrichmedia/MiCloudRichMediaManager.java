/*
 * Front end for uploading and downloading rich media files through Utils, which does the network
 * work. It works in one of two modes: either it is given a ready ExtendedAuthToken, or it is given
 * an Account and fetches a token from AccountManager on first use. Each public operation first
 * makes sure a token exists and then calls Utils. When an account is present and the server
 * answers 401, it invalidates the token, fetches a new one and retries once. Service failures
 * become null or Result.Error, while server status codes are rethrown as
 * MiCloudRichMediaServerException.
 */
package miui.net.micloudrichmedia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import mifx.miui.net.exception.CloudServiceFailureException;
import mifx.miui.net.exception.FileTooLargeException;
import mifx.miui.net.exception.MiCloudParameterError;
import mifx.miui.net.exception.MiCloudRichMediaServerException;
import mifx.miui.net.exception.MiCloudServerException;

import org.json.JSONException;

public class MiCloudRichMediaManager {
    /**
     * Callbacks for transfer progress. DownloadRequest2 calls onStart once before reading,
     * onDownloaded with a running byte count, and onCompleted after the digest check passes.
     */
    public interface TransmissionProgress {
        void onCompleted();

        void onDownloaded(int downloaded);

        void onFailed();

        void onStart();

        void onUploaded(int uploaded);
    }

    private static final String AUTH_TOKEN_TYPE = "micfile";
    private static final boolean DBG = true;
    private static final String TAG = "MiCloudRichMediaManager";
    /**
     * Null when a token constructor is used. The 401 retry paths check this field and only retry
     * when an account exists.
     */
    private Account mAccount;
    /**
     * Cached token; a null value makes initAuthToken fetch a new one from AccountManager.
     */
    private ExtendedAuthToken mAuthToken;
    private Context mContext;
    private Utils mMiCloudRichUtils;

    public MiCloudRichMediaManager(Context context, String token, ExtendedAuthToken authToken) {
        this(context, token, authToken, null, null);
    }

    public MiCloudRichMediaManager(Context context, String token, ExtendedAuthToken authToken, String baseUrl, TransmissionProgress progressListener) {
        this.mContext = context;
        this.mAuthToken = authToken;
        // Utils receives the token at once, since in this mode there is no account from which to
        // fetch one later.
        this.mMiCloudRichUtils = new Utils(this.mContext, token, baseUrl, progressListener);
        this.mMiCloudRichUtils.updateToken(this.mAuthToken);
    }

    public MiCloudRichMediaManager(Context context, Account account) {
        if (account == null || TextUtils.isEmpty(account.name) || TextUtils.isEmpty(account.type)) {
            throw new IllegalArgumentException("The account should not be null" + account);
        }
        this.mAccount = account;
        this.mContext = context;
        // No token is fetched here; initAuthToken fetches it lazily on the first operation.
        this.mMiCloudRichUtils = new Utils(this.mContext, this.mAccount.name);
    }

    /**
     * Returns the cached token, or fetches one for the account when the cache is empty. getResult
     * blocks the calling thread until AccountManager answers. Cancellation, authenticator and I/O
     * failures are printed, and they end in the same IOException as a null future, a null result
     * or an unparsable token, so callers see a single failure type. A fetched token is passed to
     * Utils before it is returned.
     */
    private ExtendedAuthToken initAuthToken() throws IOException {
        if (this.mAuthToken == null) {
            final AccountManager am = AccountManager.get(this.mContext);
            AccountManagerFuture<Bundle> future = am.getAuthToken(this.mAccount, AUTH_TOKEN_TYPE, null, true, null, null);
            try {
                if (future != null) {
                    Bundle result = (Bundle) future.getResult();
                    if (result != null) {
                        this.mAuthToken = ExtendedAuthToken.parse(result.getString("authtoken"));
                        if (this.mAuthToken != null) {
                            this.mMiCloudRichUtils.updateToken(this.mAuthToken);
                            return this.mAuthToken;
                        }
                    } else {
                        log("getAuthToken: future getResult is null");
                    }
                } else {
                    log("getAuthToken: future is null");
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (AuthenticatorException e3) {
                e3.printStackTrace();
            }
            throw new IOException("failed to get auth token");
        }
        return this.mAuthToken;
    }

    public UploadResult upload(UploadEntity file) throws NetworkErrorException, IOException, FileTooLargeException, MiCloudParameterError, MiCloudRichMediaServerException {
        return upload(file, null);
    }

    public UploadResult upload(UploadEntity file, Collection<String> contentTypes) throws NetworkErrorException, IOException, FileTooLargeException, MiCloudParameterError, MiCloudRichMediaServerException {
        // The returned token is not used here; the call matters because it makes sure Utils holds
        // a token before the request is sent.
        initAuthToken();
        try {
            return this.mMiCloudRichUtils.upload(file, contentTypes);
        } catch (CloudServiceFailureException e) {
            log("upload:" + e);
            return null;
        } catch (MiCloudServerException e2) {
            // Only a 401 with an account gets a retry. A caller-supplied token cannot be
            // refreshed, so in that mode the status is passed on.
            if (e2.statusCode != 401 || this.mAccount == null) {
                throw new MiCloudRichMediaServerException(e2.getStatusCode());
            }
            invalidateAuthToken();
            try {
                // A second failure is not retried: another 401 comes out as
                // MiCloudRichMediaServerException with status 401.
                return this.mMiCloudRichUtils.upload(file, contentTypes);
            } catch (CloudServiceFailureException e3) {
                log("upload:" + e3);
                return null;
            } catch (MiCloudServerException e4) {
                throw new MiCloudRichMediaServerException(e4.statusCode);
            }
        }
    }

    /**
     * Follows the same token and retry pattern as upload, but service failures and unparsable JSON
     * replies map to Result.Error instead of null.
     */
    public MicloudDownload.Result download2(String fileId, String type, File destFile) throws NetworkErrorException, IOException, MiCloudParameterError, MiCloudRichMediaServerException {
        initAuthToken();
        try {
            return this.mMiCloudRichUtils.download2(this.mAccount, fileId, type, destFile);
        } catch (CloudServiceFailureException e) {
            log("download:" + e);
            return MicloudDownload.Result.Error;
        } catch (JSONException e2) {
            log("download:" + e2);
            return MicloudDownload.Result.Error;
        } catch (MiCloudServerException e3) {
            if (e3.statusCode != 401 || this.mAccount == null) {
                throw new MiCloudRichMediaServerException(e3.statusCode);
            }
            invalidateAuthToken();
            try {
                return this.mMiCloudRichUtils.download2(this.mAccount, fileId, type, destFile);
            } catch (CloudServiceFailureException e4) {
                log("download:" + e4);
                return MicloudDownload.Result.Error;
            } catch (JSONException e22) {
                log("download:" + e22);
                return MicloudDownload.Result.Error;
            } catch (MiCloudServerException e5) {
                throw new MiCloudRichMediaServerException(e5.statusCode);
            }
        }
    }

    /**
     * Works like download2, with the thumbnail type and size passed through to Utils.
     */
    public MicloudDownload.Result downloadThumb2(String fileId, String type, File destFile, String thumbType, String thumbSize) throws NetworkErrorException, IOException, MiCloudParameterError, MiCloudRichMediaServerException {
        initAuthToken();
        try {
            return this.mMiCloudRichUtils.downloadThumb2(this.mAccount, fileId, type, destFile, thumbType, thumbSize);
        } catch (CloudServiceFailureException e) {
            log("download:" + e);
            return MicloudDownload.Result.Error;
        } catch (JSONException e2) {
            log("download:" + e2);
            return MicloudDownload.Result.Error;
        } catch (MiCloudServerException e3) {
            if (e3.statusCode != 401 || this.mAccount == null) {
                throw new MiCloudRichMediaServerException(e3.statusCode);
            }
            invalidateAuthToken();
            try {
                return this.mMiCloudRichUtils.downloadThumb2(this.mAccount, fileId, type, destFile, thumbType, thumbSize);
            } catch (CloudServiceFailureException e4) {
                log("download:" + e4);
                return MicloudDownload.Result.Error;
            } catch (JSONException e22) {
                log("download:" + e22);
                return MicloudDownload.Result.Error;
            } catch (MiCloudServerException e5) {
                throw new MiCloudRichMediaServerException(e5.statusCode);
            }
        }
    }

    /**
     * Needs no token: it never calls initAuthToken and never retries on 401. An empty url or sha1
     * returns null without sending any request.
     */
    public byte[] downloadFromPublicUrl(String url, String sha1) throws IOException, MiCloudRichMediaServerException {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(sha1)) {
            try {
                return this.mMiCloudRichUtils.downloadFromPublicUrl(url, sha1);
            } catch (CloudServiceFailureException e) {
                log("download:" + e);
                return null;
            } catch (MiCloudServerException e2) {
                throw new MiCloudRichMediaServerException(e2.statusCode);
            }
        }
        return null;
    }

    /**
     * In-memory variant of download2; its failures return null rather than Result.Error.
     */
    public byte[] download2(String fileId, String type) throws NetworkErrorException, IOException, MiCloudParameterError, MiCloudRichMediaServerException {
        initAuthToken();
        try {
            return this.mMiCloudRichUtils.download2(this.mAccount, fileId, type);
        } catch (CloudServiceFailureException e) {
            log("download:" + e);
            return null;
        } catch (JSONException e2) {
            log("download:" + e2);
            return null;
        } catch (MiCloudServerException e3) {
            if (e3.statusCode != 401 || this.mAccount == null) {
                throw new MiCloudRichMediaServerException(e3.statusCode);
            }
            invalidateAuthToken();
            try {
                return this.mMiCloudRichUtils.download2(this.mAccount, fileId, type);
            } catch (CloudServiceFailureException e4) {
                log("download:" + e4);
                return null;
            } catch (JSONException e22) {
                log("download:" + e22);
                return null;
            } catch (MiCloudServerException e5) {
                throw new MiCloudRichMediaServerException(e5.statusCode);
            }
        }
    }

    public UploadResult getFileId(UploadEntity file) throws IOException, MiCloudParameterError, MiCloudRichMediaServerException {
        return getFileId(file, null);
    }

    /**
     * Unlike upload, failures leave uploadResult null and fall through to the single return at the
     * end.
     */
    public UploadResult getFileId(UploadEntity file, Collection<String> contentTypes) throws IOException, MiCloudParameterError, MiCloudRichMediaServerException {
        UploadResult uploadResult = null;
        initAuthToken();
        try {
            uploadResult = this.mMiCloudRichUtils.getFileId(file, contentTypes);
        } catch (CloudServiceFailureException e) {
            log("getFileId:" + e);
        } catch (JSONException e2) {
            log("getFileId:" + e2);
        } catch (MiCloudServerException e3) {
            if (e3.statusCode != 401 || this.mAccount == null) {
                throw new MiCloudRichMediaServerException(e3.statusCode);
            }
            invalidateAuthToken();
            try {
                uploadResult = this.mMiCloudRichUtils.getFileId(file, contentTypes);
            } catch (CloudServiceFailureException e4) {
                log("getFileId:" + e4);
            } catch (JSONException e22) {
                log("getFileId:" + e22);
            } catch (MiCloudServerException e5) {
                throw new MiCloudRichMediaServerException(e5.statusCode);
            }
        }
        return uploadResult;
    }

    /**
     * Only Utils gets the new token. mAuthToken keeps its old value, so initAuthToken and
     * invalidateAuthToken still act on the token held before.
     */
    public void updateAuthToken(ExtendedAuthToken authToken) {
        this.mMiCloudRichUtils.updateToken(authToken);
    }

    /**
     * Drops the expired token and gets a fresh one for the retry.
     */
    private void invalidateAuthToken() throws IOException {
        log("invalidateAuthToken:MiCloud rich media token expired.");
        // The old token must be invalidated in AccountManager before the field is cleared, or
        // getAuthToken could return the same expired token from its cache. mAccount is
        // dereferenced here, which holds because every caller checks it is non-null first.
        if (this.mAuthToken != null) {
            AccountManager.get(this.mContext).invalidateAuthToken(this.mAccount.type, this.mAuthToken.toPlain());
        }
        // Clearing the field forces initAuthToken to fetch again. If that fetch fails, its
        // IOException propagates out of the operation that was retrying.
        this.mAuthToken = null;
        initAuthToken();
    }

    /**
     * Logs at debug level under the class tag; DownloadRequest2 uses it as well.
     */
    static final void log(String message) {
        Log.d(TAG, message);
    }
}
