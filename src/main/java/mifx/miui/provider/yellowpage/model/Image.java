/*
 * Wraps an image URL and gives it identity by URL: equals and hashCode use only mUrl, and getName
 * hashes it with CryptoUtils.sha into a per-URL name. An optional BitmapProcessor set through
 * setProcessor is applied by applyProcessor, which otherwise returns the bitmap unchanged.
 */
package mifx.miui.provider.yellowpage.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import mifx.miui.util.CryptoUtils;

public class Image{
    protected String mUrl;
    private ImageFormat format2;
    private BitmapProcessor mProcessor;

    public Image(String url){
        mUrl = url;
        format2 = ImageFormat.JPG;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getName() {
        return CryptoUtils.sha(mUrl);
    }

    /**
     * Null and empty URLs both count as invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mUrl);
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = true;
        if(o != this) {
            if (o instanceof Image) {
                Image image = (Image) o;
                // TextUtils.equals treats two null URLs as equal, which agrees with hashCode
                // returning 0 for null.
                ret = TextUtils.equals(image.mUrl, mUrl);
            } else {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return mUrl == null? 0: mUrl.hashCode();
    }

    @Override
    public String toString() {
        return " Image url is:" + mUrl;
    }

    public Bitmap applyProcessor(Bitmap bitmap) {
        return  mProcessor != null? mProcessor.process(bitmap): bitmap;
    }

    public void setProcessor(BitmapProcessor processor) {
        this.mProcessor = processor;
    }

    public BitmapProcessor getProcessor() {
        return mProcessor;
    }
}
