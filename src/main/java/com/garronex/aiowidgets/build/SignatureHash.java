/*
 * Computes an int from this app's first package signature, reaching the package info through two
 * methods looked up by name with reflection. decodeString turns each stored method name into a
 * usable string by keeping the bytes at even positions and passing them to ByteDecoder.decode.
 * getSignatureHash calls it twice before making the reflective calls. A null context, any
 * exception along the way, or a missing signature array all give the same -1.
 */
package com.garronex.aiowidgets.build;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class SignatureHash {
    public static int getSignatureHash(final Context context) {
        if (context == null)
            return -1;
        try {
            final String accessorName = SignatureHash.decodeString("Ze2ZVc0qUEGzFcj1a325FEn7ZYUD1Sh7b5mDFCnBZUXTIR==");
            final String infoLookupName = SignatureHash.decodeString("ZC2zVF0qUpGRF5j3a322FfnRZUUFlVuSZzmR89==");
            // Looks up a public no-argument method on the context's runtime class under the first
            // decoded name; invoking it yields the object queried next.
            final Method accessor = context.getClass().getMethod(accessorName);
            final Object infoSource = accessor.invoke(context);
            // The second method must take a String and a primitive int; it is called with this
            // app's package name and the GET_SIGNATURES flag, and its result is cast to
            // PackageInfo.
            final Method infoLookup = infoSource.getClass().getMethod(infoLookupName, String.class, Integer.TYPE);
            final PackageInfo packageInfo = (PackageInfo) infoLookup.invoke(infoSource, context.getPackageName(), PackageManager.GET_SIGNATURES);
            final Signature[] signatures = packageInfo.signatures;
            // Only the first signature counts and its hashCode is returned; a null or empty array
            // gives -1.
            return (signatures != null && signatures.length > 0) ? signatures[0].hashCode() : -1;
        } catch (final Exception ignored) {
            return -1;
        }
    }

    public static String decodeString(final String str) {
        if (TextUtils.isEmpty(str))
            return null;
        final byte[] bytes = str.getBytes();
        final int length = bytes.length;
        final byte[] data = new byte[length / 2];  // skip every other byte
        // Copies the bytes at indices 0, 2, 4 and so on, so for a 6-byte input, bytes 0, 2 and 4
        // fill the 3-byte array.
        for (int index = 0; index < length; index += 2)
            data[index / 2] = bytes[index];
        // Passes the whole kept array and its length to ByteDecoder.decode and builds a String
        // from the returned bytes with the default charset.
        return new String(ByteDecoder.decode(data, data.length));
    }
}
