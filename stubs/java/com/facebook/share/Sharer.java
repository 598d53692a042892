// Stand-in for the Facebook SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
