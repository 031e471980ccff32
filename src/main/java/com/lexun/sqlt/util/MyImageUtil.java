/*
 * Passes image compression straight through to the shared ImageUtil, so both packages behave the
 * same.
 */
package com.lexun.sqlt.util;

import com.lexun.common.utils.ImageUtil;

public class MyImageUtil {
    /** Same scaling and JPEG writing as {@link ImageUtil#compressImageFromFile(String, String)}. */
    public static boolean compressImageFromFile(String srcPath, String dstPath) {
        return ImageUtil.compressImageFromFile(srcPath, dstPath);
    }
}
