package com.galvanix.accesscontrol.modules.remote.lib;

/**
 * What a trigger came to: without an exception the access point opened (or the request was done);
 * with one, the server or device refused and the exception says why.
 */
public class RemoteTriggerResult {

    public enum Result {
        RESULT_OK,
        RESULT_FAILED
    }

    private final Remote mRemote;
    private Throwable mException;
    private int mResponseCode;
    private String mMessage;

    private RemoteTriggerResult(Remote remote) {
        mRemote = remote;
    }

    public Result getResult() {
        return mException == null ? Result.RESULT_OK : Result.RESULT_FAILED;
    }

    public Throwable getException() {
        return mException;
    }

    public void setException(Throwable exception) {
        mException = exception;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    /**
     * The server's message, else the remote's name.
     */
    public String getMessage() {
        return mMessage != null ? mMessage : mRemote.getRemoteName();
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "RemoteTriggerResult: " + mResponseCode + " " + getResult() + (mException != null ? " " + mException : "");
    }

    public static class Builder {
        private final RemoteTriggerResult mResult;

        public Builder(Remote remote) {
            mResult = new RemoteTriggerResult(remote);
        }

        public Builder setException(Throwable exception) {
            mResult.mException = exception;
            return this;
        }

        public RemoteTriggerResult build() {
            return mResult;
        }
    }
}
