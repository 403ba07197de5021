/*
 * Runs a passcode-reset API call on a single background thread and hands the outcome to a callback
 * on the main thread. resetPasscode stores the email and target in fields and queues this object
 * on the executor. run passes them to ApiAdapter.resetPasscode and posts the response, or an error
 * response built from the exception, through ResponseDispatcher on the main-looper Handler.
 * Because email and target are shared fields, a second resetPasscode call made before the first
 * run reads them replaces the values the first task sends.
 */
package com.quatadex.android.protocol.resetpasscode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quatadex.android.protocol.ApiAdapter;
import com.quatadex.android.protocol.ApiInterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResetPasscodeHandler implements Runnable
{
    ResetPasscodeCallback resetPasscodeCallback;
    ApiAdapter apiAdapter;
    Handler uiHandler;
    String email;
    String target;
    private Context mContext;

    /**
     * A single worker thread, so queued reset requests run one at a time in the order they were
     * submitted.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();

    public ResetPasscodeHandler(final Context context)
    {
        this.mContext = context;
        this.apiAdapter = ApiAdapter.getInstance();
        // Bound to the main looper, so every callback runs on the UI thread whichever thread run
        // executes on.
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    public interface ResetPasscodeCallback
    {
        public void resetPasscodeCallback(ResetPasscodeResponse response);
    }

    /**
     * Carries one callback and one response to the main thread; the callback is captured when the
     * dispatcher is built, not when it runs.
     */
    static class ResponseDispatcher implements Runnable
    {
        ResetPasscodeCallback callback;
        ResetPasscodeResponse response;

        public ResponseDispatcher(final ResetPasscodeCallback callback, final ResetPasscodeResponse response)
        {
            this.callback = callback;
            this.response = response;
        }

        @Override
        public void run()
        {
            callback.resetPasscodeCallback(response);
        }
    }

    void dispatchFinish(final ResetPasscodeResponse message)
    {
        // Reads resetPasscodeCallback at this moment, so it must be set before the background call
        // finishes.
        uiHandler.post(new ResponseDispatcher(resetPasscodeCallback, message));
    }

    public void resetPasscode(final String email, final String target)
    {
        this.email = email;
        this.target = target;
        // Queues this handler itself; run picks up the email and target fields when the worker
        // reaches it.
        executorService.execute(this);
    }

    @Override
    public void run()
    {
        try
        {
            // On ApiException the callback gets an error response with the failure's message.
            final ResetPasscodeResponse result = apiAdapter.resetPasscode(mContext, target, email);
            dispatchFinish(result);
        }
        catch (final ApiInterface.ApiException e)
        {
            // The true flag marks this as an error response.
            dispatchFinish(new ResetPasscodeResponse(e.getMessage(), true));
        }
    }

    public void setResetPasscodeCallback(ResetPasscodeCallback resetPasscodeCallback)
    {
        this.resetPasscodeCallback = resetPasscodeCallback;
    }
}
