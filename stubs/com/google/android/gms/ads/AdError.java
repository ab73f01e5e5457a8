// Stand-in for the Google Mobile Ads SDK's AdError: it carries no details.
package com.google.android.gms.ads;

public class AdError {
}
