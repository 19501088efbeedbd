package app.common;

/**
 * Callbacks of the retry dialogs.
 */
public class RetryDialogs {

	/**
	 * Implemented by callers that must act once a retry dialog reports it is done.
	 */
	public interface OnDoneListener {
		void onDone();
	}
}
