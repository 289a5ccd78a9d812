// Stand-in for Google Play services' Api: a token naming a service API that a GoogleApiClient is
// built with (callers only pass Wearable.API to the client builder).
package com.google.android.gms.common.api;

public class Api {
}
