// Stand-in for com.facebook.HttpMethod (Facebook SDK, not served).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
