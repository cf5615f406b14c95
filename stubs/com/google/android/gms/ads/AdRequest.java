// Stand-in for the Google Mobile Ads AdRequest (com.google.android.gms.ads, not served here): an
// empty request made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
