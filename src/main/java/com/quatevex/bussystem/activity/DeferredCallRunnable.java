package com.quatevex.bussystem.activity;

/**
 * Defers handleErrorCode with the given result code and data to a later run.
 */
class DeferredCallRunnable implements Runnable {
    private final Object data;
    private final String code;
    final BaseActivity activity;

    DeferredCallRunnable(BaseActivity baseActivity, String resultCode, Object result) {
        activity = baseActivity;
        code = resultCode;
        data = result;
    }

    @Override
    public void run() {
        try {
            // Exceptions are printed and not passed to the caller of run().
            activity.handleErrorCode(code, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
