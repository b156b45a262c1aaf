package mifx.miui.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * Operations gathered for one provider and applied together; callers apply every hundred or so.
 */
public class BatchOperation {
    private final ContentResolver mResolver;
    private final String mAuthority;
    private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<ContentProviderOperation>();

    public BatchOperation(ContentResolver resolver, String authority) {
        mResolver = resolver;
        mAuthority = authority;
    }

    public void add(ContentProviderOperation operation) {
        mOperations.add(operation);
    }

    public int size() {
        return mOperations.size();
    }

    /**
     * Applies the pending operations as one batch and empties it; a batch the provider refuses
     * is logged and dropped.
     */
    public void execute() {
        try {
            mResolver.applyBatch(mAuthority, mOperations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e("BatchOperation", "batch on " + mAuthority + " failed", e);
        } finally {
            mOperations.clear();
        }
    }
}
