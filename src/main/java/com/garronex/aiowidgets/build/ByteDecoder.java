/*
 * Offers one package-private decode routine that never returns bytes: every call, whatever the
 * input, ends in UnsupportedOperationException.
 */
package com.garronex.aiowidgets.build;

/**
 * Decoder slot for the hidden method names in SignatureHash. The hidden text is not decoded here
 * (project rule), so decode always fails and getSignatureHash falls back to -1.
 */
final class ByteDecoder {
    static byte[] decode(byte[] data, int length) {
        throw new UnsupportedOperationException("hidden text is not decoded");
    }
}
