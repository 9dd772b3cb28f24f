/*
 * Tab content that supplies its title; TITLE is a key built from this interface's canonical name.
 */
package by.teltavik.gandlyarok;

public interface ITabItem {
	String TITLE = ITabItem.class.getCanonicalName() + ".title";

	String getTitle();
}
