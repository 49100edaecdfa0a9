/*
 * Sends a text trace to a remote log endpoint as a form-encoded POST under the parameter q, and
 * discards whatever the server replies.
 */
package com.zenlero.sdk.core;

import android.content.Context;

class Api {
    static class RequestTraceReposting extends Network.MQRequest<String> {
        public RequestTraceReposting(Context context, String result) {
            super(context, "https://sdk-log.example/error/app_client_log.html");
            addParam("q", result);
        }

        @Override
        public Network.HttpMethod getMethod() {
            return Network.HttpMethod.POST;
        }

        @Override
        public String getContentType() {
            return "application/x-www-form-urlencoded";
        }

        @Override
        protected void bindNetworkRequestParams() {
            super.bindNetworkRequestParams();
        }

        @Override
        protected String parseNetworkResponse(Network.MQResult response) {
            // The reply body is ignored, so the request yields null rather than a parsed value.
            return null;
        }

        /**
         * Convenience entry: builds the request from the given text and starts it at once, passing
         * null to execute.
         */
        public static void execute(Context context, String result) {
            new RequestTraceReposting(context, result).execute(null);
        }
    }
}
