// Stand-in for Google Play services (play-services-base) Api: names an API a GoogleApiClient is
// built with, with the options type it takes.
package com.google.android.gms.common.api;

public final class Api<O> {
}
