/*
 * Image file formats; Image defaults its own format to JPG.
 */
package mifx.miui.provider.yellowpage.model;

public enum ImageFormat {
    JPG, PNG
}
