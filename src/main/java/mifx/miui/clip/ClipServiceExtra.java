/*
 * Binder interface for adding a clip text and reading one user's list of clip contents across
 * processes.
 */
package mifx.miui.clip;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ClipServiceExtra extends IInterface {
    void addClip(String text) throws RemoteException;
    List<String> getClipContents(int userId) throws RemoteException;
}
