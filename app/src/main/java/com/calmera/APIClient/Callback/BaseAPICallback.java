package com.calmera.APIClient.Callback;

/**
 * Interface responsible for API callback
 */
public interface BaseAPICallback {

    /**
     * Called when the request fails.
     *
     * @param error     string represented message with error description
     * @param throwable cause of the failure
     */
    public void onFailure(String error, Throwable throwable);
}
