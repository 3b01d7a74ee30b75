/*
 * Posts an empty 6003 request to /login when api.checkNetwork allows it, ignoring the reply and
 * every failure, and calls no listener.
 */
package com.app.api;

class LogoutTask implements Runnable {
    final ApiClient api;

    LogoutTask(ApiClient api) {
        this.api = api;
    }

    @Override
    public void run() {
        try {
            if (api.checkNetwork(6003)) {
                HttpHelper.post("/login", "6003", "");
            }
        } catch (Exception e) {
            // silent
        }
    }
}
