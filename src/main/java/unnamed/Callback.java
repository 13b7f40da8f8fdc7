package unnamed;

interface Callback
{
	void onDone();
	void onCancel();
	void onError(Exception exception);
}
