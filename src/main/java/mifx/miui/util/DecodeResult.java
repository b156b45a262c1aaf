/*
 * Pairs a GifDecoder with a flag that says whether decoding reached the end of the stream.
 */
package mifx.miui.util;

public class DecodeResult {
    public GifDecoder decoder;
    public boolean allDecoded;
}
