/*
 * Listener told when an operation starts, finishes, or fails with an exception.
 */
package unnamed;

interface Callback
{
	void onStart();
	void onDone();
	void onError(Exception exception);
}
