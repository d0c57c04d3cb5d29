/*
 * Enumerates four tags naming where an intent came from, or none.
 */
package com.google.zxing.library.decoding;

public enum IntentSource {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
