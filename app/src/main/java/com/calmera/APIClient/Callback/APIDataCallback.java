package com.calmera.APIClient.Callback;

import java.util.List;

/**
 * Interface responsible for API callback
 *
 * @param <Result> Data model returned as list of models
 */
public interface APIDataCallback<Result> extends BaseAPICallback {

    /**
     * Called with the parsed server response.
     *
     * @param resultList parsed models
     */
    public void onSuccess(List<Result> resultList);
}
