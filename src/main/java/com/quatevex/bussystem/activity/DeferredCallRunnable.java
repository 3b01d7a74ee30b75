package com.quatevex.bussystem.activity;

/**
 * Defers handleErrorCode with the given method name and data to a later run.
 */
class DeferredCallRunnable implements Runnable {
    private final Object data;
    private final String name;
    final BaseActivity activity;

    DeferredCallRunnable(BaseActivity baseActivity, String methodName, Object result) {
        activity = baseActivity;
        name = methodName;
        data = result;
    }

    @Override
    public void run() {
        try {
            // Exceptions are printed and not passed to the caller of run().
            activity.handleErrorCode(name, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
