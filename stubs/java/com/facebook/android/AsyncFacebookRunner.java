/*
 * Stand-in for the old Facebook Android SDK's AsyncFacebookRunner (com.facebook.android), which
 * no registry here serves. This is a stand-in: only the members the app calls. It runs
 * Facebook.request on a background thread and hands the outcome to a RequestListener.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    /**
     * Receives the outcome of a request, on the request's background thread.
     */
    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    /**
     * @param state handed back to the listener unchanged
     */
    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
                        final RequestListener listener, final Object state) {
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.onComplete(facebook.request(graphPath, parameters, httpMethod), state);
                } catch (FileNotFoundException e) {
                    listener.onFileNotFoundException(e, state);
                } catch (MalformedURLException e) {
                    listener.onMalformedURLException(e, state);
                } catch (IOException e) {
                    listener.onIOException(e, state);
                } catch (FacebookError e) {
                    listener.onFacebookError(e, state);
                }
            }
        }.start();
    }
}
