/*
 * Derives symmetric key bytes from a password digest and an optional sequence value, encoded with
 * Des.charset.
 */
package com.velrator.file.helper;

import com.velrator.file.common.scrt.Des;
import com.velrator.file.common.utils.MD5Util;
import com.velrator.sdk.gm.Utils;

import org.modelmapper.internal.util.Assert;

public class DesKeyHelper
{
    /**
     * Without a seq the digest is used as given; otherwise the key is the first 24 characters of
     * md5(seq + pwdmd5).
     */
    public static byte[] convert(String pwdmd5, String seq)
    {
        if (seq == null)
        {
            return pwdmd5.getBytes(Des.charset);
        }
        return MD5Util.md5(seq + pwdmd5).substring(0, 24).getBytes(Des.charset);
    }
    
    public static byte[] sm4Key(String pwdmd5, String seq)
    {
        Assert.notNull(pwdmd5, "pwdmd5");
        Assert.notNull(seq, "seq");
        return Utils.patchHexString(MD5Util.md5(seq + pwdmd5), 16)
                .getBytes(Des.charset);
    }
}
