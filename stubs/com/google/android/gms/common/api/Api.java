// Stand-in for Google Play services (com.google.android.gms.common.api.Api): the type of an API
// handed to GoogleApiClient.Builder.addApi, such as LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {
}
