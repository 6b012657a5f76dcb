/*
 * A two-way callback: onSuccess takes the answer as raw bytes, onFailure the error.
 */
package com.effects.client.http;

/**
 * Receives the effect server's answer, on the main looper.
 */
public interface ResponseHandler {

	void onSuccess(byte[] answer);

	void onFailure(Throwable error);
}
