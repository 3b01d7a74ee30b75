package com.app.api;

class LoginTask2 implements Runnable {
    final ApiClient api;

    LoginTask2(ApiClient api) {
        this.api = api;
    }

    @Override
    public void run() {
        // Posts an empty body and ignores the response; every failure is swallowed.
        try {
            if (api.checkNetwork(6003)) {
                HttpHelper.post("/login", "6003", "");
            }
        } catch (Exception e) {
            // silent
        }
    }
}
