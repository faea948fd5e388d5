// Stand-in for Huawei's com.huawei.hmf.tasks.Task: the outcome of an HMS call, already complete when handed out.
package com.huawei.hmf.tasks;

public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /** The task is already complete, so the listener hears of it at once. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
