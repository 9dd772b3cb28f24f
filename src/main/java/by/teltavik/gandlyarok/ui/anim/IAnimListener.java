/*
 * Lets AnimView tell a client that the splash animation has finished.
 */
package by.teltavik.gandlyarok.ui.anim;

public interface IAnimListener
{
	void onAnimFinish();
}
