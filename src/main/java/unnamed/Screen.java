package unnamed;

/**
 * A launcher screen told when it is shown and hidden
 */
interface Screen
{
	void onShow();

	void onHide();
}
